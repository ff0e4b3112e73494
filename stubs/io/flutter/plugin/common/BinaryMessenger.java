// Stand-in for Flutter's BinaryMessenger, playing the Dart side: invokeFromDart calls a method on a
// named channel and gives back the app's Reply; sentToDart keeps the methods the app invoked on one.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flutter's BinaryMessenger is an interface passing ByteBuffer messages; this class passes bare
 * method names, with no arguments or codec.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<String>> sentToDart = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void sendToDart(String channel, String method) {
        sentToDart(channel).add(method);
    }

    /** A Reply whose kind stays null when no handler is set on the channel. */
    public Reply invokeFromDart(String channel, String method) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method), reply);
        }
        return reply;
    }

    public List<String> sentToDart(String channel) {
        return sentToDart.computeIfAbsent(channel, key -> new ArrayList<>());
    }

    /** What the app answered: kind is success (with value), error or notImplemented. */
    public static final class Reply implements MethodChannel.Result {
        public String kind;
        public Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }
}

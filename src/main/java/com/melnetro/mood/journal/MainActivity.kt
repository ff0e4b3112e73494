/*
 * Bridges the Flutter side to native Android through three method channels registered when the
 * engine is configured: one refreshes the home screen widgets, one returns API addresses from
 * ApiConfigManager, and one returns whatever ChannelUtil.getChannel gives. The widget channel also
 * carries calls the other way: launch intents arrive in onCreate or onNewIntent and go through
 * handleIntent, which calls openMoodSelector on the Dart side after a short delay. That happens
 * only when the intent has the selector action and its boolean extra is set. Every handler answers
 * each call once, with success, error or notImplemented.
 */
package com.melnetro.mood.journal

import android.content.Intent
import android.os.Bundle
import android.util.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    /**
     * These names must match the names the Dart side gives its MethodChannel objects exactly, or
     * calls never reach the handlers below.
     */
    private val WIDGET_CHANNEL = "com.melnetro.mood.journal/widget"
    private val API_CONFIG_CHANNEL = "com.melnetro.mood.journal/api_config"
    private val CHANNEL_INFO_CHANNEL = "com.melnetro.mood.journal/channel_info"
    
    /**
     * Kept as fields so handleIntent can call Dart later through the widget channel; each stays
     * null until configureFlutterEngine runs.
     */
    private var widgetMethodChannel: MethodChannel? = null
    private var apiConfigMethodChannel: MethodChannel? = null
    private var channelInfoMethodChannel: MethodChannel? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // Widget Channel
        widgetMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, WIDGET_CHANNEL)
        // Only updateWidget is handled here; any other method name gets notImplemented, which Dart
        // sees as a MissingPluginException.
        widgetMethodChannel?.setMethodCallHandler { call, result ->
            if (call.method == "updateWidget") {
                try {
                    Log.d("MainActivity", "收到更新 Widget 请求")
                    // 使用 MoodWidgetProvider 的静态方法更新所有 Widget 实例
                    MoodWidgetProvider.updateWidget(this)
                    Log.d("MainActivity", "Widget 更新命令已发送")
                    // True only means the redraw was requested; with no widget placed,
                    // updateWidget draws nothing and this still returns true.
                    result.success(true)
                } catch (e: Exception) {
                    Log.e("MainActivity", "Widget 更新失败", e)
                    // The code string is what Dart receives as the PlatformException code, so Dart
                    // code that matches on it depends on it staying the same.
                    result.error("UPDATE_FAILED", "Widget 更新失败: ${e.message}", null)
                }
            } else {
                result.notImplemented()
            }
        }

        // API Config Channel
        apiConfigMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, API_CONFIG_CHANNEL)
        apiConfigMethodChannel?.setMethodCallHandler { call, result ->
            when (call.method) {
                "getApiConfig" -> {
                    // isDebugMode is fixed to false, so baseUrl, fullUrl and host all come from
                    // the production parts, and fullUrl is always baseUrl followed by /api/v1.
                    try {
                        // 始终使用正式环境配置
                        val isDebugMode = false
                        
                        // 获取 API 配置
                        val config = mapOf(
                            "baseUrl" to ApiConfigManager.getApiBaseUrl(isDebugMode),
                            "fullUrl" to ApiConfigManager.getFullApiUrl(isDebugMode),
                            "host" to ApiConfigManager.getHost(isDebugMode),
                            "protocol" to ApiConfigManager.getProtocol(isDebugMode),
                            "isDebug" to isDebugMode
                        )
                        
                        // The map holds only strings and one boolean, which the standard method
                        // codec carries to Dart as a Map.
                        result.success(config)
                    } catch (e: Exception) {
                        Log.e("MainActivity", "获取 API 配置失败", e)
                        result.error("CONFIG_ERROR", "获取 API 配置失败: ${e.message}", null)
                    }
                }
                "getDevApiUrl" -> {
                    try {
                        // The development address is returned as stored, with no decoding step.
                        result.success(ApiConfigManager.getDevApiUrl())
                    } catch (e: Exception) {
                        Log.e("MainActivity", "获取开发环境 API 失败", e)
                        result.error("DEV_CONFIG_ERROR", "获取开发环境 API 失败: ${e.message}", null)
                    }
                }
                else -> {
                    result.notImplemented()
                }
            }
        }

        // Channel Info Channel
        channelInfoMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_INFO_CHANNEL)
        channelInfoMethodChannel?.setMethodCallHandler { call, result ->
            when (call.method) {
                "getChannel" -> {
                    try {
                        val channel = ChannelUtil.getChannel(this@MainActivity)
                        Log.d("MainActivity", "获取渠道信息: $channel")
                        // The value is logged and passed to Dart unchanged.
                        result.success(channel)
                    } catch (e: Exception) {
                        Log.e("MainActivity", "获取渠道信息失败", e)
                        result.error("CHANNEL_ERROR", "获取渠道信息失败: ${e.message}", null)
                    }
                }
                else -> {
                    result.notImplemented()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 处理启动时的 Intent
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes this the intent that getIntent returns from now on, so later reads see
        // the newest launch rather than the first one.
        setIntent(intent)
        // 处理新的 Intent
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Intents without the selector action, such as a widget tap when today already has a
        // record, fall through and only bring the app forward.
        if (intent?.action == MoodWidgetProvider.ACTION_OPEN_MOOD_SELECTOR) {
            // Both the action and this extra set to true are required; a missing extra reads as
            // false.
            val shouldOpenSelector = intent.getBooleanExtra("open_mood_selector", false)
            if (shouldOpenSelector) {
                // 延迟 200ms 后通知 Flutter 打开心情选择弹窗
                window.decorView.postDelayed({
                    widgetMethodChannel?.invokeMethod("openMoodSelector", null)
                }, 200)
            }
        }
    }
}

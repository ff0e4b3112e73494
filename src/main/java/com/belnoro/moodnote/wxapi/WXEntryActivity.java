/*
 * Declares an activity whose behavior all comes from FlutterActivity, with nothing overridden.
 */
package com.belnoro.moodnote.wxapi;

import io.flutter.embedding.android.FlutterActivity;

public class WXEntryActivity extends FlutterActivity {
    
}

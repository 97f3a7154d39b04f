// Stand-in for the one-key sign-in Flutter plugin (not available here): attaches to an engine and offers no sign-in.
package com.dradevik.hwqh;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class JverifyPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterEngine engine) {
        new MethodChannel(engine.getDartExecutor(), "jverify").setMethodCallHandler(
                (call, result) -> result.notImplemented());
    }
}

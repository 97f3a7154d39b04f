// Stand-in for the Flutter embedding (not available here): a plugin attached to an engine.
package io.flutter.embedding.engine.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterEngine engine);
}

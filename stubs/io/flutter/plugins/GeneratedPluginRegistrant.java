// Stand-in for the class the Flutter tool generates into an app: registers the Dart packages' plugins (none here).
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}

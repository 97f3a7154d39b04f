// Stand-in for the Flutter embedding (not available here): where method channels register their handlers.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}

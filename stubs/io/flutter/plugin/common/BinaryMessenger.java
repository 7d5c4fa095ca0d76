// Stand-in for Flutter's BinaryMessenger: the engine's side of the channels; calls arrive already decoded.
package io.flutter.plugin.common;

/**
 * Flutter's takes a BinaryMessageHandler of encoded bytes, while this one takes a
 * MethodCallHandler.
 */
public interface BinaryMessenger {

    /** Routes the calls on {@code channel} to {@code handler}; null stops them. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}

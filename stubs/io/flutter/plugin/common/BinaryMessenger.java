// Stand-in for the Flutter engine: not the real embedding. Carries a call from the Dart side to
// the handler set under a channel's name, with no codec in between.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Sends a call as the Dart side would; with no handler on the channel nothing replies. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        // Flutter sends an empty reply when no handler is set; this stub sends none.
        if (handler != null) {
            handler.onMethodCall(call, result);
        }
    }
}

package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's messenger. It routes the Dart side's calls to the app's
 * handler of a channel and the app's calls to the Dart side's handler, at once on the caller's
 * thread.
 */
public final class Messenger {
    private final Map<String, as0> appHandlers = new HashMap<>();
    private final Map<String, as0> dartHandlers = new HashMap<>();

    void setHandler(String channel, as0 handler) {
        appHandlers.put(channel, handler);
    }

    void send(String channel, xr0 call, bs0 callback) {
        deliver(dartHandlers.get(channel), call, callback);
    }

    /** Sets the Dart side's handler of the app's calls on a channel. */
    public void setDartHandler(String channel, as0 handler) {
        dartHandlers.put(channel, handler);
    }

    /** A call from the Dart side: answered notImplemented when the channel has no handler. */
    public void invoke(String channel, xr0 call, bs0 reply) {
        deliver(appHandlers.get(channel), call, reply);
    }

    private static void deliver(as0 handler, xr0 call, bs0 reply) {
        if (handler != null) {
            handler.onMethodCall(call, reply);
        } else if (reply != null) {
            reply.notImplemented();
        }
    }
}

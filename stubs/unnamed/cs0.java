package unnamed;

/**
 * Stand-in for the Flutter engine's method channel: one named channel on a messenger.
 */
public final class cs0 {
    private final Messenger messenger;
    private final String name;

    public cs0(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of the Dart side's calls on this channel. */
    public void b(as0 handler) {
        messenger.setHandler(name, handler);
    }

    /** Hands a call to the Dart side's handler of this channel; callback may be null. */
    public void a(String method, Object arguments, bs0 callback) {
        messenger.send(name, new xr0(method, arguments), callback);
    }
}

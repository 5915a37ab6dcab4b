package unnamed;

/**
 * Stand-in for the Flutter engine's handler of the method calls on one channel.
 */
public interface as0 {
    void onMethodCall(xr0 call, bs0 result);
}

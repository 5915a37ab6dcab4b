package unnamed;

/**
 * Stand-in for the Flutter engine's lifecycle listener.
 */
public interface v40 {
    void onPreEngineRestart();

    void onEngineWillDestroy();
}

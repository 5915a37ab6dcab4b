package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Flutter engine's activity: it makes the engine on create, hands it to
 * configureFlutterEngine, and tells the engine's listeners on destroy.
 */
public class FlutterActivity extends Activity {
    private w40 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new w40();
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(w40 engine) {
    }

    public w40 getFlutterEngine() {
        return engine;
    }

    @Override
    protected void onDestroy() {
        for (v40 listener : engine.v) {
            listener.onEngineWillDestroy();
        }
        super.onDestroy();
    }
}

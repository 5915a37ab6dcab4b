package com.zalmevo.mobile;

import android.content.Intent;

import unnamed.FlutterActivity;
import unnamed.w40;

/**
 * The app's only activity. Binds the app lock and speech plugins to the engine, routes the
 * credential prompt's result to the app lock, and releases it when the activity goes away.
 */
public final class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(w40 engine) {
        super.configureFlutterEngine(engine);

        AppLockPlugin.Companion.bind(engine, this);
        SystemAsrPlugin.Companion.bind(engine, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!AppLockPlugin.Companion.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        AppLockPlugin.Companion.release();
        super.onDestroy();
    }
}

/*
 * Answers lock-screen requests arriving under the name "companion/app_lock". It can report whether
 * the device has a secure keyguard, show the system credential prompt, open security settings and
 * toggle FLAG_SECURE on the activity window. Companion.bind creates the instance, keeps it in a
 * static field and routes each call to handle. A credential prompt is asynchronous: its result
 * object waits in pendingResult until Companion.handleActivityResult sees the matching request
 * code, or until release answers it with false.
 */
package com.zalmevo.mobile;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

import unnamed.bs0;
import unnamed.cs0;
import unnamed.w40;
import unnamed.xr0;

public final class AppLockPlugin {
    private final Activity activity;
    /**
     * Result of the credential prompt still awaiting an answer, or null when none is outstanding;
     * it is cleared each time it is answered so no caller is replied to twice.
     */
    private bs0 pendingResult;
    /**
     * Tags the credential activity so handleActivityResult can tell its result apart from other
     * activity results.
     */
    private static final int requestCode = 4711;

    /**
     * Plugin from the latest bind, reached by the static Companion methods; release resets it to
     * null.
     */
    private static AppLockPlugin instance;

    public static final Companion Companion = new Companion(null);

    private static final String channelName = "companion/app_lock";

    private AppLockPlugin(Activity activity) {
        this.activity = activity;
    }

    private final void handle(xr0 methodCall, bs0 result) {
        switch (methodCall.a) {
            case "isDeviceSecure":
                Object systemService = this.activity.getSystemService(Context.KEYGUARD_SERVICE);
                systemService.getClass();
                KeyguardManager km = (KeyguardManager) systemService;
                result.success(km.isKeyguardSecure());
                break;
            case "requestSystemUnlock":
                bs0 prev = this.pendingResult;
                // A prompt is already waiting: its caller gets false first, because its slot is
                // about to be reused.
                if (prev != null) {
                    prev.success(Boolean.FALSE);
                    this.pendingResult = null;
                }

                Object systemService2 = this.activity.getSystemService(Context.KEYGUARD_SERVICE);
                systemService2.getClass();
                KeyguardManager km2 = (KeyguardManager) systemService2;

                Intent intent = km2.createConfirmDeviceCredentialIntent("ZalmeVo", "验证以继续使用");

                // The keyguard gives no intent when no secure lock is set, so the caller gets
                // false at once instead of waiting.
                if (intent == null) {
                    result.success(Boolean.FALSE);
                } else {
                    // The reply is deferred until handleActivityResult runs for this request code.
                    this.pendingResult = result;
                    this.activity.startActivityForResult(intent, requestCode);
                }
                break;
            case "openSecuritySettings":
                try {
                    Intent intent2 = new Intent(Settings.ACTION_SECURITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent2.getClass();
                    this.activity.startActivity(intent2);

                    result.success(Boolean.TRUE);
                } catch (Exception e) {
                    result.success(Boolean.FALSE);
                }
                break;
            case "setSecureFlag":
                Object arguments = methodCall.b;

                Boolean enabled;

                // Only a Boolean argument counts; null or any other type, such as the string
                // "true", reads as false and clears the flag.
                if (arguments instanceof Boolean) {
                    enabled = (Boolean) arguments;
                } else {
                    enabled = null;
                }

                boolean flag = enabled != null ? enabled.booleanValue() : false;

                // FLAG_SECURE keeps the window out of screenshots and non-secure displays; the
                // reply is true in both branches.
                if (flag) {
                    this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

                result.success(Boolean.TRUE);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Returns true for this plugin's request code even when no prompt is pending, and false for
     * any other code, so the return value says whether the result was consumed.
     */
    private final boolean handleActivityResult(int requestCode, int resultCode) {
        boolean unlocked = false;

        if (requestCode != AppLockPlugin.requestCode) {
            return false;
        }

        bs0 result = this.pendingResult;

        if (result != null) {
            this.pendingResult = null;

            // Only RESULT_OK counts as unlocked; RESULT_CANCELED or any other code answers false.
            if (resultCode == Activity.RESULT_OK) {
                unlocked = true;
            }

            result.success(unlocked);
        }

        return true;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Makes a fresh plugin the static instance and registers a handler on a cs0 named by
         * channelName that forwards every call to handle.
         */
        public final void bind(w40 binding, Activity activity) {
            binding.getClass();
            activity.getClass();

            AppLockPlugin plugin = new AppLockPlugin(activity, null);

            AppLockPlugin.instance = plugin;

            new cs0(binding.c.W, AppLockPlugin.channelName).b((call, result) -> handleCall(plugin, call, result));
        }

        private static final void handleCall(AppLockPlugin plugin, xr0 call, bs0 result) {
            call.getClass();
            result.getClass();

            plugin.handle(call, result);
        }

        /**
         * With no bound instance the code is reported as not handled.
         */
        public final boolean handleActivityResult(int requestCode, int resultCode) {
            AppLockPlugin plugin = AppLockPlugin.instance;

            if (plugin != null) {
                return plugin.handleActivityResult(requestCode, resultCode);
            } else {
                return false;
            }
        }

        /**
         * Answers any outstanding prompt with false so its caller is not left waiting, then drops
         * the pending result and the instance; afterwards handleActivityResult returns false for
         * every code.
         */
        public final void release() {
            AppLockPlugin plugin = AppLockPlugin.instance;

            if (plugin != null) {
                bs0 result = plugin.getPendingResult$android_app_release();

                if (result != null) {
                    result.success(Boolean.FALSE);
                }
            }

            AppLockPlugin plugin2 = AppLockPlugin.instance;

            if (plugin2 != null) {
                plugin2.setPendingResult$android_app_release(null);
            }

            AppLockPlugin.instance = null;
        }
    }

    public final bs0 getPendingResult$android_app_release() {
        return pendingResult;
    }

    public final void setPendingResult$android_app_release(bs0 result) {
        this.pendingResult = result;
    }

    public AppLockPlugin(Activity activity, DefaultConstructorMarker dummy) {
        this(activity);
    }
}

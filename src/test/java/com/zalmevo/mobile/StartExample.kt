/*
 * Plays the Dart side by hand and prints instead of asserting: it sets up MainActivity, sends
 * isDeviceSecure and isAvailable through the engine's messenger with a reply that prints each
 * answer, then starts ForegroundService as its companion does and prints the notification text.
 */
package com.zalmevo.mobile

import android.app.Notification
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.bs0
import unnamed.xr0

/** Starts the app under Robolectric and plays the Dart side: mvn -B test -Dtest=StartExample */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.c.W
        val printer = object : bs0 {
            override fun success(result: Any?) = println("answer: $result")
            override fun error(code: String?, message: String?, details: Any?) = println("error: $code $message")
            override fun notImplemented() = println("not implemented")
        }
        messenger.invoke("companion/app_lock", xr0("isDeviceSecure", null), printer)
        messenger.invoke(SystemAsrPlugin.CHANNEL, xr0("isAvailable", null), printer)

        val fgs: ForegroundService.Companion = ForegroundService.Companion
        fgs.start(activity, "Hello from the status service")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // Robolectric only records the started service, so the service is built from the recorded
        // intent and its start command run here.
        val service = Robolectric.buildService(ForegroundService::class.java, intent).create().startCommand(0, 1).get()
        // lastForegroundNotification is the notification the service passed to startForeground.
        val text = shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT)
        println("notification: $text")
    }
}

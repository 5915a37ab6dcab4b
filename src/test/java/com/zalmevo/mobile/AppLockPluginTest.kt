/*
 * Drives the app lock channel the way the Dart side would: each test sets up MainActivity, sends
 * method calls on companion/app_lock through the engine's messenger and checks what a Reply
 * recorded. The shadow KeyguardManager decides whether a device credential exists, and the shadow
 * activity records the activities the plugin starts, so a test can hand the credential prompt's
 * result back through onActivityResult.
 */
package com.zalmevo.mobile

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.provider.Settings
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.xr0

@RunWith(RobolectricTestRunner::class)
class AppLockPluginTest {
    private val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val keyguard = shadowOf(activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
    private val appLock: AppLockPlugin.Companion = AppLockPlugin.Companion

    /**
     * The messenger runs the handler at once on this thread, so the answers are already recorded
     * when call returns; a channel with no handler answers notImplemented.
     */
    private fun call(method: String, arguments: Any? = null, channel: String = "companion/app_lock"): Reply =
        Reply().also { activity.flutterEngine.c.W.invoke(channel, xr0(method, arguments), it) }

    private fun secure() {
        keyguard.setIsKeyguardSecure(true)
        keyguard.setIsDeviceSecure(true)
    }

    @Test
    fun isDeviceSecureFollowsTheKeyguard() {
        assertEquals(listOf(false), call("isDeviceSecure").answers)
        secure()
        assertEquals(listOf(true), call("isDeviceSecure").answers)
    }

    @Test
    fun requestSystemUnlockWithoutCredentialFailsAtOnce() {
        assertEquals(listOf(false), call("requestSystemUnlock").answers)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun requestSystemUnlockAnswersThePromptsResult() {
        secure()
        val first = call("requestSystemUnlock")
        val prompt = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", prompt.intent.action)
        // Results are matched on this request code: the result with code 1 below is not claimed
        // and leaves the pending call unanswered.
        assertEquals(4711, prompt.requestCode)

        // A new request while a prompt is pending answers the earlier call false and waits on the
        // new prompt.
        val second = call("requestSystemUnlock")
        assertEquals(listOf(false), first.answers)
        assertFalse(appLock.handleActivityResult(1, Activity.RESULT_OK))
        assertTrue(second.answers.isEmpty())
        // receiveResult runs onActivityResult with the new prompt's request code, which
        // MainActivity hands to the app lock; RESULT_OK answers true and RESULT_CANCELED answers
        // false.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(true), second.answers)

        val cancelled = call("requestSystemUnlock")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(false), cancelled.answers)
    }

    @Test
    fun openSecuritySettingsStartsTheSettings() {
        assertEquals(listOf(true), call("openSecuritySettings").answers)
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun setSecureFlagSetsAndClearsFlagSecure() {
        fun secureFlag() = activity.window.attributes.flags and FLAG_SECURE != 0
        assertEquals(listOf(true), call("setSecureFlag", true).answers)
        assertTrue(secureFlag())
        call("setSecureFlag", false)
        assertFalse(secureFlag())
        call("setSecureFlag", true)
        // An argument that is not a Boolean turns the flag off, so true followed by "yes" leaves
        // it cleared.
        call("setSecureFlag", "yes")
        assertFalse(secureFlag())
    }

    @Test
    fun destroyAnswersAPendingUnlockFalse() {
        secure()
        val pending = call("requestSystemUnlock")
        // Destroying the activity runs MainActivity.onDestroy, which releases the app lock: the
        // pending call is answered false and a later result with the prompt's code is no longer
        // claimed.
        controller.destroy()
        assertEquals(listOf(false), pending.answers)
        assertFalse(appLock.handleActivityResult(4711, Activity.RESULT_OK))
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        assertEquals(listOf("notImplemented"), call("lock").answers)
        assertEquals(listOf("notImplemented"), call("lock", channel = SystemAsrPlugin.CHANNEL).answers)
    }
}

/*
 * Drives ForegroundService through its companion: each companion call only records an intent on
 * the shadow application, and the tests run that intent as a start command themselves. They check
 * the ongoing notification under NOTIFICATION_ID on the status channel, its text, and that each
 * way of ending the service stops it and removes that notification.
 */
package com.zalmevo.mobile

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications = shadowOf(manager)
    private val fgs: ForegroundService.Companion = ForegroundService.Companion

    /** Starts the service as Companion.start does and runs its start command. */
    private fun started(): ForegroundService {
        // Robolectric records the start instead of running it, so the recorded intent is used to
        // build the service and run its first start command.
        fgs.start(app, "同步中")
        val intent = shadowOf(app).nextStartedService
        return Robolectric.buildService(ForegroundService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** Runs the next command that a Companion call sent. */
    private fun ForegroundService.next(): Intent? = shadowOf(app).nextStartedService.also { onStartCommand(it, 0, 2) }

    /**
     * Null when no notification is posted or it carries no text.
     */
    private fun text() = notifications.getNotification(ForegroundService.NOTIFICATION_ID)?.extras?.getString(Notification.EXTRA_TEXT)

    private fun assertStopped(service: ForegroundService) {
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(notifications.getNotification(ForegroundService.NOTIFICATION_ID))
    }

    @Test
    fun startShowsAndUpdateChangesTheOngoingNotification() {
        started()
        val notification = notifications.getNotification(ForegroundService.NOTIFICATION_ID)
        assertEquals("status", notification.channelId)
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("同步中", text())
        val channel = manager.getNotificationChannel("status")
        assertEquals(app.getString(R.string.fgs_channel_name), channel.name)
        assertEquals(app.getString(R.string.fgs_channel_desc), channel.description)

        // Each started call builds a fresh service; update then only records an intent, which next
        // runs on that service.
        val service = started()
        fgs.update(app, "已同步")
        service.next()
        assertEquals("已同步", text())
        // An update intent with no text extra leaves the shown text as it was.
        service.onStartCommand(Intent(app, ForegroundService::class.java).setAction(ForegroundService.ACTION_UPDATE), 0, 3)
        assertEquals("已同步", text())
    }

    @Test
    fun stopNullIntentTaskRemovalAndTimeoutEndTheService() {
        val stopped = started()
        fgs.stop(app)
        assertEquals(ForegroundService.ACTION_STOP, stopped.next()?.action)
        assertStopped(stopped)

        val restarted = started()
        // A null intent ends the service just as the stop action does.
        restarted.onStartCommand(null, 0, 2)
        assertStopped(restarted)

        val removed = started()
        removed.onTaskRemoved(null)
        assertStopped(removed)

        val timedOut = started()
        timedOut.onTimeout(1)
        assertStopped(timedOut)
    }
}

/*
 * Drives the speech channel from both ends: the Dart side's calls go through the engine's
 * messenger into a Reply, and the app's calls back arrive at a Dart handler that records each
 * event's argument. A recognition service is registered with the shadow package manager only where
 * a test needs one, and the shadow speech recognizer lets a test fire partial results, results and
 * errors and check whether the recognizer was destroyed.
 */
package com.zalmevo.mobile

import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import unnamed.as0
import unnamed.xr0

@RunWith(RobolectricTestRunner::class)
class SystemAsrPluginTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val events = mutableListOf<Any?>()

    init {
        // Every call from the app on this channel must be named event; only its arguments are
        // kept, as maps the tests compare.
        activity.flutterEngine.c.W.setDartHandler(SystemAsrPlugin.CHANNEL, as0 { call, _ ->
            assertEquals("event", call.a)
            events += call.b
        })
    }

    private fun call(method: String, arguments: Any? = null): Reply =
        Reply().also { activity.flutterEngine.c.W.invoke(SystemAsrPlugin.CHANNEL, xr0(method, arguments), it) }

    /**
     * Registers a service that answers the RecognitionService interface; without one isAvailable
     * answers false and start fails with unavailable.
     */
    private fun addRecognitionService() {
        val service = ComponentName("com.example.asr", "com.example.asr.Service")
        shadowOf(activity.packageManager).apply {
            addServiceIfNotPresent(service)
            addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        }
    }

    /** Starts a recognition and answers the shadow of the recognizer it created. */
    private fun start(arguments: Any? = null) = run {
        addRecognitionService()
        assertEquals(listOf(null), call("start", arguments).answers)
        // Idles the main looper so that anything posted there runs before the latest recognizer is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    }

    /**
     * A null text gives an empty results list rather than a list holding null.
     */
    private fun results(text: String?) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, ArrayList(listOfNotNull(text)))
    }

    @Test
    fun isAvailableFollowsTheRecognitionService() {
        assertEquals(listOf(false), call("isAvailable").answers)
        addRecognitionService()
        assertEquals(listOf(true), call("isAvailable").answers)
    }

    @Test
    fun startWithoutServiceIsUnavailable() {
        assertEquals(listOf("error:unavailable"), call("start").answers)
    }

    @Test
    fun startSendsPartialFinalAndErrorEvents() {
        val recognizer = start()
        // Without a language argument the recognizer intent asks for zh-CN.
        assertEquals("zh-CN", recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // The empty partial sends no event, while the final with no results is sent with empty
        // text; the final result destroys the recognizer, and so does the error below.
        recognizer.triggerOnPartialResults(results(""))
        recognizer.triggerOnPartialResults(results("你好"))
        recognizer.triggerOnResults(results(null))
        assertEquals(listOf(mapOf("type" to "partial", "text" to "你好"), mapOf("type" to "final", "text" to "")), events)
        assertTrue(recognizer.isDestroyed)

        val second = start(mapOf("language" to "en-US"))
        assertEquals("en-US", second.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        second.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals(mapOf("type" to "error", "code" to SpeechRecognizer.ERROR_NO_MATCH), events.last())
        assertTrue(second.isDestroyed)
    }

    @Test
    fun stopKeepsTheRecognizerAndCancelDestroysIt() {
        val recognizer = start()
        // stop keeps the recognizer alive so it can still deliver a final event; cancel destroys
        // it at once.
        assertEquals(listOf(null), call("stop").answers)
        assertFalse(recognizer.isDestroyed)
        recognizer.triggerOnResults(results("完成"))
        assertEquals(listOf(mapOf("type" to "final", "text" to "完成")), events)

        val cancelled = start()
        assertEquals(listOf(null), call("cancel").answers)
        assertTrue(cancelled.isDestroyed)
    }

    @Test
    fun engineDestroyTearsTheRecognizerDown() {
        val recognizer = start()
        controller.destroy()
        assertTrue(recognizer.isDestroyed)
    }
}

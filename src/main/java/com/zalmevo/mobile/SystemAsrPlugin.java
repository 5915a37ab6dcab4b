/*
 * Wraps the platform SpeechRecognizer behind the calls "isAvailable", "start", "stop" and
 * "cancel", and pushes recognition progress back as maps sent under the name "event".
 * Companion.bind builds the plugin on the application context, registers it as handler of a cs0
 * for CHANNEL and stores that cs0 so emit can reach it. start replies as soon as listening begins;
 * later maps carry "type" "partial", "final" or "error". start, cancel, a final result, an error
 * and engine restart or destruction all pass through teardown, so at most one recognizer is held.
 */
package com.zalmevo.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import unnamed.as0;
import unnamed.bs0;
import unnamed.cs0;
import unnamed.v40;
import unnamed.w40;
import unnamed.xr0;

public final class SystemAsrPlugin implements as0 {
    private final Context context;
    /**
     * Set by Companion.bind; while it is null, emit drops every event.
     */
    private cs0 channel;
    private SpeechRecognizer recognizer;

    public static final Companion Companion = new Companion(null);

    public static final String CHANNEL = "companion/sys_asr";

    public SystemAsrPlugin(Context context) {
        context.getClass();
        this.context = context;
    }

    /**
     * Sends data under the name "event" through the stored channel, doing nothing when bind never
     * set one.
     */
    private final void emit(Map<String, ? extends Object> data) {
        cs0 ch = this.channel;

        if (ch == null) {
            return;
        }

        ch.a("event", data, null);
    }

    /**
     * Can be called repeatedly: destroy failures are swallowed and the field is cleared either
     * way, so the next start creates a fresh recognizer.
     */
    final void teardown() {
        SpeechRecognizer rec = this.recognizer;

        if (rec != null) {
            try {
                rec.destroy();
            } catch (Exception e) {
            }
        }

        this.recognizer = null;
    }

    private final void start(xr0 call, bs0 result) {
        try {
            // Checked first so a device without a recognition service gets the "unavailable" error
            // before any recognizer is created.
            if (!SpeechRecognizer.isRecognitionAvailable(this.context)) {
                result.error("unavailable", "no recognition service", null);
                return;
            }

            // Destroys any recognizer left from an earlier start so only one session runs.
            teardown();

            SpeechRecognizer rec = SpeechRecognizer.createSpeechRecognizer(this.context);

            this.recognizer = rec;

            rec.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onBeginningOfSpeech() {
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onError(int error) {
                    // Passes the platform's integer error code through unchanged and ends the
                    // session, so the next start builds a new recognizer.
                    SystemAsrPlugin.this.emit(MapsKt.mapOf(
                            new Pair("type", "error"),
                            new Pair("code", error)
                    ));

                    SystemAsrPlugin.this.teardown();
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                    ArrayList<String> list;
                    String text;

                    // Only the first hypothesis in the list is used; a missing bundle, a missing
                    // list or an empty list all end as empty text, which is not emitted.
                    if (partialResults != null) {
                        list = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    } else {
                        list = null;
                    }

                    if (list != null) {
                        text = CollectionsKt.firstOrNull(list);
                    } else {
                        text = null;
                    }

                    if (text == null) {
                        text = "";
                    }

                    if (text.length() > 0) {
                        SystemAsrPlugin.this.emit(MapsKt.mapOf(
                                new Pair("type", "partial"),
                                new Pair("text", text)
                        ));
                    }
                }

                @Override
                public void onReadyForSpeech(Bundle params) {
                }

                @Override
                public void onResults(Bundle results) {
                    ArrayList<String> list;
                    String text;

                    if (results != null) {
                        list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    } else {
                        list = null;
                    }

                    if (list != null) {
                        text = CollectionsKt.firstOrNull(list);
                    } else {
                        text = null;
                    }

                    if (text == null) {
                        text = "";
                    }

                    // Unlike partials, the final event is sent even with empty text, so an empty
                    // recognition still tells the caller the session ended; the recognizer is then
                    // torn down.
                    SystemAsrPlugin.this.emit(MapsKt.mapOf(
                            new Pair("type", "final"),
                            new Pair("text", text)
                    ));

                    SystemAsrPlugin.this.teardown();
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }
            });

            // A missing "language" argument falls back to "zh-CN"; a non-String value throws
            // ClassCastException, which the outer catch turns into "start_failed".
            String language = (String) call.a("language");

            String locale = language != null ? language : "zh-CN";

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Without this extra, onPartialResults is not called and no "partial" events are
            // emitted.
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.context.getPackageName());

            try {
                rec.startListening(intent);
                // The reply only means listening started; recognised text arrives later through
                // emit, not through result.
                result.success(null);
            } catch (Exception e) {
                // A failing startListening destroys the new recognizer and becomes a
                // "start_failed" error carrying the exception message when there is one.
                teardown();

                String message = e.getMessage();
                String safe = message != null ? message : "startListening failed";

                result.error("start_failed", safe, null);
            }
        } catch (Throwable e) {
            // Catches anything thrown earlier, such as from createSpeechRecognizer, with the same
            // cleanup and error code as the inner catch.
            teardown();

            String message = e.getMessage();
            String safe = message != null ? message : "start failed";

            result.error("start_failed", safe, null);
        }
    }

    @Override
    public void onMethodCall(xr0 call, bs0 result) {
        call.getClass();
        result.getClass();

        switch (call.a) {
            case "isAvailable":
                // An exception from the availability check is reported as false rather than as an
                // error.
                boolean available = false;

                try {
                    available = SpeechRecognizer.isRecognitionAvailable(this.context);
                } catch (Exception e) {
                }

                result.success(available);
                break;
            case "start":
                start(call, result);
                break;
            case "stop":
                // Asks the recognizer to finish and deliver what it heard, which then arrives as a
                // "final" or "error" event; with no recognizer nothing happens and the reply is
                // still null.
                try {
                    SpeechRecognizer r = this.recognizer;

                    if (r != null) {
                        r.stopListening();
                    }
                } catch (Exception e) {
                }

                result.success(null);
                break;
            case "cancel":
                // Destroys the recognizer without waiting for results, so no further events follow
                // for that session.
                teardown();
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * The plugin keeps the application context rather than the passed one, so it does not hold
         * on to a shorter-lived context.
         */
        public final void bind(w40 binding, Context context) {
            binding.getClass();
            context.getClass();

            Context appCtx = Objects.requireNonNull(context.getApplicationContext());
            final SystemAsrPlugin plugin = new SystemAsrPlugin(appCtx);

            cs0 ch = new cs0(binding.c.W, SystemAsrPlugin.CHANNEL);

            ch.b(plugin);
            plugin.channel = ch;

            // Adds a v40 whose onPreEngineRestart and onEngineWillDestroy hooks tear the
            // recognizer down, so no session outlives the engine.
            binding.v.add(new v40() {
                @Override
                public void onPreEngineRestart() {
                    plugin.teardown();
                }

                @Override
                public void onEngineWillDestroy() {
                    plugin.teardown();
                }
            });
        }
    }
}

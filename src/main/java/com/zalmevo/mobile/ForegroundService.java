/*
 * Keeps an ongoing status notification up as a foreground service whose text can change while it
 * runs. Companion.start, update and stop each send an Intent carrying one of the three action
 * strings. onStartCommand either stops the service or takes the optional text extra into
 * currentText and reposts the notification under NOTIFICATION_ID. On API 26+ onCreate registers
 * the low-importance channel before any notification is built. Removing the task, a system timeout
 * or a null intent all stop the service and remove the notification.
 */
package com.zalmevo.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;

import unnamed.StatusChannelBuilder;

public final class ForegroundService extends Service {
    public static final String ACTION_START = "com.zalmevo.mobile.action.START";
    public static final String ACTION_STOP = "com.zalmevo.mobile.action.STOP";
    public static final String ACTION_UPDATE = "com.zalmevo.mobile.action.UPDATE";
    public static final String CHANNEL_ID = "status";
    public static final String EXTRA_TEXT = "text";
    public static final int NOTIFICATION_ID = 100;

    public static final Companion Companion = new Companion(null);

    /**
     * Persists across commands, so a command without a text extra keeps the previous text.
     */
    private String currentText = "已连接 · 保持后台实时通知";

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();

        Object systemService = getSystemService(Context.NOTIFICATION_SERVICE);
        systemService.getClass();
        NotificationManager notificationManager = (NotificationManager) systemService;

        // Channels exist only from API 26; IMPORTANCE_LOW posts without sound, and creating a
        // channel whose id already exists only updates its name and description.
        if (Build.VERSION.SDK_INT >= 26) {

            NotificationChannel channel = new NotificationChannel(
                    ForegroundService.CHANNEL_ID,
                    getString(R.string.fgs_channel_name),
                    NotificationManager.IMPORTANCE_LOW
            );

            channel.setDescription(this.getString(R.string.fgs_channel_desc));
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification() {
        // The package's launch intent is preferred; the explicit MainActivity intent is used only
        // when the package manager returns none.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());

        if (launch == null) {
            launch = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.getClass();
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds, and
        // FLAG_IMMUTABLE stops whoever fires it from altering the intent.
        PendingIntent pi = PendingIntent.getActivity(
                this,
                0,
                launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= 26) {
            builder = StatusChannelBuilder.create(this);
        } else {
            builder = new Notification.Builder(this);
        }

        // setOngoing keeps the user from swiping it away, and setOnlyAlertOnce keeps each text
        // update from alerting again.
        Notification notification = builder
                .setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
                .setContentTitle("ZalmeVo")
                .setContentText(this.currentText)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pi)
                .build();

        notification.getClass();
        return notification;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action or text, so the service stops instead of posting a
        // notification.
        if (intent == null) {
            Log.w("fgs", "null intent (system restart), stopping self");

            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();

            return Service.START_NOT_STICKY;
        }

        String action = intent.getAction();

        if (action != null) {
            // Dispatch is on the hash with each case confirming by equals, so a string that only
            // shares a hash drops to the next branch.
            switch (action.hashCode()) {
                case 672844019:
                    if (action.equals(ForegroundService.ACTION_STOP)) {
                        stopForeground(STOP_FOREGROUND_REMOVE);
                        stopSelf();
                        return Service.START_NOT_STICKY;
                    }

                    // not a stop request: fall through and read the text extra
                case -1883734662:
                    // ACTION_UPDATE, ACTION_START and any unknown action all end in the same step:
                    // a non-null text extra replaces currentText, a missing one keeps it.
                    if (action.equals(ForegroundService.ACTION_UPDATE)) {
                        String text = intent.getStringExtra(ForegroundService.EXTRA_TEXT);

                        this.currentText = text != null ? text : this.currentText;
                        break;
                    }
                default:
                    String text = intent.getStringExtra(ForegroundService.EXTRA_TEXT);

                    this.currentText = text != null ? text : this.currentText;
                    break;
            }
        } else {
            // An intent with no action is still treated as an update.
            String text = intent.getStringExtra(ForegroundService.EXTRA_TEXT);

            this.currentText = text != null ? text : this.currentText;
        }

        // Runs for every non-stop command, updates included; posting under the same
        // NOTIFICATION_ID replaces the visible notification instead of adding another.
        startForeground(ForegroundService.NOTIFICATION_ID, buildNotification());
        return Service.START_NOT_STICKY;
    }

    /**
     * Swiping the app away from recents ends the service with it.
     */
    public void onTaskRemoved(Intent rootIntent) {
        Log.i("fgs", "task removed, stopping foreground service");

        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Called by the system when a time-limited foreground service type runs out its allowance; the
     * service removes the notification and stops.
     */
    public void onTimeout(int startId) {
        Log.w("fgs", "foreground service timeout (startId=" + startId + "), stopping self");

        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * A null text is rejected by getClass() before the intent is built; on API 26+
         * startForegroundService obliges onStartCommand to reach startForeground promptly.
         */
        public final void start(Context context, String text) {
            context.getClass();
            text.getClass();

            Intent intent = new Intent(context, ForegroundService.class)
                    .setAction(ForegroundService.ACTION_START)
                    .putExtra(ForegroundService.EXTRA_TEXT, text);

            intent.getClass();

            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

        /**
         * Goes through startService, so if the service is not running this creates it, runs
         * onCreate, and onStartCommand then stops it again.
         */
        public final void stop(Context context) {
            context.getClass();

            context.startService(
                    new Intent(context, ForegroundService.class)
                            .setAction(ForegroundService.ACTION_STOP)
            );
        }

        /**
         * Uses plain startService rather than startForegroundService; onStartCommand still calls
         * startForeground, reposting the notification with the new text.
         */
        public final void update(Context context, String text) {
            context.getClass();
            text.getClass();

            context.startService(
                    new Intent(context, ForegroundService.class)
                            .setAction(ForegroundService.ACTION_UPDATE)
                            .putExtra(ForegroundService.EXTRA_TEXT, text)
            );
        }
    }
}

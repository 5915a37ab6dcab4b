package unnamed;

import android.app.Notification;
import android.content.Context;

import com.zalmevo.mobile.ForegroundService;

/**
 * Makes the notification builder on the status channel, which exists from API 26.
 */
public final class StatusChannelBuilder {
    private StatusChannelBuilder() {
    }

    public static Notification.Builder create(Context context) {
        return new Notification.Builder(context, ForegroundService.CHANNEL_ID);
    }
}

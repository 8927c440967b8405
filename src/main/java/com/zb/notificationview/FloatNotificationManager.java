/*
 * Schedules floating notifications with AlarmManager and holds process-wide static state about the
 * overlay on screen. SetNotification and send both go through sendAtTime. sendAtTime arms an
 * RTC_WAKEUP alarm that broadcasts to FloatNotificationReceiver, then records the params through
 * Storage. FloatNotificationService writes the static flags when a view is shown or tapped, and
 * removeNotificationView resets them.
 */
package com.zb.notificationview;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class FloatNotificationManager {
    public static final String TAG = "FloatNotification";

    /**
     * sHasNotificationShowed becomes 1 once a view is shown. sNotificationType holds that view's
     * type. sNotificationUserAction is 1 after play, 2 after close, and 0 otherwise.
     */
    public static int sHasNotificationShowed = 0;
    public static int sNotificationType = 0;
    public static int sNotificationUserAction = 0;
    /**
     * The overlay currently attached to a window, or null; FloatNotificationService assigns and
     * clears it too.
     */
    public static NotificationView sNotificationView;


    public static void test() {
        Log.d(TAG, "test:");
    }

    /**
     * Uses params.time as an absolute time; a null context or null params does nothing.
     */
    public static void SetNotification(Context context, NotificationParams params)
    {
        if (context == null)
        {
            return;
        }
        if (params == null)
        {
            return;
        }

        sendAtTime(context, params.id, params.type, params.message, params.play, params.time, params.theme);
    }

    /**
     * delayMs is relative to now, so 60000 fires one minute ahead. Nothing happens when the Unity
     * player has no current activity.
     */
    public static void send(int id,  int type, String message, String play, long delayMs, int theme) {
        Activity context = UnityPlayer.currentActivity;
        if (context == null) {
            return;
        }

        sendAtTime(context, id, type, message, play, System.currentTimeMillis() + delayMs, theme);
    }

    /**
     * timestamp is absolute wall-clock milliseconds. The PendingIntent request code is id, so a
     * second call with the same id replaces the earlier alarm and its extras through
     * FLAG_UPDATE_CURRENT, while different ids coexist. Any exception is logged and not passed to
     * the caller.
     */
    public static void sendAtTime(Context context, int id, int type, String message, String play, long timestamp, int theme) {
        try {
            Log.d(TAG, "FloatNotificationManager send");
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, FloatNotificationReceiver.class);
            intent.putExtra(FloatNotificationService.EXTRA_MESSAGE_TYPE, type);
            intent.putExtra(FloatNotificationService.EXTRA_MESSAGE, message);
            intent.putExtra(FloatNotificationService.EXTRA_ID, id);
            intent.putExtra(FloatNotificationService.EXTRA_PLAY, play);
            intent.putExtra(FloatNotificationService.EXTRA_THEME, theme);

            mgr.set(AlarmManager.RTC_WAKEUP, timestamp, PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationParams params = new NotificationParams();
            params.id = id;
            params.type = type;
            params.message = message;
            params.time = timestamp;
            params.play = play;
            params.theme = theme;
           Storage.AddNotification(context, params);
            // Logs how many whole seconds remain until the alarm fires.
            Log.d(TAG, "FloatNotificationManager send end time" + (params.time - System.currentTimeMillis()) / 1000);
        } catch (Exception e) {
            Log.e(TAG, "FloatNotificationManager send failed", e);
        }
    }


    /**
     * Detaches the overlay through the Unity activity's window manager, then resets all three
     * flags to 0 whether or not a view was present.
     */
    public static void removeNotificationView() {
        if (sNotificationView != null) {
            WindowManager mWindowManager = (WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.removeView(sNotificationView.rootView);
            sNotificationView = null;
        }

        sNotificationUserAction = 0;
        sHasNotificationShowed = 0;
        sNotificationType = 0;
    }

    public static void cancelAllSystemNotification() {
        cancelAllSystemNotification(UnityPlayer.currentActivity);
    }

    /**
     * Cancels every status-bar notification this app has posted.
     */
    public static void cancelAllSystemNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
}

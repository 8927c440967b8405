/*
 * Receives the alarm broadcast armed by sendAtTime and copies its five extras into a startService
 * intent for FloatNotificationService, which builds the overlay. Any exception is swallowed
 * without a log.
 */
package com.zb.notificationview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FloatNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d(FloatNotificationManager.TAG, "FloatNotificationReceiver onReceive");
            // A missing int extra defaults to 0 here, while the service uses -1 to mean missing.
            // An absent id or type therefore reaches the service as 0.
            int type = intent.getIntExtra(FloatNotificationService.EXTRA_MESSAGE_TYPE, 0);
            String message = intent.getStringExtra(FloatNotificationService.EXTRA_MESSAGE);
            int id = intent.getIntExtra(FloatNotificationService.EXTRA_ID, 0);
            int theme = intent.getIntExtra(FloatNotificationService.EXTRA_THEME, 0);

            String play = intent.getStringExtra(FloatNotificationService.EXTRA_PLAY);

            Intent contentIntent = new Intent(context, FloatNotificationService.class);
            contentIntent.putExtra(FloatNotificationService.EXTRA_MESSAGE_TYPE, type);
            contentIntent.putExtra(FloatNotificationService.EXTRA_MESSAGE, message);
            contentIntent.putExtra(FloatNotificationService.EXTRA_ID, id);
            contentIntent.putExtra(FloatNotificationService.EXTRA_PLAY, play);
            contentIntent.putExtra(FloatNotificationService.EXTRA_THEME, theme);
            context.startService(contentIntent);
        } catch(Exception e) {
        }
    }
}

/*
 * A started service that shows the floating notification. Each start replaces any current overlay
 * with a new NotificationView, wires its close and play buttons, and records the shown state in
 * FloatNotificationManager's static fields. The view is held in the static sNotificationView, so
 * both this service and removeNotificationView can detach it; destroying the service detaches it
 * too.
 */
package com.zb.notificationview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class FloatNotificationService extends Service {

    /**
     * Extra keys shared by the manager, the receiver and the service, so all three read and write
     * the same intent fields.
     */
    public static final String EXTRA_MESSAGE_TYPE = "type";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PLAY = "play";
    public static final String EXTRA_THEME = "theme";

    private WindowManager mWindowManager;
    private boolean threadRunning;




    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any onStartCommand runs, which is what DestroyNotificationView relies on.
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DestroyNotificationView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(FloatNotificationManager.TAG, "FloatNotificationService onStartCommand");
        if (intent != null) {
            // Removes any previous overlay first, so at most one is attached through this service.
            DestroyNotificationView();
            int type = intent.getIntExtra(FloatNotificationService.EXTRA_MESSAGE_TYPE, -1);
            String message = intent.getStringExtra(FloatNotificationService.EXTRA_MESSAGE);
            String play = intent.getStringExtra(FloatNotificationService.EXTRA_PLAY);
            int id = intent.getIntExtra(FloatNotificationService.EXTRA_ID, -1);
            int theme = intent.getIntExtra(FloatNotificationService.EXTRA_THEME, 0);

            // -1 marks a missing extra; an intent without an id or a type shows nothing.
            if (id != -1 && type != -1) {
                try {
                    // One listener serves both buttons. It clears status-bar notifications,
                    // records the action (2 for close, 1 for play), removes the overlay, then
                    // stops the service.
                    FloatNotificationManager.sNotificationView = new NotificationView(this, type, message, play, theme, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatNotificationManager.cancelAllSystemNotification(v.getContext());
                            if (v.getId() == R.id.btn_close) {
                                FloatNotificationManager.sNotificationUserAction = 2;
                                DestroyNotificationView();
                            } else if (v.getId() == R.id.btn_play) {
                                FloatNotificationManager.sNotificationUserAction = 1;
                                Context context = v.getContext();
                                // Starts this app's own launch activity. NEW_TASK is needed
                                // because the activity is started from a service.
                                Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(LaunchIntent);
                                DestroyNotificationView();
                            }
                            // Runs after any click. Stopping the service also triggers onDestroy's
                            // cleanup.
                            stopSelf();
                        }
                    });
                    // The entry and flags change only once the view is shown.
                    Storage.RemoveNotification(this, id);
                    FloatNotificationManager.sHasNotificationShowed = 1;
                    FloatNotificationManager.sNotificationType = type;
                } catch (Exception e) {
                }
            }
        }
        // The base implementation returns START_STICKY. A restarted service can then get a null
        // intent, which the check above skips.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing when no overlay is set. Otherwise it detaches the overlay and clears the shared
     * reference.
     */
    private void DestroyNotificationView() {
        if (FloatNotificationManager.sNotificationView != null) {
            mWindowManager.removeView(FloatNotificationManager.sNotificationView.rootView);
            FloatNotificationManager.sNotificationView = null;
        }
    }

    /**
     * Maps types 1, 2 and 3 to a short name; any other value maps to an empty string.
     */
    private String getNotificationTypeName(int type) {
        if (type == 1) {
            return "level";
        }else if (type == 2) { //puzzle
            return "puzzle";
        }else if (type == 3) {
            return "daily";
        }
        return "";
    }
}

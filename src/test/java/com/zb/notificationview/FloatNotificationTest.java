/*
 * Robolectric tests for floating notifications. FloatNotificationManager.send schedules an
 * RTC_WAKEUP alarm and stores the entry under its id. Firing the alarm leads to
 * FloatNotificationService, which builds the overlay view kept in the manager's static fields.
 * Clicks, drags and removal then act on that view and reset those fields. startGame clears the
 * statics before each test and brings up the game activity.
 */
package com.zb.notificationview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FloatNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void startGame() {
        // These fields are static, so a value left by an earlier test could otherwise leak into
        // the next one.
        FloatNotificationManager.sNotificationView = null;
        FloatNotificationManager.sNotificationUserAction = 0;
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** Fires the scheduled alarm and starts the service that the receiver asks for. */
    private View fireAlarm() throws Exception {
        // Sends the alarm's PendingIntent directly instead of advancing the clock; idling the main
        // looper afterwards lets the broadcast be handled.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(FloatNotificationService.class.getName(), serviceIntent.getComponent().getClassName());
        // Starts the service with the intent the receiver asked for (flags 0, startId 1), the way
        // the system would.
        Robolectric.buildService(FloatNotificationService.class, serviceIntent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // Returns null when the service showed nothing.
        return FloatNotificationManager.sNotificationView == null ? null : FloatNotificationManager.sNotificationView.rootView;
    }

    private String stored(int id) {
        // Entries are stored under the notification id written as a string.
        return app.getSharedPreferences(Storage.PREFS_NAME, Context.MODE_PRIVATE).getString(String.valueOf(id), null);
    }

    @Test
    public void sendSchedulesAndStoresAndTheSameIdReplaces() {
        FloatNotificationManager.send(3, 2, "first", "Go", 60_000, 0);
        // The same id 3 replaces the first send: there is one alarm, and its extras come from this
        // call. Type and theme are both 1 here, so these checks cannot tell those two arguments
        // apart.
        FloatNotificationManager.send(3, 1, "second", "Play", 120_000, 1);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Intent extras = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("second", extras.getStringExtra(FloatNotificationService.EXTRA_MESSAGE));
        assertEquals(1, extras.getIntExtra(FloatNotificationService.EXTRA_MESSAGE_TYPE, -1));
        assertEquals(1, extras.getIntExtra(FloatNotificationService.EXTRA_THEME, -1));
        assertEquals("Play", extras.getStringExtra(FloatNotificationService.EXTRA_PLAY));
        assertTrue(stored(3).contains("second"));
    }

    @Test
    public void alarmShowsTheViewAndCloseRemovesIt() throws Exception {
        FloatNotificationManager.send(4, 1, "New level", "Play", 1000, 0);
        View root = fireAlarm();
        // The title is fixed, not taken from send.
        assertEquals("Word Puzzle", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("New level", ((TextView) root.findViewById(R.id.tv_message)).getText().toString());
        Button play = root.findViewById(R.id.btn_play);
        assertEquals("Play", play.getText().toString());
        assertEquals(Color.parseColor("#631A91"), play.getCurrentTextColor());
        assertEquals(R.drawable.bg_notification, shadowOf(root.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_play, shadowOf(play.getBackground()).getCreatedFromResId());
        // Showing the notification sets the shown flag and removes the stored entry.
        assertEquals(1, FloatNotificationManager.sHasNotificationShowed);
        assertNull("shown entry leaves storage", stored(4));

        assertTrue(root.isAttachedToWindow());
        // The view sits in its own overlay window, not inside an activity.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) root.getLayoutParams()).type);
        root.findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        // A close sets user action 2; a play, in the next test, sets 1.
        assertEquals(2, FloatNotificationManager.sNotificationUserAction);
        assertNull(FloatNotificationManager.sNotificationView);
        assertFalse(root.isAttachedToWindow());
    }

    @Test
    public void playLaunchesTheGameWithTheWoodTheme() throws Exception {
        FloatNotificationManager.send(5, 3, "Daily reward", "Open", 1000, 1);
        View root = fireAlarm();
        // Compared with the previous test (last argument 0, plain background), this send with last
        // argument 1 gives the wood background, and type 3 gives the daily-reward icon.
        assertEquals(R.drawable.bg_notification_wood, shadowOf(root.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_notification_daily_reward,
                shadowOf(root.findViewById(R.id.img_message).getBackground()).getCreatedFromResId());
        root.findViewById(R.id.btn_play).performClick();
        assertEquals(1, FloatNotificationManager.sNotificationUserAction);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), launched.getComponent().getClassName());
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(FloatNotificationManager.sNotificationView);
    }

    @Test
    public void serviceShowsNothingWithoutIdOrType() {
        // Each intent lacks one of the two extras, EXTRA_ID or EXTRA_MESSAGE_TYPE.
        Intent noId = new Intent(app, FloatNotificationService.class).putExtra(FloatNotificationService.EXTRA_MESSAGE_TYPE, 1);
        Intent noType = new Intent(app, FloatNotificationService.class).putExtra(FloatNotificationService.EXTRA_ID, 1);
        Robolectric.buildService(FloatNotificationService.class, noId).create().startCommand(0, 1);
        Robolectric.buildService(FloatNotificationService.class, noType).create().startCommand(0, 1);
        assertNull(FloatNotificationManager.sNotificationView);
    }

    @Test
    public void dragMovesTheWindowOnlyWhenBothAxesMove() throws Exception {
        FloatNotificationManager.send(6, 1, "Drag me", "Play", 1000, 0);
        View root = fireAlarm();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moving from (10,10) to (50,10) changes only x, so the window must stay at x 0.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 10, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(0, params.x);
        // From the down point (10,10), this move is dx 30 and dy 60, which gives x 30 and y 60.
        // The offset is measured from the down point, not from the previous move at (50,10).
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 70, 0));
        params = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(60, params.y);
    }

    @Test
    public void removeViewResetsStateAndCancelClearsSystemNotifications() throws Exception {
        FloatNotificationManager.send(8, 2, "Puzzle", "Play", 1000, 0);
        View root = fireAlarm();
        assertTrue(root.isAttachedToWindow());
        FloatNotificationManager.removeNotificationView();
        ShadowLooper.idleMainLooper();
        assertNull(FloatNotificationManager.sNotificationView);
        // Removing the view also resets the shown flag and the type to 0.
        assertEquals(0, FloatNotificationManager.sHasNotificationShowed);
        assertEquals(0, FloatNotificationManager.sNotificationType);
        assertFalse(root.isAttachedToWindow());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a system notification so there is something for cancelAllSystemNotification to
        // clear.
        manager.notify(1, new Notification());
        FloatNotificationManager.cancelAllSystemNotification();
        assertEquals(0, shadowOf(manager).size());
    }
}

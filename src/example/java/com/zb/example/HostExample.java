package com.zb.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zb.askfriendimage.AskFriendImageBuilder;
import com.zb.fileprovider.GenericFileProvider;
import com.zb.notificationview.FloatNotificationManager;
import com.zb.notificationview.FloatNotificationService;
import com.zb.notificationview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;

/**
 * The game's part, as the Unity game does it on Android, with Robolectric as the Android host.
 * Run it with: mvn test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void runTheGamePart() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The launcher's part: the installed app has its icon.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getResources().getDrawable(R.drawable.ic_launcher, null));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        System.out.println("Game activity started: " + UnityPlayer.currentActivity);
        FloatNotificationManager.test();

        for (int style = 0; style <= 1; style++) {
            AskFriendImageBuilder builder = new AskFriendImageBuilder(style, app, 2, 6);
            builder.addWord(0, 4);
            builder.addWord(0, 5);
            builder.addWord(1, 3);
            builder.setTableItem(0, 0, 0, 'W');
            builder.setTableItem(0, 0, 1, 'O');
            builder.setTableItemSpecial(0, 1, 2);
            builder.setTableItem(1, 0, 0, 'É');
            String keys = "WORDSÉ";
            for (int i = 0; i < keys.length(); i++) {
                builder.setKeyChar(i, keys.charAt(i));
            }
            String path = builder.saveAsExternalFiles("ask_friend_" + style + ".jpg", "Can you help me?", "Level 12");
            System.out.println("Ask-a-friend image, style " + style + ": " + path + " (" + new File(path).length() + " bytes)");

            Uri uri = GenericFileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", new File(path));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                byte[] head = new byte[2];
                int n = in.read(head);
                System.out.printf("  shared as %s, read back %d bytes starting %02X %02X (JPEG)%n",
                        uri, n + in.available(), head[0] & 0xFF, head[1] & 0xFF);
            }
        }

        FloatNotificationManager.send(7, 1, "A new level is waiting", "Play", 60_000, 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        System.out.println("Notification alarm set for " + shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        // Android's part: the alarm fires, the receiver asks for the service, the service starts.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FloatNotificationService.class, serviceIntent).create().startCommand(0, 1);
        android.view.View view = FloatNotificationManager.sNotificationView.rootView;
        System.out.println("Floating notification shown: title '" + ((TextView) view.findViewById(R.id.tv_title)).getText()
                + "', message '" + ((TextView) view.findViewById(R.id.tv_message)).getText()
                + "', button '" + ((Button) view.findViewById(R.id.btn_play)).getText() + "'");
    }
}

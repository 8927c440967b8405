/*
 * Runs the game's Android side under Robolectric as one JUnit test, printing what each step
 * produces instead of asserting. runTheGamePart starts the game activity, builds the ask-a-friend
 * image in both styles, and reads each one back through the file provider. It then schedules a
 * floating notification and plays Android's part by hand: it fires the alarm, delivers the
 * broadcast and starts the service. runAds then sets up AdManager with a config, loads and shows
 * every kind of ad, and drives the main looper's clock so that delayed callbacks run. Printer
 * receives every ad callback.
 */
package com.zb.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.interstitial.InterstitialAdListener;
import com.utility.ad.interstitial.NativeInterstitialAdActivity;
import com.utility.ad.nativead.NativeAdPopulateHelper;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.nativead.UniNativeAdListener;
import com.utility.ad.openad.OpenAd;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.rewarded.RewardedAdListener;
import com.utility.ad.view.AdView;
import com.utility.ly.report.LyEventsReporter;
import com.unity3d.player.UnityPlayerActivity;
import com.zb.askfriendimage.AskFriendImageBuilder;
import com.zb.fileprovider.GenericFileProvider;
import com.zb.notificationview.FloatNotificationManager;
import com.zb.notificationview.FloatNotificationService;
import com.zb.notificationview.R;

import eventserver.EventServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, as the Unity game does it on Android, with Robolectric as the Android host.
 * Run it with: mvn test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * The test fails only if a step throws. Everything it checks is printed to standard output, so
     * the printed lines are the result to read.
     */
    @Test
    public void runTheGamePart() throws Exception {
        // Sends android.util.Log output to the console, so the CULog lines written by CULogUtil
        // appear beside the test's own prints.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The launcher's part: the installed app has its icon.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getResources().getDrawable(R.drawable.ic_launcher, null));
        // setup() takes the activity through create, start, postCreate, resume and visible. The
        // same instance is later passed to AdManager.init and becomes the only activity whose
        // lifecycle AdManager passes on to its ads.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("Game activity started: " + UnityPlayer.currentActivity);
        FloatNotificationManager.test();

        // Runs the same image build once for style 0 and once for style 1, so two files are
        // written and read back.
        for (int style = 0; style <= 1; style++) {
            // The builder is filled through addWord, setTableItem, setTableItemSpecial and
            // setKeyChar before saveAsExternalFiles is called.
            AskFriendImageBuilder builder = new AskFriendImageBuilder(style, app, 2, 6);
            builder.addWord(0, 4);
            builder.addWord(0, 5);
            builder.addWord(1, 3);
            builder.setTableItem(0, 0, 0, 'W');
            builder.setTableItem(0, 0, 1, 'O');
            builder.setTableItemSpecial(0, 1, 2);
            builder.setTableItem(1, 0, 0, 'É');
            String keys = "WORDSÉ";
            // Passes each character of keys to setKeyChar at its own index, from 0 to
            // keys.length() - 1.
            for (int i = 0; i < keys.length(); i++) {
                builder.setKeyChar(i, keys.charAt(i));
            }
            // The returned path is used twice: its File length is printed, and the file is turned
            // into a content Uri just below.
            String path = builder.saveAsExternalFiles("ask_friend_" + style + ".jpg", "Can you help me?", "Level 12");
            System.out.println("Ask-a-friend image, style " + style + ": " + path + " (" + new File(path).length() + " bytes)");

            // The authority is the package name plus ".fileprovider". The Uri is then opened
            // through the content resolver rather than the file path, the way another app would
            // read the shared image.
            Uri uri = GenericFileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", new File(path));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                // Reads only the first two bytes and leaves the rest unread, so in.available()
                // gives what remains after them.
                byte[] head = new byte[2];
                int n = in.read(head);
                // Masking with 0xFF turns each signed byte into 0 to 255 before %02X formats it.
                // For example, the byte -1 prints as FF instead of a negative value.
                System.out.printf("  shared as %s, read back %d bytes starting %02X %02X (JPEG)%n",
                        uri, n + in.available(), head[0] & 0xFF, head[1] & 0xFF);
            }
        }

        // Only schedules the notification. Nothing is shown until the alarm below is fired by
        // hand.
        FloatNotificationManager.send(7, 1, "A new level is waiting", "Play", 60_000, 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm in place. getNextScheduledAlarm on the next line
        // removes it, which is why the peek must come first.
        System.out.println("Notification alarm set for " + shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        // Android's part: the alarm fires, the receiver asks for the service, the service starts.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Runs the main looper's pending work so the broadcast sent by the alarm's PendingIntent
        // reaches its receiver. Without this, getNextStartedService would find no intent yet.
        ShadowLooper.idleMainLooper();
        // Robolectric records startService calls without running them, so the test takes the
        // recorded intent and creates the service itself.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // startCommand passes flags 0 and startId 1 to the service's onStartCommand, after
        // create() has run onCreate.
        Robolectric.buildService(FloatNotificationService.class, serviceIntent).create().startCommand(0, 1);
        // Reads the notification's root view from FloatNotificationManager's static field, then
        // looks up the title, message and button text views by id.
        View view = FloatNotificationManager.sNotificationView.rootView;
        System.out.println("Floating notification shown: title '" + ((TextView) view.findViewById(R.id.tv_title)).getText()
                + "', message '" + ((TextView) view.findViewById(R.id.tv_message)).getText()
                + "', button '" + ((Button) view.findViewById(R.id.btn_play)).getText() + "'");
        // Removes the floating view before the ad part begins.
        FloatNotificationManager.removeNotificationView();

        // Runs after the notification part, with the same started game activity.
        runAds(game);
    }

    /** Hands AdManager the game activity and the ad config, then loads and shows each kind of ad. */
    private void runAds(Activity game) throws Exception {
        // Constructed before AdManager.init. At the end its event count is printed, and it is
        // stopped as the last step.
        EventServer eventServer = new EventServer(EventServer.PORT);
        // Of these keys, AdManager itself reads debug, maxmediation, adjust, firebase, bannersize,
        // testdevices and networks. firebase true makes init create a FirebaseReporter, and
        // networks holds the max and max_aps entries that getNetworkConfig returns.
        JSONObject config = new JSONObject("{\"debug\": false, \"maxmediation\": true, \"adjust\": false,"
                + " \"firebase\": true, \"bannersize\": 0, \"testdevices\": [],"
                + " \"_event_server\": {\"ips\": [\"127.0.0.1\"], \"back\": 600, \"fore\": 180}, \"networks\": {"
                + " \"max\": {\"sdkkey\": \"example-sdk-key\"},"
                + " \"max_aps\": {\"appid\": \"aps-app\", \"banenrad\": \"aps-banner\", \"leaderad\": \"aps-leader\","
                + " \"interad\": \"aps-inter\", \"rewardad\": \"aps-reward\"}}}");
        // Stored before init, so it is already set when init starts the parsers.
        AdManager.setMaxInitializeListener(() -> System.out.println("MAX mediation initialised"));
        // init must come first. Every parse call below walks the parsers that init kept and
        // returns null while none are kept.
        AdManager.init(game, config);
        Printer printer = new Printer();

        // Each entry goes to the kept parsers in order and the first non-null result is returned.
        // AdManager also keeps that ad, so the game activity's pause, resume and destroy reach it.
        InterstitialAd inter = AdManager.parseInterstitialAd(new JSONObject("{\"type\":\"max\",\"id\":\"inter-unit\"}"));
        inter.load(printer);
        RewardedAd rewarded = AdManager.parseRewardedAd(new JSONObject("{\"type\":\"max\",\"id\":\"reward-unit\"}"));
        rewarded.load(printer);
        OpenAd open = AdManager.parseOpenAd(new JSONObject("{\"type\":\"max\",\"id\":\"open-unit\"}"));
        open.load(printer);
        // A "pam" entry wraps two MAX units, each given its own range. pam.getID() is printed
        // after show to show which id it reports.
        InterstitialAd pam = AdManager.parseInterstitialAd(new JSONObject("{\"type\":\"pam\",\"window_lth\":5,\"ad\":["
                + "{\"type\":\"max\",\"id\":\"pam-low\",\"range\":[0,0.01]},"
                + "{\"type\":\"max\",\"id\":\"pam-high\",\"range\":[0.01,1]}]}"));
        pam.load(printer);
        // A "max-native" interstitial shows its ad on a separate activity screen. That screen is
        // launched by hand further down.
        InterstitialAd nativeScreen = AdManager.parseInterstitialAd(new JSONObject("{\"type\":\"max-native\",\"id\":\"native-screen-unit\"}"));
        nativeScreen.load(printer);
        UniNativeAd nativeAd = AdManager.parseNativeAd(new JSONObject("{\"type\":\"max\",\"id\":\"native-unit\"}"));
        nativeAd.load(printer);
        // The box becomes the game's content view, so the banner added to it is part of the
        // activity's window.
        FrameLayout bannerBox = new FrameLayout(game);
        game.setContentView(bannerBox);
        AdView banner = AdManager.parseAdView(new JSONObject("{\"type\":\"max\",\"id\":\"banner-unit\",\"valid\":3}"));
        banner.addInViewGroup(bannerBox);
        // The banner is added to its view group before it is loaded.
        banner.load(printer);

        // Advances the main looper's clock by one second, so load callbacks posted to it run and
        // Printer prints them before anything is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Banner suggested height " + banner.getSuggestHeight() + " px");
        NativeAdPopulateHelper helper = nativeAd.createPopulateHelper();
        // A 600 by 300 area that the helper returns from getRootView while it builds the ad view.
        helper.setRootView(new Rect(0, 0, 600, 300));
        // The headline and body come from the ad. The call-to-action button is looked up by id in
        // the view that populate returned.
        View nativeView = helper.populate(game, new FrameLayout(game));
        System.out.println("Native ad shown: '" + nativeAd.getAdHeadline() + "', body '" + nativeAd.getAdBodyText()
                + "', button '" + ((Button) nativeView.findViewById(com.utility.ad.applovin.R.id.cta_button)).getText() + "'");

        // show returns false when no ad was ready, so each printed boolean tells whether that ad
        // had loaded during the second of idling above.
        System.out.println("Interstitial shown: " + inter.show());
        System.out.println("Rewarded shown: " + rewarded.show());
        System.out.println("Open ad shown: " + open.show());
        System.out.println("PAM interstitial shown: " + pam.show() + " (" + pam.getID() + ")");
        // Lets the show, dismiss and impression callbacks posted to the main looper run before the
        // native screen part.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Native interstitial screen launched: " + nativeScreen.show());
        // Calls show again before the first screen has started, and prints what that second call
        // returns.
        System.out.println("A second launch while it opens: " + nativeScreen.show());
        // Robolectric records startActivity without starting anything, so the test builds the
        // screen from the recorded intent and runs it through setup().
        Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NativeInterstitialAdActivity> screen =
                Robolectric.buildActivity(NativeInterstitialAdActivity.class, screenIntent).setup();
        View close = screen.get().findViewById(com.utility.configutility.R.id.activity_iv_close);
        System.out.println("Close button visible at once: " + (close.getVisibility() == View.VISIBLE));
        // Moves the clock 3 seconds ahead, so any close-button change posted with a delay has run
        // when visibility is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Close button visible after 3 s: " + (close.getVisibility() == View.VISIBLE));
        close.performClick();
        // Takes the screen to destroyed. AdManager ignores these events because the screen is not
        // its current activity; its callbacks return early for any other activity.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The extra second of idling gives a reload started on close time to report before
        // isLoaded is read.
        System.out.println("Native interstitial loaded again: " + nativeScreen.isLoaded());

        List<String> impressions = new ArrayList<>();
        // Keeps only "ad_impression" events and formats each as its ad_format followed by its
        // value.
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(game).getLoggedEvents()) {
            if (event.first.equals("ad_impression")) {
                impressions.add(event.second.getString("ad_format") + " " + event.second.getDouble("value"));
            }
        }
        System.out.println("Firebase got the ad impressions " + impressions);
        // The reporter's first upload is 30 s after its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The reporter's worker looper belongs to its own thread, so idling the main looper does
        // not run its queue. This runs the tasks queued there, including the upload.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("lyreport_worker".equals(looper.getThread().getName())) shadowOf(looper).idle();
        }
        LyEventsReporter.getInstance().printDebugInfos();
        // Counts what reached the local event server through the reporter's upload, then stops the
        // server.
        System.out.println("The event server got " + eventServer.getEvents().size() + " events");
        eventServer.stop();
    }

    /** The game's side of every ad callback: it prints them. */
    private static class Printer implements InterstitialAdListener, RewardedAdListener, UniNativeAdListener, AdView.AdViewListener {
        /**
         * The cast always holds. AdManager's keep method accepts only AbstractAd subtypes and is
         * used for every ad kind passed here, and ad.getClass() throws for a null ad.
         */
        private static void print(String what, Object ad) {
            System.out.println("  callback " + what + ": " + ad.getClass().getSimpleName() + " " + ((AbstractAd) ad).getID());
        }

        public void onSuccess(InterstitialAd ad) { print("loaded", ad); }
        public void onFailure(InterstitialAd ad) { print("failed", ad); }
        /**
         * adType appears in the printed line; placement is not printed.
         */
        public void onShow(InterstitialAd ad, String adType, String placement) { print("shown by " + adType, ad); }
        public void onDismiss(InterstitialAd ad) { print("dismissed", ad); }
        public void onClick(InterstitialAd ad) { print("clicked", ad); }
        public void onSuccess(RewardedAd ad) { print("loaded", ad); }
        public void onFailure(RewardedAd ad) { print("failed", ad); }
        public void onShow(RewardedAd ad, String adType, String placement) { print("shown by " + adType, ad); }
        public void onDismiss(RewardedAd ad) { print("dismissed", ad); }
        public void onClick(RewardedAd ad) { print("clicked", ad); }
        /**
         * Printed in addition to the rewarded ad's dismissed callback.
         */
        public void onFinishWithReward(RewardedAd ad) { print("rewarded", ad); }
        public void onMediaDownloaded(UniNativeAd ad) { print("media downloaded", ad); }
        public void onSuccess(UniNativeAd ad) { print("loaded", ad); }
        public void onShow(UniNativeAd ad) { print("shown", ad); }
        /**
         * The error text goes into the printed line inside parentheses.
         */
        public void onFailure(UniNativeAd ad, String error) { print("failed (" + error + ")", ad); }
        public void onClick(UniNativeAd ad) { print("clicked", ad); }
        public void onSuccess(AdView ad) { print("loaded", ad); }
        public void onFailure(AdView ad) { print("failed", ad); }
        public void onClick(AdView ad) { print("clicked", ad); }
    }
}

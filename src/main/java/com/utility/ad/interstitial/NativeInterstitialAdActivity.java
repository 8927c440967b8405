/*
 * Full-screen activity that displays one native ad as an interstitial. launch() parks the ad and
 * its callback in a static slot and starts the activity. onCreate reads the slot, fills the layout
 * through the ad's populate helper and calls onActivityCreate; onDestroy calls onActivityDestroy
 * and empties the slot. The slot must be empty for launch() to succeed, so only one launch can be
 * outstanding at a time.
 */
package com.utility.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.safedk.android.utils.Logger;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.nativead.NativeAdPopulateHelper;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.configutility.R;

import java.util.concurrent.atomic.AtomicReference;

/**
 * this class is responsible for the show native ad.
 */
public class NativeInterstitialAdActivity extends Activity {

    public interface LaunchCallback {
        public void onActivityCreate();
        public void onActivityDestroy();
    }

    /**
     * Holds the ad and callback from launch() until the activity is destroyed; only onDestroy
     * clears it.
     */
    private static final AtomicReference<Pair<UniNativeAd, LaunchCallback>> pendingLaunch = new AtomicReference<>();

    static boolean launch(Context context, UniNativeAd ad, LaunchCallback callback) {
        if (ad == null) {
            throw new NullPointerException("ad == null");
        } else if (callback == null) {
            throw new NullPointerException("callback == null");
        }

        Pair<UniNativeAd, LaunchCallback> pair = new Pair<>(ad, callback);
        // compareAndSet makes the claim atomic across threads: a second call while the slot is
        // occupied returns false and starts nothing.
        if (!pendingLaunch.compareAndSet(null, pair)) {
            // Already launching.
            return false;
        }

        Intent intent = new Intent(context, NativeInterstitialAdActivity.class);
        // Needed because the given Context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Context_startActivity(context, intent);
        return true;
    }

    private LaunchCallback callback;

    @Override
    public void finish() {
        super.finish();

        // No activity transition.
        overridePendingTransition(0, 0);
    }

    /**
     * The view stays invisible for 3000 ms, so the close button cannot be tapped during the first
     * 3 seconds.
     */
    private void hideThenReveal(final View view) {
        view.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                view.setVisibility(View.VISIBLE);
            }
        }, 3000);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Pair<UniNativeAd, LaunchCallback> pair = pendingLaunch.get();
        // Without a complete pair there is nothing to show, so the activity closes; onDestroy
        // still runs and clears the slot.
        if (pair == null || pair.first == null || pair.second == null) {
            CULogUtil.w("GoogleNativeInterstitialAdActivity: pair == null");
            finish();
            return;
        }

        // Display the ad.
        setContentView(R.layout.activity_native_interstitial_ad);
        FrameLayout adRoot = this.findViewById(R.id.ad_root);
        NativeAdPopulateHelper helper = pair.first.createInterstitialPopulateHelper();
        Resources resources = AdManager.getContext().getResources();
        final float density = resources.getDisplayMetrics().density;
        // The ad root is 280 by 180 dp converted to pixels; at density 2.0 that is 560 by 360.
        Rect rootRect = new Rect(0, 0, (int)(280*density), (int)(180*density));
        helper.setRootView(rootRect);
        helper.populate(this, adRoot);
        ImageView ivClose = this.findViewById(R.id.activity_iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        hideThenReveal(ivClose);
        // callback stays null on the early-exit path, so onDestroy then skips onActivityDestroy.
        callback = pair.second;
        callback.onActivityCreate();
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        if (callback != null) {
            callback.onActivityDestroy();
        }

        pendingLaunch.set(null);
    }


    /**
     * Logs the call, ignores a null intent and otherwise starts the activity.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
        {
            return;
        }
        context.startActivity(intent);
    }
}

/*
 * Wraps a MaxAdView as an auto-refreshing banner. Loading is held back until both
 * MaxMediationAdParser ready flags are set; until then a request only marks pendingReload, and
 * reloadIfPending replays it later. On the first real load, layout params sized from the display
 * metrics and AdManager's preferred banner size are put on the view, using the params class of its
 * parent. Auto-refresh is started when the view is attached, shown or loaded, and stopped when it
 * is removed or hidden, or when a load result arrives while it is detached or not visible. Every
 * paid impression is forwarded to the Adjust, Firebase and FB revenue reporters, the log and
 * AdRevenuePredictor.
 */
package com.utility.ad.applovin;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.common.AdRevenuePredictor;
import com.utility.ad.view.AutoRefreshAdView;

import org.json.JSONObject;

public class ApplovinBannerAd extends AutoRefreshAdView implements ApplovinAdLoadable {
    private final MaxAdView adView;
    private double revenue;
    /**
     * Set on the first load that passes the init gate, so applyLayoutParams runs once there; after
     * that, params are recomputed only in update_after_screen_size_change.
     */
    private boolean layoutApplied = false; //把layout params补齐
    /**
     * Set when _reloadAd is called before initialization finishes, and cleared by reloadIfPending
     * just before it retries.
     */
    private boolean pendingReload = false;
    private String networkName;
    private String networkPlacement;

    ApplovinBannerAd(Activity context, String unit, int trackcode) {
        this(context, unit, trackcode, null);
    }

    @Override
    public void setExtraParameter(String k, Object v) {
        adView.setLocalExtraParameter(k, v);
    }

    ApplovinBannerAd(Activity context, String unit, int trackcode, JSONObject config) {
        super(trackcode, config);

        MaxAdViewConfiguration adViewConfig = null;

        // Only preferred size 6 gets the anchored adaptive config; computeHeight matches it by
        // taking AdManager's suggested height for the same size.
        if (AdManager.getPreferedBannerSize() == 6) {
            adViewConfig = MaxAdViewConfiguration.builder()
                    .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                    .build();
        } else {
            adViewConfig = MaxAdViewConfiguration.builder()
                    .build();
        }

        this.adView = new MaxAdView(unit, adViewConfig);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Stored scaled by 1000, so a reported 0.0015 becomes 1.5; getRevenue returns this
                // value until the next load callback.
                revenue = ad.getRevenue() * 1000;
                networkName = ad.getNetworkName();
                // networkPlacement feeds getID, so the ID reads "unit:null" before the first load
                // and "unit:" plus the placement (or an empty string) after it.
                networkPlacement = ad.getAdValue("network_placement", "");
                CULogUtil.LogMaxRevenue(networkName, networkPlacement, revenue); //加上revenue

                onSuccess(ApplovinBannerAd.this);
                // A banner that loads while detached or hidden stops refreshing here;
                // addInViewGroup or setVisibility(VISIBLE) restarts it.
                if (adView.getParent() == null || adView.getVisibility() != View.VISIBLE) {
                    adView.stopAutoRefresh();
                }

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                onClick(ApplovinBannerAd.this);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // A failed load leaves a fixed 0.01 in revenue, which getRevenue returns until a
                // later load succeeds.
                revenue = 0.01;
                onFailure(ApplovinBannerAd.this);
                if (adView.getParent() == null || adView.getVisibility() != View.VISIBLE) {
                    adView.stopAutoRefresh();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });

        // Adjust is told only when AdManager enables it, and each reporter only when AdManager
        // returns one. The log and predictor always receive the revenue.
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {

                if (AdManager.isAdjustEnabled())
                {
                    AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
                    adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adjustAdRevenue);
                }

                AdRevReporter firebase = AdManager.getFirebaseReporter();
                if (firebase != null)
                {
                    firebase.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(),
                            ad.getFormat().getLabel(), ad.getRevenue(), "USD" );
                }

                AdRevReporter fb = AdManager.getFBReporter();
                if (fb != null)
                {
                    fb.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(),
                            ad.getFormat().getLabel(), ad.getRevenue(), "USD" );
                }

                CULogUtil.LogRevenuePaid(ad.getFormat().getLabel(), "Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getRevenue());
                // The predictor takes integer micro-units: 0.0015 USD becomes 1500, and the cast
                // truncates any fraction below one micro-unit.
                AdRevenuePredictor.reportAdRevenue(getID(), (long) (ad.getRevenue() * 1E06));
            }
        });
    }

    /**
     * Starts from 50dp in pixels. Sizes 5 and 3 use 90dp. Size 1 uses 90dp only when the screen's
     * short side exceeds 600dp; for example, at density 2.0 on 1080x2400 px the short side is 1080
     * < 1200, so it stays 100 px. Size 6 takes AdManager's suggested height as is.
     */
    private int computeHeight(DisplayMetrics metrics) {
        int height = (int) (50 * metrics.density);

        if (AdManager.getPreferedBannerSize() == 5 ||
                AdManager.getPreferedBannerSize() == 3) {
            height = (int) (90 * metrics.density);
        } else if (AdManager.getPreferedBannerSize() == 1) {
            int shortSide = metrics.heightPixels;
            if (metrics.heightPixels > metrics.widthPixels) {
                shortSide = metrics.widthPixels;
            }

            if (shortSide > 600 * metrics.density) {
                height = (int) (90 * metrics.density);
            }
        } else if (AdManager.getPreferedBannerSize() == 6) {
            height = AdManager.getSuggestBannerAdHeight();
        }

        return height;
    }

    /**
     * Sizes 4 and 5 get fixed widths of 320dp and 768dp; every other size fills the parent's
     * width.
     */
    private int computeWidth(DisplayMetrics metrics) {
        if (AdManager.getPreferedBannerSize() == 4) {
            return (int) (320 * metrics.density);
        }

        if (AdManager.getPreferedBannerSize() == 5) {
            return (int) (768 * metrics.density);
        }

        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * The params class must match the parent's layout type, and the parent is read at call time.
     * If the view is not attached yet, plain ViewGroup params are used. Inside a LinearLayout the
     * banner also gets weight 1.0.
     */
    private void applyLayoutParams() {
        DisplayMetrics metrics =
                AdManager.getContext().getResources().getDisplayMetrics();
        int width = computeWidth(metrics);
        int height = computeHeight(metrics);

        if (adView.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            adView.setLayoutParams(params);
        } else if (adView.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 1.0f);
            adView.setLayoutParams(params);
        } else if (adView.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            adView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            adView.setLayoutParams(params);
        }
    }

    /**
     * Always reports not loading, so the base class never sees a request in flight.
     */
    @Override
    protected boolean _isLoading() {
        return false;
    }

    @Override
    public void reloadIfPending() {
        if (pendingReload) {
            pendingReload = false;
            _reloadAd();
        }
    }

    @Override
    protected void _reloadAd() {
        // Both the SDK init flag and the banner's APS flag must be set; otherwise the request
        // waits for reloadIfPending.
        if (!MaxMediationAdParser.ApplovinFinishInited || !MaxMediationAdParser.APSBannerFinishLoad) {
            pendingReload = true;
        } else {
            if (!layoutApplied) {
                layoutApplied = true;
                applyLayoutParams();
            }

            // Refresh is restarted before each load, because the load callbacks may have stopped
            // it while the view was hidden.
            adView.startAutoRefresh();
            adView.loadAd();

            CULogUtil.LogBannerAdRequest(getID(), level);
            CULogUtil.d(String.format("reload adview ad, decs: %s", getDescription()));
        }
    }

    @Override
    public void addInViewGroup(ViewGroup container) {
        // Attaching restarts the refresh that the load callbacks stop while the view has no
        // parent.
        _addInViewGroup(container, adView);
        adView.startAutoRefresh();
    }

    @Override
    public String getDescription() {
        // Reads "maxwrap:null" until the first successful load sets networkName.
        return "maxwrap:" + networkName;
    }

    @Override
    public int getHeight() {
        if (adView == null) {
            return 0;
        }
        return adView.getHeight();
    }

    @Override
    public String getID() {
        return adView.getAdUnitId() + ":" + networkPlacement;
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return AbstractAd.ADProvider.ADP_MAX;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public int getSuggestHeight() {
        // For size 6 filled by AdMob, the height already put on the view is returned as is.
        if (AdManager.getPreferedBannerSize() == 6
                && networkName != null && networkName.equalsIgnoreCase("google admob")) {
            return adView.getLayoutParams().height;
        }

        DisplayMetrics metrics =
                AdManager.getContext().getResources().getDisplayMetrics();
        // Once layout is applied, takes the smaller of the ad format's nominal height in pixels
        // and the laid-out height; for example, a 50dp format at density 3 gives 150, and with 270
        // laid out the result is 150. Before layout is applied, the computed height is used.
        if (layoutApplied) {
            return Math.min((int) (adView.getAdFormat().getSize().getHeight() * metrics.density), adView.getLayoutParams().height);
        } else {
            return computeHeight(metrics);
        }
    }

    @Override
    public int getWidth() {
        if (adView == null) {
            return 0;
        }
        return adView.getWidth();
    }

    @Override
    public void removeFromContainer() {
        _removeFromContainer(adView);
        adView.stopAutoRefresh();
    }

    @Override
    public void setVisibility(int vis) {
        // Refresh changes only on a switch to or from VISIBLE; going from INVISIBLE to GONE leaves
        // it as it is.
        if (adView.getVisibility() != View.VISIBLE && vis == View.VISIBLE) {
            adView.startAutoRefresh();
        } else if (adView.getVisibility() == View.VISIBLE && vis != View.VISIBLE) {
            adView.stopAutoRefresh();
        }

        adView.setVisibility(vis);
    }

    @Override
    public void update_after_screen_size_change() {
        super.update_after_screen_size_change();
        // Sizes 5 and 4 have fixed widths and are skipped. Other sizes are re-laid out and
        // reloaded, but only after the first layout has been applied.
        if (AdManager.getPreferedBannerSize() != 5
                && AdManager.getPreferedBannerSize() != 4) {
            if (layoutApplied) {
                applyLayoutParams();
                adView.loadAd();
            }
        }
    }
}

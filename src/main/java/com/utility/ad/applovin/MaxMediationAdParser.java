/*
 * Starts the AppLovin SDK in Max mediation mode, fetches optional Amazon APS bids, and builds Max
 * banner, interstitial, native, app open and rewarded ads from config entries. Parsed ads are kept
 * in per-format lists. SDK readiness and the APS answer for each format are tracked in static
 * flags. When the SDK init callback or an APS callback fires, it sets its flag and calls
 * reloadIfPending on the ads of that format; APS callbacks first attach the bid response or error
 * to each ad. A format with no APS id is released by the SDK init callback alone.
 */
package com.utility.ad.applovin;

import android.app.Activity;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.utility.CULogUtil;
import com.utility.ConfigUtility;
import com.utility.ad.AdManager;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.interstitial.NativeInterstitialAd;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.openad.OpenAd;
import com.utility.ad.parser.AdParser;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.view.AdView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxMediationAdParser extends AdParser {
    /**
     * Set at the very start of onCreate, before the SDK has answered, so any later onCreate call
     * returns at once; ApplovinFinishInited marks the real end of init.
     */
    public static boolean ApplovinInited = false;
    /**
     * Set at the start of the init callback, before the queued ads are given their reload.
     */
    public static boolean ApplovinFinishInited = false;

    /**
     * Each flag turns true once the APS request for its format has answered, with a bid or an
     * error. It is also set in the init callback when that format has no APS id.
     */
    public static boolean APSBannerFinishLoad = false;
    public static boolean APSInterFinishLoad = false;
    public static boolean APSRewardFinishLoad = false;


    /**
     * Read from the "max_aps" network config. They stay empty when APS is absent or not
     * configured, and an empty id means no request for that format.
     */
    public static String APS_APP_ID = "";
    public static String APS_BANNER_ID = "";
    public static String APS_LEADER_ID = "";
    public static String APS_INTER_ID = "";
    public static String APS_REWARD_ID = "";


    /**
     * Ads parsed so far, per format, kept so the callbacks can hand them bids and reload them.
     */
    private ArrayList<ApplovinBannerAd> bannerAds = new ArrayList<>();
    private ArrayList<ApplovinAdLoadable> interstitialAds = new ArrayList<>();
    private ArrayList<AppLovinRewardedAd> rewardedAds = new ArrayList<>();
    private ArrayList<MaxOpenAd> openAds = new ArrayList<>();
    private ArrayList<MaxNativeAd> nativeAds = new ArrayList<>();

    /**
     * The loader goes into nativeAds so the init callback reloads it, and the wrapper is tagged
     * "max-native".
     */
    private NativeInterstitialAd createNativeInterstitialAd(JSONObject cfg) {
        String zone = cfg.optString("id");
        MaxNativeAd adloader = new MaxNativeAd(AdManager.getCurrentActivity(), zone, false);
        this.nativeAds.add(adloader);
        return new NativeInterstitialAd(adloader, "max-native");
    }

    public String getStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("PARSER: max. VERSION: 1.2.66");
        if (isSatisfied()) {
            sb.append(". NETWORK VERSION: ");
            sb.append(AppLovinSdk.VERSION);
        } else {
            sb.append(". NETWORK not found");
        }
        return sb.toString();
    }


    /**
     * Reflection check for the APS library; the APS setup and the APS debug calls below run only
     * when it returns true.
     */
    public boolean isAPSAvalible() {
        try {
            Class.forName("com.amazon.device.ads.AdRegistration");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    @Override
    public boolean isSatisfied() {
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(final Activity act) {
        // Returns without setting ApplovinInited, so the plain AppLovin parser starts the SDK
        // instead.
        if (!AdManager.isUseMaxMediation()) {
            // if unuse max mediation. skip initiate again.
            return;
        }
        if (ApplovinInited)
            return;
        // Set before the SDK call, so any re-entry stops above even while init is still running.
        ApplovinInited = true;

        // Same key lookup as ApplovinAdParser: "sdkkey" from the "max" config, with the fixed
        // literal when it is empty.
        JSONObject cfg = AdManager.getNetworkConfig("max");
        String key = "";
        if (cfg != null)
            key = cfg.optString("sdkkey");

        if (key.equals(""))
            key = "YOUR_APPLOVIN_SDK_KEY";


        //region Init APS
        if (isAPSAvalible()) {
            JSONObject apsConfig = AdManager.getNetworkConfig("max_aps");
            if (apsConfig != null) {
                APS_APP_ID = apsConfig.optString("appid");
                // Without an app id, no APS format is set up; the init callback then releases
                // every format itself because APS_APP_ID is empty.
                if (!APS_APP_ID.isEmpty()) {
                    APS_BANNER_ID = apsConfig.optString("banenrad");
                    APS_LEADER_ID = apsConfig.optString("leaderad");
                    APS_INTER_ID = apsConfig.optString("interad");
                    APS_REWARD_ID = apsConfig.optString("rewardad");

                    AdRegistration.getInstance(APS_APP_ID, act);
                    AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

                    if (!APS_BANNER_ID.isEmpty()) {
                        String apsId = APS_BANNER_ID;
                        AppLovinSdkUtils.Size size;
                        // Tablets ask for a leaderboard-size bid with the leader id, falling back
                        // to the banner id when no leader id is set. Phones ask for a banner-size
                        // bid with the banner id.
                        if (AppLovinSdkUtils.isTablet(act.getApplicationContext())) {
                            apsId = APS_LEADER_ID;
                            if (apsId.isEmpty())
                                apsId = APS_BANNER_ID;
                            size = MaxAdFormat.LEADER.getSize();
                        } else {
                            size = MaxAdFormat.BANNER.getSize();
                        }
                        DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), apsId);
                        DTBAdRequest dtbAdRequest = new DTBAdRequest(AdManager.getContext(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));
                        dtbAdRequest.setSizes(new DTBAdSize[]{dtbAdSize});
                        // Either answer marks banners as done, then gives each parsed banner the
                        // response or the error under its own extra key before its pending reload.
                        dtbAdRequest.loadAd(new DTBAdCallback() {
                            public void onFailure(AdError error) {
                                APSBannerFinishLoad = true;
                                for (ApplovinBannerAd adview : bannerAds) {
                                    adview.setExtraParameter("amazon_ad_error", error);
                                    adview.reloadIfPending();
                                }
                            }

                            public void onSuccess(DTBAdResponse response) {
                                APSBannerFinishLoad = true;
                                for (ApplovinBannerAd adview : bannerAds) {
                                    adview.setExtraParameter("amazon_ad_response", response);
                                    adview.reloadIfPending();
                                }
                            }
                        });
                    }


                    if (!APS_INTER_ID.isEmpty()) {
                        DTBAdRequest dtbAdRequest = new DTBAdRequest(AdManager.getContext(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));
                        // Interstitial entries can be either of the two Max interstitial classes,
                        // so the list holds them as the shared ApplovinAdLoadable type.
                        dtbAdRequest.setSizes(new DTBAdSize[]{new DTBAdSize.DTBInterstitialAdSize(APS_INTER_ID)});
                        dtbAdRequest.loadAd(new DTBAdCallback() {
                            public void onFailure(AdError error) {
                                APSInterFinishLoad = true;
                                for (ApplovinAdLoadable ad : interstitialAds) {
                                    ad.setExtraParameter("amazon_ad_error", error);
                                    ad.reloadIfPending();
                                }
                            }

                            public void onSuccess(DTBAdResponse response) {
                                APSInterFinishLoad = true;
                                for (ApplovinAdLoadable ad : interstitialAds) {
                                    ad.setExtraParameter("amazon_ad_response", response);
                                    ad.reloadIfPending();
                                }
                            }
                        });
                    }

                    if (!APS_REWARD_ID.isEmpty()) {
                        DTBAdRequest dtbAdRequest = new DTBAdRequest(AdManager.getContext(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));
                        // Rewarded bids are requested as a 320 by 480 video slot.
                        dtbAdRequest.setSizes(new DTBAdSize[]{new DTBAdSize.DTBVideo(320, 480, APS_REWARD_ID)});
                        dtbAdRequest.loadAd(new DTBAdCallback() {
                            public void onFailure(AdError error) {
                                APSRewardFinishLoad = true;
                                for (AppLovinRewardedAd ad : rewardedAds) {
                                    ad.setExtraParameter("amazon_ad_error", error);
                                    ad.reloadIfPending();
                                }
                            }

                            public void onSuccess(DTBAdResponse response) {
                                APSRewardFinishLoad = true;
                                for (AppLovinRewardedAd ad : rewardedAds) {
                                    ad.setExtraParameter("amazon_ad_response", response);
                                    ad.reloadIfPending();
                                }
                            }
                        });
                    }
                }
            }
        }
        //endregion

        AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration.builder(key);

        // Debug mode adds the AdManager test device ids and, when APS is present, turns on APS
        // testing and logging.
        if (ConfigUtility.getInstance().isDebug()) {
            builder.setTestDeviceAdvertisingIds(AdManager.testdevices);
            CULogUtil.d("Set Applovin Test Mode");
            // Amazon test mode
            if (isAPSAvalible()) {
                AdRegistration.enableTesting(true);
                AdRegistration.enableLogging(true);
            }
        }
        builder.setMediationProvider("max");

        AppLovinSdk.getInstance(act).initialize(builder.build(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration config) {
                CULogUtil.d("applovin initailized");
                // Set before the pending reloads, which a banner checks it for.
                MaxMediationAdParser.ApplovinFinishInited = true;

                // A format that has APS configured is skipped here, and its flag and reloads come
                // from its APS callback. Example: app id set, banner id empty, inter id set.
                // Banners are released here, while interstitials wait for the APS answer.
                if (APS_APP_ID.isEmpty() || APS_BANNER_ID.isEmpty()) {
                    APSBannerFinishLoad = true;
                    for (ApplovinBannerAd adview : bannerAds) {
                        adview.reloadIfPending();
                    }
                }


                if (APS_APP_ID.isEmpty() || APS_INTER_ID.isEmpty()) {
                    APSInterFinishLoad = true;
                    for (ApplovinAdLoadable ad : interstitialAds) {
                        ad.reloadIfPending();
                    }
                }

                if (APS_APP_ID.isEmpty() || APS_REWARD_ID.isEmpty()) {
                    APSRewardFinishLoad = true;
                    for (AppLovinRewardedAd ad : rewardedAds) {
                        ad.reloadIfPending();
                    }
                }

                // Reload pending app open ads
                for (MaxOpenAd openad : openAds) {
                    openad.reloadIfPending();
                }
                // Open and native lists are emptied after this single pass. The banner,
                // interstitial and rewarded lists are kept, since the APS callbacks also walk
                // them.
                MaxMediationAdParser.this.openAds.clear();
                for (MaxNativeAd nativeAd : nativeAds) {
                    nativeAd.reloadIfPending();
                }
                MaxMediationAdParser.this.nativeAds.clear();
                // Debug builds open the mediation debugger once the SDK is ready.
                if (ConfigUtility.getInstance().isDebug()) {
                    AppLovinSdk.getInstance(AdManager.getContext()).showMediationDebugger();
                }
                // The AdManager listener, if one is set, is told last, after all pending reloads
                // have been started.
                if (AdManager.getMaxInitializeListener() != null)
                    AdManager.getMaxInitializeListener().onMediationInitialized();
            }
        });
    }

    @Override
    public void onDestroy(Activity act) {
        super.onDestroy(act);
        // Only the interstitial and rewarded lists are emptied; banner, open and native ads parsed
        // earlier stay in their lists.
        this.interstitialAds.clear();
        this.rewardedAds.clear();
    }


    public AdView parseAdView(JSONObject config) {
        try {
            String type = config.getString("type");
            // Accepts both "maxwrap" and "max". "valid" is passed to the banner as its size
            // argument, and optInt makes it 0 when absent.
            if (!"maxwrap".equals(type) && !"max".equals(type))
                return null;

            String id = config.optString("id");
            int size = config.optInt("valid");
            ApplovinBannerAd ad = new ApplovinBannerAd(AdManager.getCurrentActivity(), id, size);
            this.bannerAds.add(ad);
            return ad;
        } catch (JSONException e) {

            return null;
        }
    }

    public InterstitialAd parseInterstitialAd(JSONObject config) {
        try {
            String type = config.getString("type");
            // "max-native" entries are routed to the native-backed interstitial, and any other
            // type that is not "max" gives null.
            if (!"max".equals(type)) {
                if ("max-native".equals(type)) {
                    return createNativeInterstitialAd(config);
                }
                return null;
            }

            String id = config.optString("id");

            // normal max ad
            if (config.optJSONArray("range") != null) {
                MaxInterstitialAdWrapper ad = new MaxInterstitialAdWrapper(id);
                this.interstitialAds.add(ad);
                return ad;
            } else {
                ApplovinInterstitialAd2 ad = new ApplovinInterstitialAd2(AdManager.getCurrentActivity(), id);
                this.interstitialAds.add(ad);
                return ad;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public UniNativeAd parseNativeAd(JSONObject config) {
        try {
            String type = config.getString("type");
            if (!"max".equals(type))
                return null;

            String id = config.optString("id");
            // Passes true where createNativeInterstitialAd passes false; the loader joins
            // nativeAds for the init reload.
            MaxNativeAd adloader = new MaxNativeAd(AdManager.getCurrentActivity(), id, true);
            this.nativeAds.add(adloader);
            return adloader;
        } catch (JSONException e) {
            return null;
        }
    }

    public OpenAd parseOpenAd(JSONObject config) {
        try {
            String type = config.getString("type");
            if (!"max".equals(type))
                return null;

            String id = config.optString("id");
            // Added to openAds so the init callback reloads it if a load is pending.
            MaxOpenAd ad = new MaxOpenAd(AdManager.getCurrentActivity(), id);
            this.openAds.add(ad);
            return ad;
        } catch (JSONException e) {
            return null;
        }
    }


    @Override
    public RewardedAd parseRewardedAd(JSONObject config) {
        try {
            String type = config.getString("type");
            if (!"max".equals(type))
                return null;

            String id = config.optString("id");
            // Joins rewardedAds, which both the init callback and the rewarded APS callback walk.
            AppLovinRewardedAd ad = new AppLovinRewardedAd(AdManager.getCurrentActivity(), id);
            this.rewardedAds.add(ad);
            return ad;
        } catch (JSONException e) {
            return null;
        }
    }

}

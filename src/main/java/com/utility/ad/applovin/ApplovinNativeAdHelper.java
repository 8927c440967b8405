/*
 * Renders one MaxNativeAd into a MaxNativeAdView built from a custom layout, then adds that view
 * to a parent. The loader that renders it is held weakly. The view is created on the first
 * populate and recycled on each later one. Nothing is drawn when the root rect from
 * NativeAdPopulateHelper is missing or has no area.
 */
package com.utility.ad.applovin;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.utility.ad.nativead.NativeAdPopulateHelper;

import java.lang.ref.WeakReference;

public class ApplovinNativeAdHelper extends NativeAdPopulateHelper {
    private MaxNativeAdView nativeAdView;
    private MaxNativeAd adSource;
    /**
     * Held weakly so the helper does not keep the loader alive; if it has been collected, populate
     * adds the view without rendering into it.
     */
    private WeakReference<MaxNativeAdLoader> loaderRef;

    /**
     * Treats a null rect or one with zero width or height as empty.
     */
    private boolean isRectEmpty(Rect r) {
        return r == null || r.isEmpty();
    }

    ApplovinNativeAdHelper(MaxNativeAd ad, MaxNativeAdLoader loader) {
        this.adSource = ad;
        this.loaderRef = new WeakReference<>(loader);
    }

    protected MaxNativeAdView createAdView(Context context)
    {
        // Maps the view ids of native_custom_ad_view to the ad's assets so the loader knows where
        // to render each one.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.native_custom_ad_view)
                .setTitleTextViewId( R.id.title_text_view )
                .setBodyTextViewId( R.id.body_text_view )
                .setStarRatingContentViewGroupId( R.id.star_rating_view )
                .setAdvertiserTextViewId( R.id.advertiser_textView )
                .setIconImageViewId( R.id.icon_image_view)
                .setMediaContentViewGroupId( R.id.media_view_container )
                .setOptionsContentViewGroupId( R.id.options_view )
                .setCallToActionButtonId( R.id.cta_button )
                .build();

        return new MaxNativeAdView(binder, context);

    }

    @Override
    public View populate(Context context, ViewGroup parent) {
        if (isRectEmpty(getRootView()))
            return null;

        if (nativeAdView == null) {
            nativeAdView = createAdView(context);
        } else {
            // A reused view is recycled so the previous ad's content is cleared before rendering
            // again.
            nativeAdView.recycle();
        }

        Object nativeAdData = adSource.getNativeAdData();
        // Renders only when the ad data is a MaxAd; otherwise the view is added as it is.
        if (nativeAdData instanceof MaxAd) {
            MaxNativeAdLoader loader = loaderRef.get();
            if (loader != null) {
                loader.render(nativeAdView, (MaxAd) nativeAdData);
            }
        }

        // The same view instance is added and returned on each call.
        parent.addView(nativeAdView);
        return nativeAdView;
    }
}

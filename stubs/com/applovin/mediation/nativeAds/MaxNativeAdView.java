// Stand-in for MAX's native ad view (an ad service, not rebuilt): the binder's layout, whose text
// views render fills.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    final TextView titleTextView;
    final TextView bodyTextView;
    final TextView advertiserTextView;
    final TextView callToActionButton;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
        titleTextView = findViewById(binder.titleTextViewId);
        bodyTextView = findViewById(binder.bodyTextViewId);
        advertiserTextView = findViewById(binder.advertiserTextViewId);
        callToActionButton = findViewById(binder.callToActionButtonId);
    }

    /** Empties the views for the next ad. */
    public void recycle() {
        titleTextView.setText("");
        bodyTextView.setText("");
        advertiserTextView.setText("");
        callToActionButton.setOnClickListener(null);
    }
}

package com.utility.ad.nativead;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a native ad's view inside a parent, in the area that setRootView gives.
 */
public abstract class NativeAdPopulateHelper {
    /**
     * Null until setRootView is called. Helpers that size the ad from it need it set before
     * populate.
     */
    private Rect rootView;

    /** Returns the ad's view, added to parent, or null when nothing was shown. */
    public abstract View populate(Context context, ViewGroup parent);

    public void setRootView(Rect rootView) {
        // The rect is stored, not copied, so later changes to it show through.
        this.rootView = rootView;
    }

    public Rect getRootView() {
        return rootView;
    }
}

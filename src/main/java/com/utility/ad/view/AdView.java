package com.utility.ad.view;

import android.view.View;
import android.view.ViewGroup;

import com.utility.ad.common.AbstractAd;

/**
 * A banner ad shown inside one of the game's view groups.
 */
public abstract class AdView extends AbstractAd {
    public interface AdViewListener {
        void onSuccess(AdView ad);

        void onFailure(AdView ad);

        void onClick(AdView ad);
    }

    private AdViewListener listener;
    /**
     * Set on the first success and never cleared here, so a later failure still leaves isLoaded
     * true.
     */
    private boolean loaded = false;

    /** Starts loading; the listener hears of each load's result and each click. */
    public void load(AdViewListener listener) {
        // The listener is stored before _reloadAd, so a result reported during that call still
        // reaches it.
        this.listener = listener;
        _reloadAd();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    protected void onSuccess(AdView ad) {
        loaded = true;
        // The listener is null until load is called, so events before that are dropped.
        if (listener != null) listener.onSuccess(ad);
    }

    protected void onFailure(AdView ad) {
        if (listener != null) listener.onFailure(ad);
    }

    protected void onClick(AdView ad) {
        if (listener != null) listener.onClick(ad);
    }

    protected abstract boolean _isLoading();

    protected abstract void _reloadAd();

    /** Moves the ad's view into the container, out of any earlier parent. */
    protected void _addInViewGroup(ViewGroup container, View view) {
        // Removing the view first avoids the IllegalStateException that addView throws for a view
        // that already has a parent.
        _removeFromContainer(view);
        container.addView(view);
    }

    protected void _removeFromContainer(View view) {
        // A parent that is not a ViewGroup is left alone.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public abstract void addInViewGroup(ViewGroup container);

    public abstract void removeFromContainer();

    public abstract int getHeight();

    public abstract int getWidth();

    /** The height, in pixels, that the game should keep free for the banner. */
    public abstract int getSuggestHeight();

    public abstract void setVisibility(int visibility);

    /** Called by the game after the screen size changed. */
    public void update_after_screen_size_change() {
    }
}

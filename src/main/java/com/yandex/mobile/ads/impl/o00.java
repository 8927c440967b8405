/*
 * Inflates the in-stream video ad controls layout chosen by the skin value and gathers its child
 * views into an ac2 built through ac2.a_2. Skin ordinal 0 selects the v1 layout and ordinal 1 the
 * v2 layout; any other ordinal throws. When mt1.a yields no container, a() returns null and no
 * controls object is built.
 */
package com.yandex.mobile.ads.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.monetization.ads.instream.view.InstreamMuteView;
import com.monetization.ads.video.playback.view.ExtendedVideoAdControlsContainer;
import com.yandex.mobile.ads.R;

import kotlin.NoWhenBranchMatchedException;

public final class o00 {

    private final mt1<ExtendedVideoAdControlsContainer> viewInflater;
    private final nn0 skin;

    public o00(
            final nn0 skin) {
        this.skin = skin;
        this.viewInflater = new mt1<>();
    }

    public final ac2 a(
            final Context context,
            final ViewGroup container) {

        final int layout;
        // The mapping follows nn0's ordinal order, so reordering or inserting nn0 constants
        // changes which layout each skin gets.
        switch (skin.ordinal()) {
            case 0:
                layout = R.layout.monetization_ads_internal_instream_skin_v1;
                break;
            case 1:
                layout = R.layout.monetization_ads_internal_instream_skin_v2;
                break;
            default:
                // Reached for any ordinal other than 0 or 1, for example a new skin added without
                // a matching layout here.
                throw new NoWhenBranchMatchedException();
        }

        // Inflates the chosen layout against the given container and casts the result to the
        // controls container type.
        final ExtendedVideoAdControlsContainer controlsContainer = (ExtendedVideoAdControlsContainer) mt1.a(
                context, ExtendedVideoAdControlsContainer.class, layout, container);
        if (controlsContainer == null) {
            return null;
        }

        // Each lookup feeds one builder setter. The setters share names a to g, so Java overload
        // resolution on the cast type picks which one runs: the favicon cast to ImageView selects
        // b(ImageView), while call_to_action cast to TextView selects b(TextView). The mute view
        // is cast to c41 to select that overload. An id absent from the inflated layout gives null
        // from findViewById, and that null is passed on.
        final ac2 adControls = new ac2(new ac2.a_2(controlsContainer)
                .e((ImageView) controlsContainer.findViewById(R.id.sponsored_image))
                .b((ImageView) controlsContainer.findViewById(R.id.favicon))
                .b((TextView) controlsContainer.findViewById(R.id.call_to_action))
                .a((ImageView)
                        controlsContainer.findViewById(R.id.instream_call_to_action))
                .a((c41) (InstreamMuteView) controlsContainer.findViewById(R.id.instream_mute))
                .a((ProgressBar) controlsContainer.findViewById(R.id.instream_progress_display_view))
                .b((View) controlsContainer.findViewById(R.id.instream_skip))
                .e((TextView) controlsContainer.findViewById(R.id.sponsored))
                .c((TextView) controlsContainer.findViewById(R.id.domain))
                .a((TextView) controlsContainer.findViewById(R.id.ad_position))
                .f((ImageView) controlsContainer.findViewById(R.id.trademark_icon))
                .f((TextView) controlsContainer.findViewById(R.id.trademark_delimiter))
                .d((TextView) controlsContainer.findViewById(R.id.timer_value))
                .a((View) controlsContainer.findViewById(R.id.instream_cta_container))
                .c((ImageView) controlsContainer.findViewById(R.id.feedback))
                .g((TextView) controlsContainer.findViewById(R.id.warning))
                .a((ViewGroup) controlsContainer.findViewById(R.id.qrcode_container))
                .d((ImageView) controlsContainer.findViewById(R.id.qrcode_image)), 0);
        return adControls;
    }
}

/*
 * Binds AmberRadarView's overlay, retry, container and image views from the source view. Each
 * lookup is optional, so a field stays null when the inflated layout lacks that id. unbind nulls
 * every field and may run only once.
 */
package com.jalvoro.radar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import unnamed.R;
import butterknife.internal.Utils;

public class AmberRadarView_ViewBinding implements Unbinder {
    public AmberRadarView target;

    public AmberRadarView_ViewBinding(AmberRadarView target, View source) {
        this.target = target;

        // Optional lookups return null for a missing id instead of throwing, because the web and
        // image layouts hold different views.
        target.mLayersLoading = Utils.findOptionalViewAsType(source, R.id.rl_frag_progressbar_layout, "field 'mLayersLoading'", RelativeLayout.class);
        target.mLayersRetry = Utils.findOptionalViewAsType(source, R.id.rl_frag_reload_layout, "field 'mLayersRetry'", RelativeLayout.class);
        target.mLayersThumb = Utils.findOptionalViewAsType(source, R.id.iv_radar_forecast_pre, "field 'mLayersThumb'", ImageView.class);
        target.mBtnRetry = Utils.findOptionalViewAsType(source, R.id.warther_fragment_radar_retry_button, "field 'mBtnRetry'", Button.class);
        target.mWebViewContainer = Utils.findOptionalViewAsType(source, R.id.web_radar_forecast_pre, "field 'mWebViewContainer'", ViewGroup.class);
        target.radarImageView = Utils.findOptionalViewAsType(source, R.id.fr_radar_container, "field 'radarImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        AmberRadarView target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayersLoading = null;
        target.mLayersRetry = null;
        target.mLayersThumb = null;
        target.mBtnRetry = null;
        target.mWebViewContainer = null;
        target.radarImageView = null;
    }
}

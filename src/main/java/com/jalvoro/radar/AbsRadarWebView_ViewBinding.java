/*
 * Binds AbsRadarWebView's views: looks up the map container and loading indicator in the source
 * view and stores them in the target. Both reload views get debouncing click listeners that call
 * target.onClick. unbind reverses all of this and may run only once.
 */
package com.jalvoro.radar;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.wang.avi.AVLoadingIndicatorView;

import butterknife.internal.DebouncingOnClickListener;
import unnamed.R;
import butterknife.internal.Utils;

public class AbsRadarWebView_ViewBinding implements Unbinder {
    public AbsRadarWebView target;

    public View btnRadarReloadView;

    public View ivRadarReloadView;

    public AbsRadarWebView_ViewBinding(final AbsRadarWebView target, View source) {
        this.target = target;

        // A required lookup throws when the view is missing or of another type, so the layout must
        // contain both ids.
        target.mMapContainer = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mMapContainer'", FrameLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", AVLoadingIndicatorView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_radar_reload, "method 'onClick'");
        btnRadarReloadView = view;
        // DebouncingOnClickListener drops a second click that arrives before the first one has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_radar_reload, "method 'onClick'");
        ivRadarReloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        AbsRadarWebView target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMapContainer = null;
        target.loadingView = null;

        // Removing the listeners stops the clicks from reaching a view whose fields are already
        // null.
        btnRadarReloadView.setOnClickListener(null);
        btnRadarReloadView = null;
        ivRadarReloadView.setOnClickListener(null);
        ivRadarReloadView = null;
    }
}

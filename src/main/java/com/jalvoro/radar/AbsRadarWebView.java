/*
 * Base for radar views that show a map page in a WebView placed inside mMapContainer. It
 * implements RadarView by storing the location, forwarding pause and resume to the WebView,
 * handling two reload buttons and tearing the WebView down. Each constructor calls initView, which
 * subclasses supply to create webView. Subclasses also override loadRadarUrl and setThumb, which
 * do nothing here. The location fields keep fixed defaults until updateLocation is called.
 */
package com.jalvoro.radar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Field;

import unnamed.R;
import unnamed.RadarStatusListener;
import unnamed.RadarView;

public abstract class AbsRadarWebView extends RelativeLayout implements RadarView {
    @BindView(R.id.map_container)
    public FrameLayout mMapContainer;
    @BindView(R.id.loading_view)
    public AVLoadingIndicatorView loadingView;
    /**
     * Stays null until a subclass creates it; every use here first checks for null.
     */
    public WebView webView;
    public Context context;
    public RadarStatusListener statusListener;
    public boolean initialized = false;
    public int thumbState = 0;
    public String locationName = "Unknown";
    /**
     * Default coordinates, used until updateLocation supplies real ones.
     */
    public double latitude = 31.34;
    public double longitude = 121.29;
    /**
     * Makes loadRadarUrl calls from updateLocation run one at a time; the location fields are
     * written before the lock is taken.
     */
    public final Object lock = new Object();

    public AbsRadarWebView(Context context) {
        super(context);
        initView(context);
    }

    public AbsRadarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbsRadarWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void updateLocation(String locationName, double latitude, double longitude) {
        this.locationName = locationName;
        this.latitude = latitude;
        this.longitude = longitude;
        synchronized (lock) {
            loadRadarUrl();
        }
    }

    /**
     * Walks private WebView internals (mWebViewCore, then mBrowserFrame, then the static
     * sConfigCallback) and sets its mWindowManager. When any of these fields is absent, the thrown
     * exception is caught and printed, so the method does nothing.
     */
    public void fixWindowManager(WindowManager windowManager) {
        try {
            Field mWebViewCoreField = WebView.class.getDeclaredField("mWebViewCore");
            Class<?> mWebViewCoreType = mWebViewCoreField.getType();
            Field mBrowserFrameField = mWebViewCoreType.getDeclaredField("mBrowserFrame");
            Class<?> mBrowserFrameType = mBrowserFrameField.getType();
            Field mConfigCallbackField = mBrowserFrameType.getDeclaredField("sConfigCallback");
            mConfigCallbackField.setAccessible(true);
            Object sConfigCallbackInstance = mConfigCallbackField.get(null);
            if (sConfigCallbackInstance == null)
                return;
            Class<?> sConfigCallbackType = mConfigCallbackField.getType();
            Field mWindowManagerField = sConfigCallbackType.getDeclaredField("mWindowManager");
            mWindowManagerField.setAccessible(true);
            mWindowManagerField.set(sConfigCallbackInstance, windowManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            // Passing null clears the window manager reference held by that static callback before
            // the WebView is destroyed.
            fixWindowManager(null);
            if (webView != null) {
                webView.setVisibility(GONE);
                webView.removeAllViews();
                webView.destroy();
                // The container is emptied only when a WebView existed.
                mMapContainer.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.btn_radar_reload, R.id.iv_radar_reload})
    public void onClick(View view) {
        // The button rebuilds the page through loadRadarUrl, while the icon only reloads the
        // current page and needs an existing WebView.
        if (view.getId() == R.id.btn_radar_reload) {
            loadRadarUrl();
        }
        if (view.getId() == R.id.iv_radar_reload) {
            if (webView != null)
                webView.reload();
        }
    }

    @Override
    public void loadRadarUrl() {
    }


    @Override
    public void onPause() {
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onResume() {
        if (webView != null)
            webView.onResume();
    }

    @Override
    public void setStatusChangeListener(RadarStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Called from the superclass constructor before a subclass's field initializers run, so values
     * it stores in subclass fields that have initializers are overwritten afterwards.
     */
    public abstract void initView(Context context);

    @Override
    public void setThumb(int thumbState) {
    }
}

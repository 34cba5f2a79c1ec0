/*
 * initView builds the view: it inflates and binds the shared layout, creates a WebView with
 * JavaScript and DOM storage on, attaches a touch listener and a page client, puts the WebView
 * into mMapContainer and loads the radar address. Each page load then passes through
 * onPageStarted, which hides the WebView behind loadingView, and onPageFinished, which reveals it
 * unless onReceivedError ran in between. statusListener hears each of these steps. The inherited
 * initialized flag carries the error state from one callback to the next.
 */
package com.jalvoro.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import unnamed.R;

/**
 * Shows the Windy radar page for the place in a web view, with no menu. As on the Ventusky view,
 * a short tap on the thumbnail opens RadarActivity. It needs no views of its own, so it shares the
 * Ventusky layout.
 */
public class WindyRadarWebView extends AbsRadarWebView {

    public WindyRadarWebView(Context context) {
        super(context);
    }

    public WindyRadarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindyRadarWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadRadarUrl() {
        // Nothing happens until initView has created webView. The coordinates are read at call
        // time, so calling this again after they change loads the page for the new place.
        if (webView != null) {
            webView.loadUrl("https://www.windy.com/?radar," + latitude + "," + longitude + ",6");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView(final Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ventu_radar, this, true);
        ButterKnife.bind(this);
        webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setOnTouchListener(new OnTouchListener() {
            // This is per-gesture state: downTime comes from the last ACTION_DOWN, and any
            // ACTION_MOVE clears pressed, so a drag never opens the radar screen.
            long downTime = System.currentTimeMillis();
            boolean pressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        pressed = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        pressed = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap opens the screen only if no move came, thumbState is not 0, and
                        // the finger was down for less than 500 ms. For example, a 300 ms tap
                        // opens it and an 800 ms press does not. Only that case consumes the
                        // event; every other event returns false, so the WebView still gets its
                        // pans and zooms.
                        if (pressed && thumbState != 0 && System.currentTimeMillis() - downTime < 500) {
                            RadarActivity.start(context, locationName, latitude, longitude);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // initialized is cleared here so that an error on an earlier page does not keep
                // this one hidden.
                initialized = false;
                webView.setVisibility(INVISIBLE);
                loadingView.setVisibility(VISIBLE);
                if (statusListener != null) {
                    statusListener.onRadarLoading();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading view goes away even after an error, which leaves the area empty
                // while the WebView stays invisible.
                loadingView.setVisibility(GONE);
                // initialized is set by onReceivedError: a failed page stays hidden.
                if (webView != null && !initialized) {
                    webView.setVisibility(VISIBLE);
                    if (statusListener != null) {
                        statusListener.onRadarReady();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every link keeps the WebView on the radar page: a followed
                // link is neither loaded here nor passed to another app.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                initialized = true;
                if (statusListener != null) {
                    statusListener.onRadarError(errorCode);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // Any earlier child is removed first, so calling initView again leaves a single WebView in
        // the container.
        mMapContainer.removeAllViews();
        mMapContainer.addView(webView);
        loadRadarUrl();
    }

    @Override
    public void setThumb(int thumbState) {
        // This only stores the state. The touch listener reads it on each up event, so a change
        // applies from the next tap.
        this.thumbState = thumbState;
    }
}

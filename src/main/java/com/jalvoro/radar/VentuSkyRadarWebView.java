/*
 * Shows a weather page in a WebView for a location. initView inflates the layout and hands WebView
 * creation to initWebView on the main thread; initWebView builds and configures the WebView once,
 * adds it to the map container and loads the address built from the coordinates. On each finished
 * load without an error, scripts remove the page header and menu, and in thumbnail mode two more
 * elements. setThumb reloads the page when the mode changes, so those removals match the new mode.
 * Load, ready and error events go to the listener set through setStatusChangeListener.
 */
package com.jalvoro.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import unnamed.R;
import unnamed.RadarStatusListener;
import com.blankj.utilcode.util.ThreadUtils;

public class VentuSkyRadarWebView extends AbsRadarWebView{


    public VentuSkyRadarWebView(Context context) {
        super(context);
    }

    public VentuSkyRadarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VentuSkyRadarWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadRadarUrl() {
        if(webView!=null){
            // The address takes latitude and longitude separated by semicolons, plus a fixed third
            // value of 6. Does nothing until initWebView has created the WebView.
            webView.loadUrl("https://www.ventusky.com/?p="+latitude+";"+longitude+";6");
        }
    }

    @Override
    public void initView(final Context context){
        try {
            // Stored because initWebView runs afterwards and builds the WebView and its storage
            // directories from this context.
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.ventu_radar, this, true);
            ButterKnife.bind(this);
            // ThreadUtils.runOnUiThread keeps creation of the WebView on the main thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initWebView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public final void initWebView() {
        try {
            // Only the first call builds the WebView; later calls leave the existing WebView and
            // page as they are.
            if (webView == null) {
                webView = new WebView(context);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }else{
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                // A fixed Firefox tablet user agent replaces the WebView default for every
                // request.
                webSettings.setUserAgentString("Mozilla/5.0 (Android; Tablet; rv:20.0) Gecko/20.0 Firefox/20.0");
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAppCacheEnabled(true);
                // Cache and database directories come from the stored context, not the application
                // context as in the Dark Sky view.
                webSettings.setAppCachePath(context.getDir("cache", Context.MODE_PRIVATE).getPath());
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setAppCacheMaxSize(10 * 1024 * 1024);
                webSettings.setAllowFileAccess(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setDatabaseEnabled(true);
                String databasePath = context.getDir("database", Context.MODE_PRIVATE).getPath();
                webSettings.setDatabasePath(databasePath);
                webSettings.setGeolocationEnabled(false);
                webSettings.setGeolocationDatabasePath(databasePath);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setSupportZoom(false);
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                // A short tap on the thumbnail opens the full radar screen
                webView.setOnTouchListener(new OnTouchListener() {
                    long downTime = System.currentTimeMillis();
                    boolean pressed = false;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only a tap (no move events, under 500 ms) in thumbnail mode is consumed,
                        // to open RadarActivity. In full mode every touch returns false and passes
                        // to the page.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downTime = System.currentTimeMillis();
                                pressed = true;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                pressed = false;
                                break;
                            case MotionEvent.ACTION_UP:
                                if(pressed){
                                    if(System.currentTimeMillis() - downTime < 500){
                                        if(thumbState!=0){
                                            RadarActivity.start(context,locationName,latitude,longitude);
                                            return true;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                });
                webView.setWebViewClient(new WebViewClient() {
                    private void notifyReady() {
                        if(statusListener!=null){
                            statusListener.onRadarReady();
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Clearing initialized marks a fresh load. onReceivedError sets it back to
                        // true, so the matching onPageFinished keeps an error page hidden.
                        initialized = false;
                        if(webView!=null){
                            webView.setVisibility(INVISIBLE);
                        }
                        loadingView.setVisibility(VISIBLE);
                        if(statusListener!=null){
                            statusListener.onRadarLoading();
                        }
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if(webView!=null){
                            loadingView.setVisibility(GONE);
                            // Only a load without an error gets the scripts and is shown. Ready is
                            // reported 3000 ms later on the UI thread, and only if a listener is
                            // set then.
                            if(!initialized){
                                // Strip the page's header and menu
                                webView.loadUrl("javascript:var con = document.getElementById('header'); con.parentNode.removeChild(con); ");
                                webView.loadUrl("javascript:(function() { " +
                                        "document.getElementsByTagName('menu')[0].style.display=\"none\"; " +
                                        "})()");
                                // Runs only in thumbnail mode. Because setThumb reloads the page,
                                // returning to full mode brings a fresh page with elements m and p
                                // still in place.
                                if(thumbState!=0){
                                    webView.loadUrl("javascript:var con = document.getElementById('m'); con.parentNode.removeChild(con); ");
                                    webView.loadUrl("javascript:var con = document.getElementById('p'); con.parentNode.removeChild(con); ");
                                }
                                webView.setVisibility(VISIBLE);
                                ThreadUtils.runOnUiThreadDelayed(this::notifyReady,3000);
                            }else {
                                webView.setVisibility(INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true cancels every link navigation started inside the page, so
                        // the view stays on the address from loadRadarUrl.
                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Set so that the onPageFinished following the error keeps the WebView
                        // hidden and skips the scripts.
                        initialized = true;
                        if(statusListener!=null){
                            statusListener.onRadarError(errorCode);
                        }
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                });

                mMapContainer.removeAllViews();
                mMapContainer.addView(webView);
                loadRadarUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setStatusChangeListener(RadarStatusListener listener) {
        // The listener is read at each callback, so one set after initView still receives later
        // events.
        this.statusListener = listener;
    }

    @Override
    public void setThumb(int thumbState) {
        // Setting the same state does nothing; a change reloads the page so onPageFinished applies
        // the removals for the new mode.
        if(this.thumbState!=thumbState){
            this.thumbState = thumbState;
            loadRadarUrl();
        }
    }




}

/*
 * Shows a weather map page in a WebView inside a compound view, with a slide-in side menu that
 * picks which map layer the page shows. initView inflates the layout, wires the menu, and builds
 * and configures the WebView once; loadRadarUrl then builds the page address from currentField,
 * unitIndex and the coordinates. Picking a radio button stores the matching entry of dataFields,
 * closes the menu and reloads the page. The WebViewClient hides the view while a page loads, hides
 * the page's controls by script and reports to the status listener. setThumb and setMenuOpen keep
 * the menu button, the menu's slide offset and the tap behaviour in step with thumbState.
 */
package com.jalvoro.radar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import unnamed.R;
import com.blankj.utilcode.util.ThreadUtils;

public class DarkSkyRadarWebView extends AbsRadarWebView {

    /**
     * Layer names sent both in the address path and as defaultField. Their order must match the
     * order of the radio buttons in rgMenu, because the checked button's child index is used
     * directly as an index here; a twelfth button would throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] dataFields = new String[]{
            "temperature",
            "apparent_temperature",
            "radar",
            "precipitation_rate",
            "wind_speed",
            "wind_gust",
            "dew_point",
            "uv_index",
            "sea_level_pressure",
            "ozone",
            "emoji"
    };

    /**
     * 0 selects Celsius ("_c" in the address); any other value selects Fahrenheit ("_f").
     */
    public int unitIndex = 0;

    /**
     * Starts as "temperature" and is replaced only through setCurrentField, which the menu
     * listener calls.
     */
    public String currentField = dataFields[0];

    /**
     * Static setter that also returns the value it stored.
     */
    public static String setCurrentField(DarkSkyRadarWebView view,String field){
        view.currentField = field;
        return field;
    }

    public static String[] getFields(){
        return dataFields;
    }

    @BindView(R.id.rg_menu)
    public RadioGroup rgMenu;
    @BindView(R.id.menu_container)
    public FrameLayout mMenuContainer;
    @BindView(R.id.left_menu)
    public ImageView leftMenu;
    /**
     * Target state of the menu: setMenuOpen changes it before its animation starts, so it already
     * reports the new state while the slide is still running.
     */
    public boolean menuOpen = false;
    public static boolean isMenuOpen(DarkSkyRadarWebView view){
        return view.menuOpen;
    }

    public DarkSkyRadarWebView(Context context) {
        super(context);
    }

    public DarkSkyRadarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DarkSkyRadarWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadRadarUrl() {
        // Builds the path as @field,latitude,longitude,20, followed by query flags that embed the
        // map without time or field controls. For example, currentField "wind_speed", latitude
        // 51.5, longitude -0.1 and unitIndex 1 give "@wind_speed,51.5,-0.1,20" with
        // defaultField=wind_speed and defaultUnits=_f. Does nothing before initView has created
        // the WebView.
        if(webView!=null){
            webView.loadUrl("https://maps.darksky.net/@"+currentField+","+latitude+","+longitude+","+20+
                    "?embed=true&timeControl=false&fieldControl=false&defaultField=" + currentField + "&defaultUnits=_"+((unitIndex==0)?"c":"f"));
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void initView(final Context context){
        try {
            LayoutInflater.from(context).inflate(R.layout.darksky_radar, this, true);
            ButterKnife.bind(this);
            // The menu button shows only in full mode (thumbState 0) while the menu is closed.
            leftMenu.setVisibility((thumbState==0&&!menuOpen)?VISIBLE:GONE);
            leftMenu.setOnClickListener(this::onMenuButtonClick);
            rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button id to its position among rgMenu's children, which
                    // then picks the layer from dataFields.
                    int index = group.indexOfChild(group.findViewById(checkedId));
                    setCurrentField(DarkSkyRadarWebView.this,getFields()[index]);
                    setMenuOpen(false);
                    loadRadarUrl();
                }
            });
            // The WebView is created and configured only on the first initView call; later calls
            // skip this block and keep the existing page.
            if (webView == null) {
                webView = new WebView(context);
                // Above KitKat (API 19) the WebView renders with a hardware layer; KitKat and
                // older fall back to a software layer.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }else{
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAppCacheEnabled(true);
                // App cache and web databases go in the app-private directories "cache" and
                // "database" of the application context. The geolocation path reuses the database
                // directory even though geolocation is switched off.
                webSettings.setAppCachePath(getContext().getApplicationContext().getDir("cache",Context.MODE_PRIVATE).getPath());
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setAppCacheMaxSize(10 * 1024 * 1024);
                webSettings.setAllowFileAccess(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setDatabaseEnabled(true);
                String databasePath = getContext().getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
                webSettings.setDatabasePath(databasePath);
                webSettings.setGeolocationEnabled(false);
                webSettings.setGeolocationDatabasePath(databasePath);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setSupportZoom(false);
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                // A short tap opens the full radar screen from the thumbnail, or closes the open menu
                webView.setOnTouchListener(new OnTouchListener() {
                    long downTime = System.currentTimeMillis();
                    boolean pressed = false;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // pressed is cleared by any ACTION_MOVE, so only a touch with no move
                        // events and under 500 ms from down to up counts as a tap. The listener
                        // returns true only when it acts on such a tap; every other touch returns
                        // false, so the WebView still pans and zooms the map.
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
                                        }else{
                                            if(isMenuOpen(DarkSkyRadarWebView.this)){
                                                setMenuOpen(false);
                                                return true;
                                            }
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
                        // true, so the matching onPageFinished keeps an error page hidden instead
                        // of running the scripts.
                        initialized = false;
                        webView.setVisibility(INVISIBLE);
                        loadingView.setVisibility(VISIBLE);
                        if(statusListener!=null){
                            statusListener.onRadarLoading();
                        }
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        loadingView.setVisibility(GONE);
                        if(webView!=null){
                            // Only a load without an error shows the WebView. Ready is reported
                            // 3000 ms later on the UI thread, and only if a listener is set at
                            // that moment.
                            if(!initialized){
                                // Hide the map's own controls
                                webView.loadUrl("javascript:function css(){  document.querySelectorAll('#controls')[0].style.display =" +
                                        " 'none'; " +
                                        "document.querySelectorAll('.ol-zoom')[0].style.display =" +
                                        " 'none';} css();");
                                // Each script defines and runs a function named css that hides the
                                // first element matched by each selector. This second script
                                // redefines css to target the collapsed attribution box and the
                                // zoom buttons again.
                                webView.loadUrl("javascript:function css(){  document.querySelectorAll('.ol-attribution.ol-unselectable.ol-control.ol-collapsed')[0].style.display =" +
                                        " 'none'; " +
                                        "document.querySelectorAll('.ol-zoom')[0].style.display =" +
                                        " 'none';} css();");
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
                        // the view stays on the address given by loadRadarUrl.
                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        initialized = true;
                        if(statusListener!=null){
                            statusListener.onRadarError(errorCode);
                        }
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                });

                // Replaces whatever the map container held with the new WebView before the first
                // load.
                mMapContainer.removeAllViews();
                mMapContainer.addView(webView);
                loadRadarUrl();
                // menuOpen already starts false, so this call does not animate. The next line sets
                // the closed offset directly, one menu width to the left.
                setMenuOpen(false);
                mMenuContainer.setTranslationX(-getResources().getDimensionPixelSize(R.dimen.radar_left_menu_width));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMenuButtonClick(View view) {
        // A negative offset means the menu is hidden or partly hidden, so the click opens it. An
        // offset of 0 means it is fully shown, so the click closes it.
        boolean open = mMenuContainer.getTranslationX()<0;
        setMenuOpen(open);
    }

    public void setMenuOpen(boolean menuOpen) {
        // Calls with the current state do nothing. Opening animates translationX from minus the
        // menu width to 0, and closing runs the reverse; with a 240 px menu, opening goes from
        // -240 to 0.
        if(this.menuOpen!=menuOpen){
            this.menuOpen = menuOpen;
            int width = -getResources().getDimensionPixelSize(R.dimen.radar_left_menu_width);
            ValueAnimator animator = ValueAnimator.ofFloat(menuOpen?width:0,!menuOpen?width:0);
            animator.addUpdateListener(animation -> {
                float translationX = (float)animation.getAnimatedValue();
                if(mMenuContainer!=null){
                    mMenuContainer.setTranslationX(translationX);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The menu button is re-shown only after the slide ends, and only in full mode
                    // with the menu closed. The null checks cover views cleared by unbind while an
                    // animation runs.
                    if (leftMenu != null) {
                        leftMenu.setVisibility((thumbState == 0&&!isMenuOpen(DarkSkyRadarWebView.this)) ? VISIBLE : GONE);
                    }
                }
            });
            animator.start();
        }
    }

    @Override
    public void setThumb(int thumbState) {
        // Entering full mode (0) shows the menu button and slides the menu open; any nonzero state
        // hides the button and slides the menu closed. Setting the same state again does nothing.
        if(this.thumbState!=thumbState){
            this.thumbState = thumbState;
            if(leftMenu!=null){
                leftMenu.setVisibility((thumbState==0)?VISIBLE:GONE);
            }
            setMenuOpen(thumbState==0);
        }
    }




}

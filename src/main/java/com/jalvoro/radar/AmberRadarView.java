/*
 * Shows a weather radar either as an animated image or as a RadarView web page chosen from the
 * server config, with loading, retry and thumbnail layers on top. The constructor reads the
 * isThumb attribute, and setIsThumb inflates the matching layout, binds views and calls
 * loadRadarView. In web mode, the radar's status callbacks switch the overlay layers and are
 * passed on to radarCallback. The host calls pauseRadar, resumeRadar, destroyRadar and
 * updateLocation, which do nothing once radarView is null.
 */
package com.jalvoro.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.utils.MyConstants;
import com.google.android.utils.server.MySetting;

import unnamed.R;
import unnamed.RadarStatusListener;
import unnamed.RadarView;

/**
 * change a single View to a complex View
 *
 */
public class AmberRadarView extends FrameLayout {

    /**
     * Bound optionally, so views absent from the inflated layout (image or web) stay null.
     */
    @BindView(R.id.web_radar_forecast_pre)
    public ViewGroup mWebViewContainer;
    @BindView(R.id.rl_frag_progressbar_layout)
    public RelativeLayout mLayersLoading;
    @BindView(R.id.rl_frag_reload_layout)
    public RelativeLayout mLayersRetry;
    @BindView(R.id.iv_radar_forecast_pre)
    public ImageView mLayersThumb;
    @BindView(R.id.warther_fragment_radar_retry_button)
    public Button mBtnRetry;
    @BindView(R.id.fr_radar_container)
    public ImageView radarImageView;

    public Context context;
    /**
     * Taken from the isThumb attribute, default 0; a value of 1 selects image mode.
     */
    public int thumbMode = 0;
    public RadarView radarView;
    /**
     * Holds the source actually built, not the config value, once ALL_RADARS_ENABLED forces
     * "darksky".
     */
    public String radarSource = "darksky";
    public RadarStatusListener radarCallback;

    public AmberRadarView(Context context) {
        this(context, null);
    }

    public AmberRadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmberRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }


    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AmberRadarView, defStyleAttr, 0);
        thumbMode = attributes.getInteger(R.styleable.AmberRadarView_isThumb, 0);
        // The TypedArray is recycled once the one value is read.
        attributes.recycle();
        // Each call inflates another layout into this view and binds again.
        setIsThumb(thumbMode);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void bindStatusListener() {
        // Ready hides all three overlays, error shows the thumbnail and the retry layer, and
        // loading shows the thumbnail and the spinner.
        radarView.setStatusChangeListener(new RadarStatusListener() {
            @Override
            public void onRadarReady() {
                mLayersRetry.setVisibility(GONE);
                mLayersLoading.setVisibility(View.GONE);
                mLayersThumb.setVisibility(GONE);
                if (radarCallback != null) {
                    radarCallback.onRadarReady();
                }
            }

            @Override
            public void onRadarError(int errCode) {
                if (radarCallback != null) {
                    radarCallback.onRadarError(errCode);
                }
                mLayersLoading.setVisibility(GONE);
                mLayersThumb.setVisibility(View.VISIBLE);
                mLayersRetry.setVisibility(View.VISIBLE); //Error
            }

            @Override
            public void onRadarLoading() {
                mLayersRetry.setVisibility(View.GONE);
                mLayersLoading.setVisibility(VISIBLE);
                mLayersThumb.setVisibility(VISIBLE);
                if (radarCallback != null) {
                    radarCallback.onRadarLoading();
                }
            }
        });
    }

    public void destroyRadar() {
        if (radarView != null) {
            radarView.destroy();
            // Nulling the field makes later pause, resume and location calls do nothing, and makes
            // loadRadarView build a new radar.
            radarView = null;
        }
    }

    public void pauseRadar() {
        if (radarView != null) {
            radarView.onPause();
        }
    }

    public void resumeRadar() {
        if (radarView != null) {
            radarView.onResume();
        }
    }

    public void loadRadarView() {
        // Image mode: a background that is not an AnimationDrawable makes the cast fail, and the
        // exception is caught and printed.
        if (thumbMode == 1 || "noradar".equals(MySetting.getInstance().getConfig().radarType)) {
            radarImageView.setBackgroundResource(R.drawable.radar_animation);
            try {
                AnimationDrawable animationDrawable = (AnimationDrawable) radarImageView.getBackground();
                animationDrawable.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A new web radar is built only when none exists or the configured type differs from
            // radarSource.
            if (radarView == null || !radarSource.equals(MySetting.getInstance().getConfig().radarType)) {
                destroyRadar();
                radarSource = MySetting.getInstance().getConfig().radarType;
                if(!MyConstants.ALL_RADARS_ENABLED){
                    radarSource = "darksky";
                }
                // Any unknown source falls through to DarkSky.
                switch (radarSource) {
                    case "windy":
                        radarView = new WindyRadarWebView(context);
                        break;
                    case "ventu":
                        radarView = new VentuSkyRadarWebView(context);
                        break;
                    case "darksky":
                    default:
                        radarView = new DarkSkyRadarWebView(context);
                        break;
                }
                radarView.setThumb(thumbMode);
                // Only radars that are Views are added, and only then are the retry button and
                // status listener wired.
                if (radarView instanceof View) {
                    mWebViewContainer.removeAllViews();
                    mWebViewContainer.addView((View) radarView);
                    radarView.setVisibility(View.VISIBLE);
                    mBtnRetry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry puts the overlays back into the loading state before asking
                            // the radar to load again.
                            mLayersRetry.setVisibility(View.GONE);
                            mLayersThumb.setVisibility(View.VISIBLE);
                            mLayersLoading.setVisibility(View.VISIBLE);
                            radarView.setVisibility(View.VISIBLE);
                            radarView.loadRadarUrl();
                        }
                    });

                    bindStatusListener();
                }

            }
        }
    }


    public void updateLocation(String locationName, double latitude, double longitude) {
        if (radarView != null) {
            radarView.updateLocation(locationName, latitude, longitude);
        }
    }

    public void setIsThumb(int thumbMode) {
        this.thumbMode = thumbMode;
        // Uses the same test as loadRadarView, so the inflated layout matches the branch that will
        // use its views.
        if ("noradar".equals(MySetting.getInstance().getConfig().radarType) || thumbMode == 1) {
            LayoutInflater.from(context).inflate(R.layout.radar_image_layout, this);
        } else if (thumbMode == 1) {
            LayoutInflater.from(context).inflate(R.layout.radar_image_layout, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.radar_web_layout, this);
        }
        // Binding must follow inflation so the fields point into the layout just added.
        ButterKnife.bind(this);
        loadRadarView();
    }

    public void setRadarCallBack(RadarStatusListener callback) {
        // Callbacks that arrive while this is null, including those during construction, only
        // change the overlays.
        this.radarCallback = callback;
    }
}

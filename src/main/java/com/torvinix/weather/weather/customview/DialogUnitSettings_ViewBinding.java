/*
 * Connects DialogUnitSettings to its inflated layout. The constructor looks up each required view,
 * stores it in the fragment's fields and attaches click listeners to five views that forward to
 * the fragment's onClick. unbind undoes all of this and may run only once. The fragment's view
 * fields are valid only between construction and unbind.
 */
package com.torvinix.weather.weather.customview;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DialogUnitSettings_ViewBinding implements Unbinder {
    /**
     * The bound fragment. It becomes null once unbind has run, and that is how a second unbind
     * call is detected.
     */
    public DialogUnitSettings target;
    /**
     * The clickable views are kept so that unbind can detach their listeners.
     */
    public View viewDone;
    public View viewDateFormat;
    public View viewDistanceFormat;
    public View viewPrecipitationFormat;
    public View viewPressureFormat;

    public DialogUnitSettings_ViewBinding(DialogUnitSettings dialogUnitSettings, View view) {
        this.target = dialogUnitSettings;
        // findRequiredViewAsType throws, naming the field, if the id is absent or has another view
        // type, so the layout must contain all seven of these views.
        dialogUnitSettings.tgTemperature = Utils.findRequiredViewAsType(view, R.id.tg_temperature, "field 'tgTemperature'", ToggleButton.class);
        dialogUnitSettings.tgTimeFormat = Utils.findRequiredViewAsType(view, R.id.tg_time_format, "field 'tgTimeFormat'", ToggleButton.class);
        dialogUnitSettings.tvDateFormat = Utils.findRequiredViewAsType(view, R.id.tv_date_format, "field 'tvDateFormat'", TextView.class);
        dialogUnitSettings.tvPrecipitationFormat = Utils.findRequiredViewAsType(view, R.id.tv_precipitation_format, "field 'tvPrecipitationFormat'", TextView.class);
        dialogUnitSettings.tvPrecipitationTitle = Utils.findRequiredViewAsType(view, R.id.tv_precipitation, "field 'tvPrecipitationTitle'", TextView.class);
        dialogUnitSettings.tvPressureFormat = Utils.findRequiredViewAsType(view, R.id.tv_pressure_format, "field 'tvPressureFormat'", TextView.class);
        dialogUnitSettings.tvWindSpeedFormat = Utils.findRequiredViewAsType(view, R.id.tv_distance_format, "field 'tvWindSpeedFormat'", TextView.class);
        this.viewDone = Utils.findRequiredView(view, R.id.btn_done, "method 'onClick'");
        // DebouncingOnClickListener drops clicks that arrive right after one it has just handled,
        // so a quick double tap does not run onClick twice.
        this.viewDone.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // All five views share onClick, which branches on the view id.
                dialogUnitSettings.onClick(clicked);
            }
        });
        this.viewDateFormat = Utils.findRequiredView(view, R.id.rl_date_format, "method 'onClick'");
        this.viewDateFormat.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                dialogUnitSettings.onClick(clicked);
            }
        });
        this.viewDistanceFormat = Utils.findRequiredView(view, R.id.rl_distance_format, "method 'onClick'");
        this.viewDistanceFormat.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                dialogUnitSettings.onClick(clicked);
            }
        });
        this.viewPrecipitationFormat = Utils.findRequiredView(view, R.id.rl_precipitation_format, "method 'onClick'");
        this.viewPrecipitationFormat.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                dialogUnitSettings.onClick(clicked);
            }
        });
        this.viewPressureFormat = Utils.findRequiredView(view, R.id.rl_pressure_format, "method 'onClick'");
        this.viewPressureFormat.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                dialogUnitSettings.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        DialogUnitSettings dialogUnitSettings = this.target;
        if (dialogUnitSettings != null) {
            this.target = null;
            // The fields are cleared so the fragment holds no views after unbind.
            dialogUnitSettings.tgTemperature = null;
            dialogUnitSettings.tgTimeFormat = null;
            dialogUnitSettings.tvDateFormat = null;
            dialogUnitSettings.tvPrecipitationFormat = null;
            dialogUnitSettings.tvPrecipitationTitle = null;
            dialogUnitSettings.tvPressureFormat = null;
            dialogUnitSettings.tvWindSpeedFormat = null;
            // Each listener is removed before its reference is dropped, so the view can no longer
            // call into the fragment.
            this.viewDone.setOnClickListener(null);
            this.viewDone = null;
            this.viewDateFormat.setOnClickListener(null);
            this.viewDateFormat = null;
            this.viewDistanceFormat.setOnClickListener(null);
            this.viewDistanceFormat = null;
            this.viewPrecipitationFormat.setOnClickListener(null);
            this.viewPrecipitationFormat = null;
            this.viewPressureFormat.setOnClickListener(null);
            this.viewPressureFormat = null;
            return;
        }
        // Reached only when target is already null, which means unbind has run before.
        throw new IllegalStateException("Bindings already cleared.");
    }
}

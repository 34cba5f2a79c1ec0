/*
 * Shows a settings dialog for temperature scale, 12/24-hour time, date pattern and the wind speed,
 * pressure and precipitation units. onCreateView binds the views, wires the two toggles and calls
 * loadSettings, which copies stored preferences into working fields and labels; onResume reloads
 * them. Clicking a row opens a single-choice MaterialDialog whose callback changes only the
 * matching working field and its label. Nothing is persisted until Done calls saveSettings, which
 * writes every field to Preferences, notifies the WeatherTags listener groups, refreshes widgets
 * and leaves through the activity's back handling.
 */
package com.torvinix.weather.weather.customview;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvinix.weather.models.Precipitation;
import com.torvinix.weather.models.Pressure;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.v2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.DateFormats;
import unnamed.NotificationUtils;
import unnamed.WeatherTags;
import unnamed.WeatherUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.Preferences;
import androidx.fragment.app.DialogFragment;

public class DialogUnitSettings extends DialogFragment implements View.OnClickListener {

    /**
     * Set to the activity in onCreateView and used for strings and unit lists by loadSettings and
     * the pick dialogs, so those must not run before onCreateView.
     */
    public Context context;
    /**
     * Working copies of the user's picks, held as the strings that get stored: enum constant names
     * for units, and a pattern or "SYSTEM_DATE_FORMAT" for dates. They reach Preferences only in
     * saveSettings.
     */
    public String dateFormat = "", precipitationUnit = "", pressureUnit = "", windSpeedUnit = "";
    public boolean fahrenheit = false, is12HourFormat = false;
    /**
     * Display labels for the unit pick lists, built on first use and then reused by every later
     * dialog.
     */
    public List<String> precipitationUnits, pressureUnits, windSpeedUnits;
    @BindView(R.id.tg_temperature)
    public ToggleButton tgTemperature;
    @BindView(R.id.tg_time_format)
    public ToggleButton tgTimeFormat;
    @BindView(R.id.tv_date_format)
    public TextView tvDateFormat;
    @BindView(R.id.tv_precipitation_format)
    public TextView tvPrecipitationFormat;
    @BindView(R.id.tv_precipitation)
    public TextView tvPrecipitationTitle;
    @BindView(R.id.tv_pressure_format)
    public TextView tvPressureFormat;
    @BindView(R.id.tv_distance_format)
    public TextView tvWindSpeedFormat;

    /**
     * The toggle callbacks only update the working field; nothing is written until Done is
     * pressed.
     */
    private void setFahrenheit(CompoundButton compoundButton, boolean isChecked) {
        this.fahrenheit = isChecked;
    }

    private void set12HourFormat(CompoundButton compoundButton, boolean isChecked) {
        this.is12HourFormat = isChecked;
    }

    /**
     * Attaches an empty arguments bundle; no options are passed in.
     */
    public static DialogUnitSettings newInstance() {
        Bundle bundle = new Bundle();
        DialogUnitSettings dialogUnitSettings = new DialogUnitSettings();
        dialogUnitSettings.setArguments(bundle);
        return dialogUnitSettings;
    }

    /**
     * Each put is followed directly by its listener notification, so a listener that reads
     * Preferences on notify already sees the new value. Widgets are refreshed after both the
     * temperature write and the time-format write.
     */
    public final void saveSettings() {
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", this.fahrenheit);
        WeatherUtils.updateAllWidgets(getContext());
        WeatherTags.unitsListeners.notifyChanged();
        Preferences.getInstance().putBoolean("KEY_FORMAT_TIME_12H", this.is12HourFormat);
        WeatherUtils.updateAllWidgets(getContext());
        WeatherTags.timeFormatListeners.notifyFormatChanged();
        // The ongoing notification is rebuilt only when that preference is enabled.
        if (Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING")) {
            NotificationUtils.updateOngoingNotification(getActivity());
        }
        // Both "" and "SYSTEM_DATE_FORMAT" are stored as they are; loadSettings shows either one
        // as the system label.
        Preferences.getInstance().putString("DATE_FORMAT", this.dateFormat);
        WeatherTags.timeFormatListeners.notifyChanged();
        Preferences.getInstance().putString("WIND_SPEED_UNIT", this.windSpeedUnit);
        WeatherTags.windSpeedListeners.notifyChanged();
        Preferences.getInstance().putString("PRESSURE_UNIT", this.pressureUnit);
        WeatherTags.pressureListeners.notifyChanged();
        Preferences.getInstance().putString("PRECIPITATION_UNIT", this.precipitationUnit);
        WeatherTags.pressureListeners.notifyPrecipitationChanged();
        // Closes through the activity's back handling instead of dismissing this fragment
        // directly.
        getActivity().onBackPressed();
    }

    /**
     * Formats the current time with the device date setting. TextUtils.isEmpty covers both null
     * and "", and in that case the locale's medium date format is used. The result is trimmed
     * before it is shown as the system item.
     */
    public final String getSystemDateFormat() {
        String dateFormat = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        return (TextUtils.isEmpty(dateFormat) ? DateFormat.getMediumDateFormat(getContext().getApplicationContext()) : new SimpleDateFormat(dateFormat)).format(System.currentTimeMillis()).trim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        // Binding fills the @BindView fields and the click handlers, and every line below depends
        // on them.
        ButterKnife.bind(this, view);

        context = getActivity();
        // The listeners are attached before loadSettings, so its setChecked calls pass through
        // them and set the fields to the same stored values.
        this.tgTemperature.setOnCheckedChangeListener((compoundButton, isChecked) -> setFahrenheit(compoundButton, isChecked));
        this.tgTimeFormat.setOnCheckedChangeListener((compoundButton, isChecked) -> set12HourFormat(compoundButton, isChecked));
        // Strips colons from the shared label text, so "Precipitation:" becomes "Precipitation".
        this.tvPrecipitationTitle.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
        loadSettings();
        // Removes the dialog's title bar. It is requested here, before the view is returned and
        // attached as the dialog content.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /**
     * Missing entries default to Kmh, mbar, mm and an empty date format. This also runs from
     * onResume, so picks not yet saved are replaced by the stored values whenever onResume runs.
     */
    public final void loadSettings() {
        this.is12HourFormat = Preferences.getInstance().getBoolean("KEY_FORMAT_TIME_12H");
        this.fahrenheit = Preferences.getInstance().getBoolean("KEY_FAHRENHEIT_TEMPERATURE");
        this.dateFormat = Preferences.getInstance().getString("DATE_FORMAT", "");
        // The defaults apply only when the key has never been stored.
        this.windSpeedUnit = Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        this.pressureUnit = Preferences.getInstance().getString("PRESSURE_UNIT", Pressure.mbar.toString());
        this.precipitationUnit = Preferences.getInstance().getString("PRECIPITATION_UNIT", Precipitation.mm.toString());
        this.tgTimeFormat.setChecked(this.is12HourFormat);
        this.tgTemperature.setChecked(this.fahrenheit);
        // An empty value and the marker both mean the device format. Any other value is treated as
        // a pattern and displayed as the current date formatted with it.
        this.tvDateFormat.setText((this.dateFormat.isEmpty() || this.dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) ? this.context.getString(R.string.lbl_system) : WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), this.dateFormat));
        // The stored strings must match enum constant names exactly, because valueOf throws
        // IllegalArgumentException for any other value.
        this.tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(this.context, WindSpeed.valueOf(this.windSpeedUnit)));
        this.tvPressureFormat.setText(WeatherUtils.getPressureUnit(this.context, Pressure.valueOf(this.pressureUnit)));
        this.tvPrecipitationFormat.setText(WeatherUtils.getPrecipitationUnit(this.context, Precipitation.valueOf(this.precipitationUnit)));
    }

    @Override
    @OnClick({R.id.btn_done, R.id.rl_date_format, R.id.rl_distance_format, R.id.rl_precipitation_format, R.id.rl_pressure_format})
    public void onClick(View view) {
        // Only btn_done persists anything; the other four rows open pickers that edit working
        // fields. Unknown ids do nothing.
        switch (view.getId()) {
            case R.id.btn_done:
                saveSettings();
                return;
            case R.id.rl_date_format:
                showDateFormatDialog();
                return;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                return;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                return;
            case R.id.rl_pressure_format:
                showPressureDialog();
                return;
            default:
                return;
        }
    }

    public final void showDateFormatDialog() {
        // Item 0 is the device format marked as system, followed by one item per
        // DateFormats.PATTERNS entry in order, each shown as the current time in that pattern
        // followed by the pattern itself.
        List items = new ArrayList();
        items.add(getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")");
        int i;
        for (i = 0; i < DateFormats.PATTERNS.length; i++) {
            items.add(WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), DateFormats.PATTERNS[i]) + " (" + DateFormats.PATTERNS[i] + ")");
        }
        // Index 0 is the system format, so stored patterns are shifted by one
        int selected = 0;
        // If dateFormat matches no pattern, as with "" or the marker, selected stays 0. A match at
        // PATTERNS[2] preselects item 3.
        for (int j = 0; j < DateFormats.PATTERNS.length; j++) {
            if (this.dateFormat.equals(DateFormats.PATTERNS[j])) {
                selected = j + 1;
            }
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.lbl_choose_date_format);
        builder.items(items);
        builder.itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
                // Row 0 stores the marker string, not an empty value, and row n stores
                // PATTERNS[n-1]. Returning true accepts the selection.
                if (which == 0) {
                    dateFormat = "SYSTEM_DATE_FORMAT";
                    tvDateFormat.setText(getContext().getString(R.string.lbl_system));
                } else {
                    dateFormat = DateFormats.PATTERNS[which - 1];
                    tvDateFormat.setText(WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), dateFormat));
                }
                return true;
            }
        });
        // Cancel closes without running the callback, so dateFormat keeps its previous value.
        builder.negativeText(android.R.string.cancel);
        builder.show();
    }

    public final void showPrecipitationDialog() {
        // The labels are built once from the context and cached for later dialogs.
        if (this.precipitationUnits == null) {
            this.precipitationUnits = Precipitation.getList(this.context);
        }
        // Preselects the index of the stored constant in Precipitation.values(), or 0 if none
        // matches.
        int selected = 0;
        for (int j = 0; j < Precipitation.values().length; j++) {
            if (this.precipitationUnit.equals(Precipitation.values()[j].toString())) {
                selected = j;
            }
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.lbl_choose_precipitation_unit);
        builder.items(this.precipitationUnits);
        builder.itemsCallbackSingleChoice(selected, (dialog, view, which, charSequence) -> onPrecipitationSelected(dialog, view, which, charSequence));
        builder.negativeText(android.R.string.cancel);
        builder.show();
    }

    /**
     * Row 0 maps to mm and row 1 to in. Any other index leaves the unit as it was but still
     * returns true.
     */
    private boolean onPrecipitationSelected(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
        if (which == 0) {
            this.precipitationUnit = Precipitation.mm.toString();
            this.tvPrecipitationFormat.setText(WeatherUtils.getPrecipitationUnit(this.context, Precipitation.mm));
        } else if (which == 1) {
            this.precipitationUnit = Precipitation.in.toString();
            this.tvPrecipitationFormat.setText(WeatherUtils.getPrecipitationUnit(this.context, Precipitation.in));
        }
        return true;
    }

    public final void showPressureDialog() {
        if (this.pressureUnits == null) {
            this.pressureUnits = Pressure.getList(this.context);
        }
        // Preselects the stored unit's position in Pressure.values(), or 0 if none matches.
        int selected = 0;
        for (int j = 0; j < Pressure.values().length; j++) {
            if (this.pressureUnit.equals(Pressure.values()[j].toString())) {
                selected = j;
            }
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.lbl_choose_pressure_unit);
        builder.items(this.pressureUnits);
        builder.itemsCallbackSingleChoice(selected, (dialog, view, which, charSequence) -> onPressureSelected(dialog, view, which, charSequence));
        builder.negativeText(android.R.string.cancel);
        builder.show();
    }

    /**
     * Rows 0 to 3 map to mmHg, inHg, hPa and mbar in that order; other indices change nothing.
     */
    private boolean onPressureSelected(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
        if (which == 0) {
            this.pressureUnit = Pressure.mmHg.toString();
            this.tvPressureFormat.setText(WeatherUtils.getPressureUnit(this.context, Pressure.mmHg));
        } else if (which == 1) {
            this.pressureUnit = Pressure.inHg.toString();
            this.tvPressureFormat.setText(WeatherUtils.getPressureUnit(this.context, Pressure.inHg));
        } else if (which == 2) {
            this.pressureUnit = Pressure.hPa.toString();
            this.tvPressureFormat.setText(WeatherUtils.getPressureUnit(this.context, Pressure.hPa));
        } else if (which == 3) {
            this.pressureUnit = Pressure.mbar.toString();
            this.tvPressureFormat.setText(WeatherUtils.getPressureUnit(this.context, Pressure.mbar));
        }
        return true;
    }

    public final void showWindSpeedDialog() {
        if (this.windSpeedUnits == null) {
            this.windSpeedUnits = WindSpeed.getList(this.context);
        }
        // Preselects the stored unit's position in WindSpeed.values(), or 0 if none matches.
        int selected = 0;
        for (int j = 0; j < WindSpeed.values().length; j++) {
            if (this.windSpeedUnit.equals(WindSpeed.values()[j].toString())) {
                selected = j;
            }
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.lbl_choose_wind_speed_unit);
        builder.items(this.windSpeedUnits);
        builder.itemsCallbackSingleChoice(selected, (dialog, view, which, charSequence) -> onWindSpeedSelected(dialog, view, which, charSequence));
        builder.negativeText(android.R.string.cancel);
        builder.build().show();
    }

    /**
     * Rows 0 to 4 map to Mph, Kmh, Ms, Knot and Fts in that order; other indices change nothing.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
        if (which == 0) {
            this.windSpeedUnit = WindSpeed.Mph.toString();
            this.tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(this.context, WindSpeed.Mph));
        } else if (which == 1) {
            this.windSpeedUnit = WindSpeed.Kmh.toString();
            this.tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(this.context, WindSpeed.Kmh));
        } else if (which == 2) {
            this.windSpeedUnit = WindSpeed.Ms.toString();
            this.tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(this.context, WindSpeed.Ms));
        } else if (which == 3) {
            this.windSpeedUnit = WindSpeed.Knot.toString();
            this.tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(this.context, WindSpeed.Knot));
        } else if (which == 4) {
            this.windSpeedUnit = WindSpeed.Fts.toString();
            this.tvWindSpeedFormat.setText(WeatherUtils.getWindSpeedUnit(this.context, WindSpeed.Fts));
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full-width, wrap-content dialog centered on screen
        Window window = requireDialog().getWindow();
        // Copying the current window attributes first means only width, height and gravity are
        // overridden.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        loadSettings();
    }
}

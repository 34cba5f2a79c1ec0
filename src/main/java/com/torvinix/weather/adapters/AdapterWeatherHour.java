package com.torvinix.weather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;

import unnamed.ClickListener;
import unnamed.ViewClickListener;
import unnamed.TimeFormatter;
import unnamed.WeatherUtils;

/**
 * Adapter for the list of hourly weather forecast
 */
public class AdapterWeatherHour extends RecyclerView.Adapter<AdapterWeatherHour.ViewHolder> {
    public ArrayList<DataHour> hours; //Hours forecast data to be dispalyed
    public boolean is12HourFormat; //Flag for whether the time should be in 12-hour format
    public boolean isFahrenheit; //Flag for whether the temperatures are shown in Fahrenheit, as received
    public int timeOffset = 0; //Time offset

    /**
     * Initialize the dataset of the Adapter
     *
     * @param context          The current Context.
     * @param hours            The dataset of the Adapter.
     * @param timeOffset       The time offset to which the date and time is bound to for this list
     * @param fahrenheit       Whether the temperatures are in Fahrenheit, as received
     * @param twelveHourFormat Whether the time should be in 12-hour format
     * @param resultListener   Result listener, not used by this adapter
     * @param clickListener    Click listener, not used by this adapter
     */
    public AdapterWeatherHour(Context context, ArrayList<DataHour> hours, int timeOffset, boolean fahrenheit, boolean twelveHourFormat, ViewClickListener resultListener, ClickListener clickListener) {
        // Only the offset, the list and the two flags are kept. context, resultListener and
        // clickListener are not stored, and this adapter sets no click handlers.
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.is12HourFormat = twelveHourFormat;
        this.isFahrenheit = fahrenheit;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hour_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataHour hour = hours.get(position); //Get the hourly data at position to be displayed
        holder.ivIconHourly.setImageResource(WeatherUtils.getConditionIcon(hour.getSummary(), hour.getIcon(), true)); //Assign correct condition icon to the row
        if (isFahrenheit) { //If temperatures are shown in Fahrenheit, as received
            // Math.round rounds halves up, so 21.5 shows 22 and -0.5 shows 0.
            holder.tvTemperature.setText(String.valueOf(Math.round(hour.getTemperature()))); //Round value to nearest whole number and set on view
        } else {
            holder.tvTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature())))); //Round converted value to nearest whole number and set on view
        }

        if (is12HourFormat) { // Hours is set to 12hr
            // The seconds value is scaled to milliseconds in long arithmetic. Every period in the
            // formatted text is removed, so a marker like "p.m." shows as "pm".
            holder.tvHour.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeOffset, "hh:mm a").replaceAll("\\.", "")); //Remove periods from the AM/PM marker if any
        } else
            holder.tvHour.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeOffset, "HH:mm"));
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Provide a reference to the views for each data item
     **/
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivIconHourly)
        public ImageView ivIconHourly; //ImageView for the condition icon
        @BindView(R.id.tvHourItem)
        public TextView tvHour; //TextView to show the hour
        @BindView(R.id.tvTemperature)
        public TextView tvTemperature; //Textview to show temperature
        @BindView(R.id.ll_hour)
        public LinearLayout llHour; //Layout for the row

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView); //Get all views bound using Butterknife
        }
    }
}

package com.torvinix.weather.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;

import unnamed.RecyclerItemListener;
import unnamed.ViewClickListener;
import unnamed.WeatherUtils;

/**
 * Custom Adapter for the list of daily forecast records
 */
public class AdapterWeatherDay extends RecyclerView.Adapter<AdapterWeatherDay.ViewHolder> {
    public ArrayList<DataDay> days; //The days in the respective list
    public Context context; //Context to which the adapter is attached
    public String timeZone; //The timezone of the address in search
    public boolean isFahrenheit; //Flag for whether the temperatures are shown in Fahrenheit, as received

    public RecyclerItemListener listener; //Handler for the list click events

    /**
     * Initialize the dataset of the Adapter
     *
     * @param context        The current Context.
     * @param days           The dataset of the Adapter.
     * @param timeZone       The timezone of the dataset.
     * @param fahrenheit     Whether the temperatures are in Fahrenheit, as received
     * @param resultListener Result listener, not used by this adapter
     * @param listener       Listener for the list click events
     */
    public AdapterWeatherDay(Context context, ArrayList<DataDay> days, String timeZone, boolean fahrenheit, ViewClickListener resultListener, RecyclerItemListener listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.isFahrenheit = fahrenheit;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataDay day = days.get(position); //Get the day at the current position
        String formattedDay = WeatherUtils.getDayOfWeekName(day.getTime(), timeZone, context); //Get the name of the day of the week

        if (listener == null) //If no listener has been set
            holder.tvDay.setText(formattedDay); //Set the name of the day as plain text
        else { //Else mark the TextView as clickable by underlining the text
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) //If the current Android version is 7.0 and above
                holder.tvDay.setText(Html.fromHtml("<u>" + formattedDay + "</u>", Html.FROM_HTML_MODE_LEGACY)); //Underline the day of week value [Using html formatting]
            else
                holder.tvDay.setText(Html.fromHtml("<u>" + formattedDay + "</u>")); //Same as above using the older overload
        }
        holder.ivIcon.setImageResource(WeatherUtils.getConditionIcon(day.getSummary(), day.getIcon(), true)); //Assign the corresponding condition icon for the day
        // These four rounded values only decide whether to zero-pad. The text itself is rounded
        // again from the raw values, which gives the same number.
        long maxTemperatureFahrenheit = Math.round(day.getTemperatureMax()); //Rounded maximum temperature as received
        long minTemperatureFahrenheit = Math.round(day.getTemperatureMin()); //Rounded minimum temperature as received
        long maxTemperatureCelsius = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())); //Rounded converted maximum temperature
        long minTemperatureCelsius = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())); //Rounded converted minimum temperature

        if (isFahrenheit) { //Display temperatures in Fahrenheit, as received
            //Display temperatures [Applying a dynamic 0-padding if the temperature is less than ten degrees]
            if (minTemperatureFahrenheit < 10 && minTemperatureFahrenheit >= 0) {
                holder.tvMinTemperature.setText(("0" + Math.round((day.getTemperatureMin())))); //Append zero prefix to temperature since the value is less than 10
            } else {
                holder.tvMinTemperature.setText(("" + Math.round((day.getTemperatureMin())))); //Do not add a prefix to value
            }
            if (maxTemperatureFahrenheit < 10 && maxTemperatureFahrenheit >= 0) {
                holder.tvMaxTemperature.setText(("0" + Math.round((day.getTemperatureMax())))); //Append zero prefix to temperature since the value is less than 10
            } else {
                holder.tvMaxTemperature.setText(("" + Math.round((day.getTemperatureMax())))); //Do not add a prefix to value
            }
        } else { //Display converted temperatures [Applying a dynamic 0-padding if the temperature is less than ten degrees]
            // Padding here is decided on the converted, rounded value, not on the raw one.
            if (maxTemperatureCelsius < 10 && maxTemperatureCelsius >= 0) {
                holder.tvMaxTemperature.setText(("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())))); //Append zero prefix to temperature since the value is less than 10
            } else {
                holder.tvMaxTemperature.setText(("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())))); //Do not add a prefix to value
            }
            if (minTemperatureCelsius < 10 && minTemperatureCelsius >= 0) {
                holder.tvMinTemperature.setText(("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())))); //Append zero prefix to temperature since the value is less than 10
            } else {
                holder.tvMinTemperature.setText(("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())))); //Do not add a prefix to value
            }
        }

        // The handler is set only when a listener exists at bind time, and the inner check covers
        // the field being set to null later. A recycled holder keeps any handler set on an earlier
        // bind.
        if (listener != null) { //Treat the date text view as a clickable TextView
            holder.tvDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position, false);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return days.size(); //Return the number of days (data set size) as the number of days (rows) in the list
    }

    /**
     * Provide a reference to the views for each data item
     **/
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivIconDay)
        public ImageView ivIcon; //View to display the condition icon
        @BindView(R.id.tvDayItem)
        public TextView tvDay; //View to display the name of the day of the week
        @BindView(R.id.tvMaxTemperature)
        public TextView tvMaxTemperature; //View to display maximum temperature
        @BindView(R.id.tvMinTemperature)
        public TextView tvMinTemperature; //View to display mimimum temperature
        @BindView(R.id.rl_day)
        public RelativeLayout rlDay; //Main Layout

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView); //Get all views bound using Butterknife
        }
    }
}

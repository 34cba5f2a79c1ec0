package com.torvinix.weather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;

import unnamed.RecyclerItemListener;
import unnamed.WeatherUtils;

/**
 * Custom Adapter for the list of daily forecast
 */
public class AdapterWeatherDaily extends RecyclerView.Adapter<AdapterWeatherDaily.ViewHolder> {
    public ArrayList<DataDay> days; //The days in the respective list
    public Context context; //Context to which the adapter is attached
    public String timeZone; //The timezone of the address in search

    public RecyclerItemListener listener; //Handler for the list click events

    /**
     * Initialize the dataset of the Adapter
     *
     * @param context  The current Context.
     * @param days     The dataset of the Adapter.
     * @param timeZone The timezone of the dataset.
     * @param listener Handler for the list click events
     */
    public AdapterWeatherDaily(Context context, ArrayList<DataDay> days, String timeZone, RecyclerItemListener listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.listener = listener;
    }

    /**
     * Inflates with the adapter's own context rather than the parent's, so the theme of the
     * context passed to the constructor applies.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(context).
                inflate(R.layout.item_daily, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //Get the day using the position
        DataDay day = days.get(position);
        // The time is multiplied by 1000L to turn seconds into milliseconds in long arithmetic. A
        // value like 1,700,000,000 seconds would overflow an int product.
        String formattedDay = WeatherUtils.formatDateInZone(day.getTime() * 1000L, timeZone, "EEE"); //Obtain the day of week in question
        holder.tvDay.setText(formattedDay); //Set the day of week on the text view
        int resourceId = WeatherUtils.getIconMinByCondition(day.getIcon()); //Get the id of the condition icon corresponding to the day icon
        holder.ivSummary.setImageResource(resourceId); //Assign the appropiate condition icon
        StringBuilder rainProbability = new StringBuilder();
        try {
            // The probability is a fraction. "0.375" becomes 37.5, and the cast truncates that to
            // 37, so the text reads 37%. A null value counts as "0".
            rainProbability.append((int) (100 * Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()))); //Get the precipitation probability and convert to percentage
        } catch (NumberFormatException ignored) { //If the value returned by precip probability cannot be converted
            rainProbability.append("0"); //Set the probability to zero
        }
        rainProbability.append("%"); //Append percentage symbol
        holder.ivRainProbability.setImageResource(WeatherUtils.getRainIcon(day.getPrecipType())); //Get the precipitation icon corresponding to the type
        holder.tvRainProbability.setText(rainProbability.toString()); //Set the percentage probability on the text view
        // Only the day label is clickable, not the whole row. The listener is read at click time,
        // so setting it to null later stops the callback.
        holder.tvDay.setOnClickListener(new View.OnClickListener() { //Handle clicks on the day of week text view
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, position, false); //If a listener has been set, signal the click event
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size(); //Return the number of days (data set size) as the number of days (rows) in the list
    }

    /**
     * Provide a reference to the views for each data item
     **/
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_hourly_rain_probability)
        public ImageView ivRainProbability; //View to display the rain probability icon
        @BindView(R.id.iv_summary)
        public ImageView ivSummary; //View to display day summary
        @BindView(R.id.tv_day_of_week)
        public TextView tvDay; //Display the day of the week
        @BindView(R.id.tv_hourly_rain_probability)
        public TextView tvRainProbability; //Display rain probability as a percentage


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView); //Get all views bound using Butterknife
        }
    }
}

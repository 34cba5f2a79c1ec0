/*
 * Binds a list of hourly forecasts to rows of the item_hourly layout. Each row shows a condition
 * icon, the hour as local time, a rain icon and a rain percentage. Rows read hours by position
 * from the shared list, so getItemCount and onBindViewHolder must see the same list. A tap on a
 * row is passed to resultListener with false.
 */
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
import com.blankj.utilcode.util.SizeUtils;
import unnamed.ViewClickListener;
import unnamed.TimeFormatter;
import unnamed.WeatherUtils;

public class AdapterWeatherHourly extends RecyclerView.Adapter<AdapterWeatherHourly.ViewHolder> {
    public int timeZoneOffset = 0;
    public ArrayList<DataHour> hours;
    public boolean use12HourClock;
    /** Hears a tap on an hour: the page opens its hour list. */
    public ViewClickListener resultListener;

    /**
     * The list reference is kept as given, not copied, so the caller's later edits show once the
     * adapter is notified; context, isTempFah and clickListener are not stored.
     */
    public AdapterWeatherHourly(Context context,
                                ArrayList<DataHour> data,
                                int timezoneOffset,
                                boolean isTempFah,
                                boolean use12HourClock,
                                ViewClickListener resultListener,
                                ClickListener clickListener) {
        this.timeZoneOffset = timezoneOffset;
        hours = data;
        this.use12HourClock = use12HourClock;
        this.resultListener = resultListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataHour hour = hours.get(position);

        // The cast needs tvHour's parent to be a LinearLayout; otherwise this throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvHour.getLayoutParams();

        holder.ivIconHourly.setImageResource(WeatherUtils.getConditionIcon(hour.getSummary(), hour.getIcon(), true));

        // The 12-hour label is longer, so it gets 70dp instead of 50dp; for example "09:30 p.m."
        // becomes "09:30 pm", against "21:30" in 24-hour form.
        if (this.use12HourClock) {
            params.width = SizeUtils.dp2px(70);
            // lowercase am/pm marker with any dots removed
            holder.tvHour.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        } else {
            params.width = SizeUtils.dp2px(50);
            // Multiplying by 1000L treats getTime as seconds and converts it to milliseconds in
            // long arithmetic, so large times cannot overflow int.
            holder.tvHour.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        }

        // Setting the params back requests a new layout, so the width change applies even on
        // recycled rows.
        holder.tvHour.setLayoutParams(params);

        StringBuilder rainProb = new StringBuilder();
        try {
            // A fraction becomes a truncated whole percent: "0.5" gives 50 and "0.999" gives 99. A
            // null value counts as 0, and text that cannot be parsed falls back to 0 below.
            rainProb.append((int) (Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability()) * 100));
        } catch (NumberFormatException e) {
            rainProb.append("0");
        }
        rainProb.append("%");
        holder.ivRainProbability.setImageResource(WeatherUtils.getRainIcon(hour.getPrecipType()));
        holder.tvRainProbability.setText(rainProb.toString());
        // Each bind installs a new listener, which replaces the one left from the row's previous
        // item.
        holder.llHour.setOnClickListener(v -> resultListener.onViewClicked(v, false));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to RecyclerView, while parent still supplies the
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_hour)
        public LinearLayout llHour;
        @BindView(R.id.tvHourItem)
        public TextView tvHour;
        @BindView(R.id.ivIconHourly)
        public ImageView ivIconHourly;
        @BindView(R.id.iv_hourly_rain_probability)
        public ImageView ivRainProbability;
        @BindView(R.id.tv_hourly_rain_probability)
        public TextView tvRainProbability;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding in the constructor fills every @BindView field before onBindViewHolder first
            // uses them.
            ButterKnife.bind(this, itemView);
        }
    }
}

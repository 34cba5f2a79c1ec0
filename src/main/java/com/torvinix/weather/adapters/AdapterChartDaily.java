package com.torvinix.weather.adapters;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvinix.weather.models.BarChartItem;
import com.torvinix.weather.v2.R;

import java.util.List;

import com.blankj.utilcode.util.SizeUtils;
import unnamed.ErrorLogger;

/**
 * Adapter for the daily temperature chart list.
 */
public class AdapterChartDaily extends RecyclerView.Adapter<AdapterChartDaily.ViewHolder> {
    /**
     * Read by index on every bind and sized by getItemCount, so the caller's list is shared with
     * the adapter, not copied.
     */
    public List<BarChartItem> items; //The data in the adapter

    /**
     * Initializes a new adapter with the given dataset
     *
     * @param items The data to back the adapter with
     */
    public AdapterChartDaily(List<BarChartItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chart_daily, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StringBuilder minText = new StringBuilder();
        StringBuilder maxText = new StringBuilder();
        // Each value gets a leading space that trim() strips again below. The shown text is the
        // number plus, from Lollipop on, the superscript mark. Older versions show the bare
        // number.
        minText.append(" ").append(items.get(position).tempMin);
        maxText.append(" ").append(items.get(position).tempMax);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            minText.append("ᵒ"); //Append superscript "o" as the degrees symbol on Lollipop and above
            maxText.append("ᵒ");
        }
        holder.tvTempMin.setText(minText.toString().trim()); //Set the minimum and maximum temperature on the text views
        holder.tvTempMax.setText(maxText.toString().trim());

        updateBarHeight(holder.ivChart, items.get(position)); //Adjust heights of the chart bar given the minimum temperature and maximum temperature
    }

    /**
     * Update the height of the bars in view
     *
     * @param view      View to adjust the heights of
     * @param chartItem Object containing the minimum and maximum temperatures
     */
    public final void updateBarHeight(View view, BarChartItem chartItem) {
        // A progressMax of zero makes the division throw, and a parent that is not a LinearLayout
        // makes the cast throw. Either is logged here, and the bar keeps its previous height.
        try {
            //Scale maximum height is 165dp
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            int scaleHeight = SizeUtils.dp2px(165.0F); //Convert 165dp to pixel value corresponding to display density
            // Integer division truncates. If 165dp is 495px and progressMax is 40, multiples is
            // 12, so a full bar is 480px, not 495px.
            int multiples = scaleHeight / chartItem.progressMax; //Convert temperature value to corresponding height value

            int maxValue = chartItem.max;
            int maxReferenceValue = chartItem.tempMax;
            int value = maxValue - maxReferenceValue;
            // The bar is measured down from max. With progressMax 40, max 30 and tempMax 25, value
            // is 5 and validValue is 35, so height is 35 × 12 = 420px.
            int validValue = chartItem.progressMax - value;
            layoutParams.height = multiples * validValue;

            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds data pertaining to every row of the recyclerview
     **/
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_chart_item_daily)
        public ImageView ivChart; //View for the chart block
        @BindView(R.id.tv_temp_max)
        public TextView tvTempMax; //Maximum temperature
        @BindView(R.id.tv_temp_min)
        public TextView tvTempMin; //Minimum Temperature

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView); //Get all views bound using Butterknife
        }
    }
}

/*
 * Fills a RecyclerView with one card per WidgetPreviewItem, showing its name, a preview image and
 * a background image. The list, context and click listener come from the constructor. The inner
 * ViewHolder reads them from the enclosing adapter each time a row is bound. Every card click goes
 * to the same callback, which takes no arguments, so the listener never learns which item was
 * tapped.
 */
package com.torvinix.weather.widgets.widget_guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvinix.weather.v2.R;

import java.util.List;

import unnamed.BaseWeatherViewHolder;
import unnamed.ErrorLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import unnamed.WidgetPreviewItem;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<BaseWeatherViewHolder> {
    /**
     * Kept as passed, not copied, so getItemCount and bindItem read whatever the caller's list
     * holds.
     */
    public List<WidgetPreviewItem> widgets;
    public WidgetClickListener listener;
    public Context context;

    public AppWidgetPreviewAdapter(Context context, List<WidgetPreviewItem> widgets, WidgetClickListener listener) {
        this.context = context;
        this.widgets = widgets;
        this.listener = listener;
    }

    /**
     * Glide loads the drawable by resource id and shows the same drawable as the placeholder
     * meanwhile. An exception thrown while starting the load goes to ErrorLogger.log, so the bind
     * does not fail.
     */
    public void loadPreview(Context context, int iconRes, final ImageView imageView) {
        try {
            Glide.with(context)
                    .load(iconRes)
                    .placeholder(iconRes)
                    .priority(Priority.IMMEDIATE)
                    .into(imageView);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onBindViewHolder(BaseWeatherViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public BaseWeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_app_widgets, parent, false));
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }

    public class ViewHolder extends BaseWeatherViewHolder {

        @BindView(R.id.card_view)
        public CardView cardView;

        @BindView(R.id.iv_background_preview)
        public AppCompatImageView ivBackgroundPreview;

        @BindView(R.id.iv_widget_preview)
        public AppCompatImageView ivWidgetPreview;

        @BindView(R.id.tv_widget_name)
        public TextView tvWidgetName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void refreshContent() {

        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);
            WidgetPreviewItem item = widgets.get(position);
            tvWidgetName.setText(item.name);
            loadPreview(context, item.previewRes, ivWidgetPreview);
            loadPreview(context, item.backgroundRes, ivBackgroundPreview);
            // When a recycled holder is bound again, the new listener replaces the old one.
            cardView.setOnClickListener(view -> notifyListener(view));
        }

        private void notifyListener(View view) {
            // With a null listener, card clicks do nothing.
            if (listener != null) listener.onWidgetClick();
        }

    }

    public interface WidgetClickListener {
        void onWidgetClick();
    }
}

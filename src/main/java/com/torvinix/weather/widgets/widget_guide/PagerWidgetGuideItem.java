/*
 * Shows one guide step, a description text and an image, both taken from a WidgetGuideStep passed
 * as a Parcelable argument. newInstance stores the step in the arguments, onCreate reads it back
 * into guideStep, and onViewCreated puts it on screen. This means the arguments have to be set
 * before the fragment is created.
 */
package com.torvinix.weather.widgets.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;

import com.google.android.utils.base.LBaseFragment;
import com.torvinix.weather.v2.R;

import unnamed.ErrorLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import unnamed.WidgetGuideStep;

public class PagerWidgetGuideItem extends LBaseFragment {

    @BindView(R.id.tv_step_description) public TextView tvStepDescription;

    @BindView(R.id.iv_step_of_guide) public AppCompatImageView ivStepOfGuide;

    /**
     * Null until onCreate reads it from the arguments.
     */
    public WidgetGuideStep guideStep;

    public PagerWidgetGuideItem() {}

    public static PagerWidgetGuideItem newInstance(WidgetGuideStep guideStep) {
        Bundle arguments = new Bundle();
        // This key must match the one read back in onCreate.
        arguments.putParcelable("widgetGuide", guideStep);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_widget_guide_item;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        // guideStep is set only when onCreate finds arguments. If it did not, guideStep is null
        // here and this line throws.
        tvStepDescription.setText(guideStep.text);
        loadImage(getContext(), guideStep.imageRes, ivStepOfGuide);
    }

    /**
     * Loads the drawable by resource id and uses the same drawable as the placeholder. An
     * exception raised while starting the load goes to ErrorLogger.log.
     */
    public void loadImage(Context context, int iconRes, final ImageView imageView) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The step is read from the arguments, not from savedInstanceState, so it survives
        // recreation, because the system restores a fragment's arguments.
        if (getArguments() != null) guideStep = getArguments().getParcelable("widgetGuide");
    }
}

/*
 * Presents a fixed four-step guide in a ViewPager with a dot indicator, plus a next button whose
 * label and icon change on the last page. onViewCreated builds the step list, gives it to
 * GuidePagerAdapter and links the indicator to the pager. It then listens for page changes to keep
 * the button matching the current page. Pressing next on the last page leaves the guide through
 * the activity's back handling.
 */
package com.torvinix.weather.widgets.widget_guide;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.utils.base.LBaseFragment;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

import unnamed.GuidePagerAdapter;
import unnamed.WidgetGuideStep;

public class AppWidgetsGuideFragment extends LBaseFragment {

    @BindView(R.id.pager_widget_guide)
    public ViewPager pagerWidgetGuide;

    @BindView(R.id.tv_next_guide)
    public TextView tvNextGuide;

    @BindView(R.id.circle_pager)
    public CirclePageIndicatorLockScreen circlePager;

    @BindView(R.id.iv_next_guide)
    public AppCompatImageView ivNextGuide;

    public GuidePagerAdapter pagerAdapter;

    /**
     * Filled by populateGuideSteps. updateNextButton and onNextGuide use its size to find the last
     * page.
     */
    public List<WidgetGuideStep> guideSteps = new ArrayList<>();

    public AppWidgetsGuideFragment() {

    }

    public static AppWidgetsGuideFragment newInstance() {
        // The bundle stays empty; the fragment takes no arguments.
        Bundle arguments = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_widget_guide;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        populateGuideSteps();

        // populateGuideSteps runs first so the adapter is given the filled list. The adapter uses
        // the activity's fragment manager.
        pagerAdapter = new GuidePagerAdapter(getActivity().getSupportFragmentManager(), guideSteps);
        pagerWidgetGuide.setAdapter(pagerAdapter);
        circlePager.setViewPager(pagerWidgetGuide);

        // onPageSelected does not fire for the page shown at start, so the button is set for page
        // 0 directly.
        updateNextButton(0);

        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }
        });
    }

    public final void populateGuideSteps() {
        // Clearing first means a recreated view does not append a second set of four steps.
        guideSteps.clear();
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    public final void updateNextButton(int position) {
        // With four steps the last index is 3. Position 3 gets the got-it text and check icon;
        // positions 0 to 2 get next and the arrow.
        if (position == (guideSteps.size() - 1)) {
            tvNextGuide.setText(R.string.abc_got_it);
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(R.string.abc_next);
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    public void onNextGuide() {
        // On the last step this calls the activity's onBackPressed. Otherwise it moves forward one page.
        if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1)
            getActivity().onBackPressed();
        else pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
    }

    // Swallows clicks on the container.
    @OnClick(R.id.rl_container)
    public void fakeClick() {
    }
}

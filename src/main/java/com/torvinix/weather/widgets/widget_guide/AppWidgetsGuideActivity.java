/*
 * Shows a two-column grid of widget previews and opens a step-by-step guide fragment when a
 * preview card or the guide menu item is tapped. initViews sets up the toolbar, fills the widgets
 * list and hands that same list to AppWidgetPreviewAdapter. The options menu is kept in a field so
 * the guide item can be hidden while the guide is shown and shown again on back. menu is null
 * until onCreateOptionsMenu runs, so every place that uses it checks first.
 */
package com.torvinix.weather.widgets.widget_guide;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.utils.base.LBaseSupportActivity;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentNavigator;
import unnamed.WeatherUtils;
import unnamed.WidgetPreviewItem;

public class AppWidgetsGuideActivity extends LBaseSupportActivity implements AppWidgetPreviewAdapter.WidgetClickListener {

    @BindView(R.id.rv_app_widgets)
    public RecyclerView rvAppWidgets;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.app_bar_layout)
    public AppBarLayout appBarLayout;

    /**
     * populateWidgets fills this list in place, so the adapter, which holds this same instance,
     * sees the items.
     */
    public List<WidgetPreviewItem> widgets = new ArrayList<>();
    public AppWidgetPreviewAdapter previewAdapter;
    public Menu menu;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_weather_widget;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onWidgetClick() {
        // It does not matter which card was clicked; every card opens the same guide.
        showWidgetGuide();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // This must come before getSupportActionBar, which returns the action bar set here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list is filled before the adapter is created, so the first layout already has all 16
        // items.
        populateWidgets();
        setupRecyclerView();
    }

    @Override
    public void onBackPressed() {
        // A non-empty back stack is taken to mean the guide is open. The menu item hidden by
        // showWidgetGuide is restored before super handles the back press.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && menu != null) menu.findItem(R.id.action_widget_guide).setVisible(true);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // Kept so onBackPressed and showWidgetGuide can toggle the guide item later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_widget_guide) {
            showWidgetGuide();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void populateWidgets() {
        // Clearing first stops a repeated call from appending a second set of 16 items.
        widgets.clear();

        String widget = getString(R.string.lbl_widget);
        String widget_transparent = getString(R.string.lbl_transparent_widget);

        // Each name is the localized label plus the size, so a label L gives "L [4x1]". Every item
        // makes its own call to getRandomBackgroundRes.
        widgets.add(new WidgetPreviewItem(R.drawable.widget_preview_4x1, widget + " [4x1]"
                , WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.widget_preview_4x2, widget + " [4x2]"
                , WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.widget_preview_4x3, widget + " [4x3]"
                , WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.widget_preview_4x4, widget + " [4x4]"
                , WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.widget_preview_5x1, widget + " [5x1]"
                , WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.widget_preview_5x2, widget + " [5x2]"
                , WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.widget_preview_5x3, widget + " [5x3]"
                , WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.widget_preview_5x4, widget + " [5x4]"
                , WeatherUtils.getRandomBackgroundRes()));

        // Transparency Widgets
        widgets.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x1
                , widget_transparent + " [4x1]", WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x2
                , widget_transparent + " [4x2]", WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x3
                , widget_transparent + " [4x3]", WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x4
                , widget_transparent + " [4x4]", WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x1
                , widget_transparent + " [5x1]", WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x2
                , widget_transparent + " [5x2]", WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x3
                , widget_transparent + " [5x3]", WeatherUtils.getRandomBackgroundRes()));
        widgets.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x4
                , widget_transparent + " [5x4]", WeatherUtils.getRandomBackgroundRes()));

    }

    public void setupRecyclerView() {
        previewAdapter = new AppWidgetPreviewAdapter(this, widgets, this);
        // Two columns, so the 16 previews fill 8 rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(this, 2));
        rvAppWidgets.setAdapter(previewAdapter);
    }

    public synchronized void showWidgetGuide() {
        // Each call places a new guide fragment in R.id.fragment_container. The menu item is then
        // hidden so the guide cannot be reopened from the toolbar while it is shown.
        FragmentNavigator.replaceFragment(getSupportFragmentManager(), AppWidgetsGuideFragment.newInstance(), R.id.fragment_container, true);
        if (menu != null) menu.findItem(R.id.action_widget_guide).setVisible(false);
    }
}

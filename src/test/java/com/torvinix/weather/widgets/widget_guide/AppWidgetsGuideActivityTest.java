/*
 * Drives the widget-guide flow end to end under Robolectric. It clicks the drawer item in
 * MainActivity, takes the intent that click recorded and builds the guide activity from it. It
 * then lays the preview grid out by hand and taps a card to open a four-page pager. Finally it
 * presses back to return to the previews and reopens the pager from the toolbar menu.
 */
package com.torvinix.weather.widgets.widget_guide;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torvinix.weather.MainActivity;
import com.torvinix.weather.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideActivityTest {

    @Test
    public void drawerItemShowsThePreviewsAndATapOpensTheGuidePager() {
        Application app = RuntimeEnvironment.getApplication();
        // Written before MainActivity is built, so the preference is already in place during its
        // setup.
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_weather_widgets).performClick();
        // Runs the click work posted on the main looper, so the startActivity call is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities instead of launching them; the recorded intent is
        // passed to buildActivity so the guide gets the same extras.
        Intent opened = shadowOf(app).getNextStartedActivity();
        AppWidgetsGuideActivity guide = Robolectric.buildActivity(AppWidgetsGuideActivity.class, opened).setup().get();

        RecyclerView grid = guide.findViewById(R.id.rv_app_widgets);
        // A fixed 1000×10000 px size is tall enough that all sixteen previews are bound as
        // children at once, which lets getChildAt(9) reach the tenth card.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 10000);
        assertEquals(16, grid.getChildCount());
        View card = grid.getChildAt(9);
        // Each card label is the widget name followed by its size in brackets.
        assertEquals(app.getString(R.string.lbl_transparent_widget) + " [4x2]", ((TextView) card.findViewById(R.id.tv_widget_name)).getText().toString());

        // The click goes to the inner card_view, not the item root.
        card.findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = guide.findViewById(R.id.pager_widget_guide);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.lbl_guide_app_widgets_step_0),
                ((TextView) pager.findViewById(R.id.tv_step_description)).getText().toString());
        // The menu action that reopens the guide is hidden while the pager is showing.
        assertFalse(guide.toolbar.getMenu().findItem(R.id.action_widget_guide).isVisible());

        // back returns to the previews, whose menu opens the guide again
        guide.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the pager is gone from the view tree, so the lookup gives null.
        assertNull(guide.findViewById(R.id.pager_widget_guide));
        // Back is taken by the guide and does not finish the activity.
        assertFalse(guide.isFinishing());
        assertTrue(guide.toolbar.getMenu().findItem(R.id.action_widget_guide).isVisible());
        // Fires the menu item's handler as if it were tapped.
        guide.toolbar.getMenu().performIdentifierAction(R.id.action_widget_guide, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.pager_widget_guide)).getAdapter().getCount());
    }
}

/*
 * Robolectric tests of the place search screen. Each test builds the activity, types into its
 * search field, and then waits with the shared await helper until the list, a toast or the
 * progress bar shows the outcome. The first and third tests load the famous-city asset into
 * CityDataHelper first, so a local search has data to match. The second does not load it, so its
 * query can only be answered by the server.
 */
package com.torvinix.weather.activities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.torvinix.weather.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AddressStore;
import unnamed.CityDataHelper;
import unnamed.WeatherUtils;

import static com.torvinix.weather.TestSupport.await;
import static com.torvinix.weather.TestSupport.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    @Test
    public void localSearchIgnoresDiacriticsAndASavedPlaceIsNotAddedAgain() {
        Context app = RuntimeEnvironment.getApplication();
        // the import MainActivity makes of the asset
        CityDataHelper.saveFamousCities(app, WeatherUtils.readAssetText(app, "Famous_Cities"));
        // Saving Zürich before the search is what makes the later tap a duplicate: the store must
        // still hold exactly one address, and the screen finishes with RESULT_CANCELED instead of
        // returning a place.
        AddressStore.addAddress(app, place("zürich, switzerland", "Switzerland", 47.37, 8.54));
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();

        // "Zurich" typed without the umlaut must still match "Zürich, Switzerland". The count is
        // polled because the list fills asynchronously.
        search.etSearch.setText("Zurich");
        await(() -> search.lvSearchLocation.getCount() > 0);
        assertEquals("Zürich, Switzerland", search.addresses.get(0).getFormatted_address());
        assertEquals(View.VISIBLE, search.tvRecentSearch.getVisibility());

        // The row view is taken from the adapter for position 0 and clicked directly, so no layout
        // pass is needed.
        search.lvSearchLocation.getAdapter().getView(0, null, search.lvSearchLocation).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertEquals(1, AddressStore.getAddresses(app).size());
    }

    @Test
    public void aServerSearchThatFindsNothingSaysSo() {
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();

        search.etSearch.setText("Qqzzxx");
        // The wait ends as soon as any toast exists. Its message view is then compared with
        // abc_no_items, and the list must be empty with the progress bar hidden.
        await(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(search.getString(R.string.abc_no_items), toast.getText().toString());
        assertEquals(View.GONE, search.progressBar.getVisibility());
        assertEquals(0, search.lvSearchLocation.getCount());
    }

    @Test
    public void aSearchSubmittedWithATrailingSpaceShowsTheServersAnswer() {
        Context app = RuntimeEnvironment.getApplication();
        CityDataHelper.saveFamousCities(app, WeatherUtils.readAssetText(app, "Famous_Cities"));
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();

        search.etSearch.setText("Paris "); // as a keyboard suggestion leaves it
        await(() -> search.lvSearchLocation.getCount() > 0);
        // After the local results show, the search action asks the server. The trailing space must
        // not stop that answer, and the progress bar returning to GONE marks the end of the
        // request.
        search.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> search.progressBar.getVisibility() == View.GONE);
        assertTrue(search.lvSearchLocation.getCount() > 0);
    }
}

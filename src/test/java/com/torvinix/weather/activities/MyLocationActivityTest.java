/*
 * Robolectric tests of the My places screen. They cover adding a place through search and passing
 * the pick back to the main screen. They cover deleting a place by its icon and by selection in
 * edit mode, each confirmed in a dialog, and refusing to leave while no place exists and current
 * location is off. Each result is passed on by hand with receiveResult, from the screen that set
 * it to the screen that started it.
 */
package com.torvinix.weather.activities;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.adapters.AdapterMyLocation;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;

import static com.torvinix.weather.TestSupport.await;
import static com.torvinix.weather.TestSupport.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void searchedCityPickedAppearsInMyPlacesAndOnMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The famous cities must be loaded first, because search looks locally before asking the
        // server.
        await(() -> AddressKeyHelper.getInstance().getFamousCities(app) != null);
        main.tvTitle.performClick();
        IntentForResult toPlaces = shadowOf(main).getNextStartedActivityForResult();
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class, toPlaces.intent).setup().get();

        places.llAddLocation.performClick();
        IntentForResult toSearch = shadowOf(places).getNextStartedActivityForResult();
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, toSearch.intent).setup().get();
        // no famous city is called so: the local search finds nothing and asks the server
        search.etSearch.setText("lyon");
        // Waits until the server's results fill the list.
        await(() -> search.lvSearchLocation.getCount() > 0);
        // Clicking the first row's view picks that place and finishes the search.
        search.lvSearchLocation.getAdapter().getView(0, null, search.lvSearchLocation).performClick();

        assertTrue(search.isFinishing());
        // Hands the search result to My places, which adds the place as the first row.
        shadowOf(places).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // A row shows the name and the country, joined by a comma.
        assertEquals("Lyon, France", row(places, 0).tvInfoLocation.getText().toString());
        places.onBackPressed();
        // Hands My places' result to the main screen, which then shows the new place.
        shadowOf(main).receiveResult(toPlaces.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("Lyon, France", main.tvTitle.getText().toString());
    }

    @Test
    public void deletePlaceByItsIconAndBySelection() {
        for (String name : new String[]{"Paris", "Rome", "Oslo"}) {
            // Three places with no country at the same coordinates; only the names matter here.
            AddressStore.addAddress(app, place(name, "", 1, 1));
        }
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        // Row 1 is Rome; its delete icon asks for confirmation.
        row(places, 1).ivDelete.performClick();
        confirmDelete();
        assertEquals(List.of("Paris", "Oslo"), storedNames());

        places.ivEditLocation.performClick();
        // In edit mode, clicking row 1 (now Oslo) selects it for the delete button.
        row(places, 1).llMyLocation.performClick();
        places.ivDeleteLocation.performClick();
        confirmDelete();
        assertEquals(List.of("Paris"), storedNames());
        // The list shrinks along with the store.
        assertEquals(1, places.rvMyLocation.getAdapter().getItemCount());
    }

    @Test
    public void leavingIsRefusedWithNoPlaceAndCurrentLocationOff() {
        // A new app per test stores no place, and current location is off.
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        places.onBackPressed();
        assertFalse(places.isFinishing());
        // Back is refused with a toast.
        assertEquals(app.getString(R.string.txt_detele_back), toast());

        // With current location on, leaving is allowed and reports the list as changed.
        places.tgCurrentLocation.performClick();
        places.onBackPressed();
        assertTrue(places.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
        assertTrue(shadowOf(places).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    private static AdapterMyLocation.ViewHolder row(MyLocationActivity places, int position) {
        places.rvMyLocation.measure(0, 0);
        // The RecyclerView creates holders only after measure and layout; otherwise
        // findViewHolderForAdapterPosition returns null.
        places.rvMyLocation.layout(0, 0, 1000, 2000);
        return (AdapterMyLocation.ViewHolder) places.rvMyLocation.findViewHolderForAdapterPosition(position);
    }

    /** The text of the last toast (blankj's ToastUtils shows it in a view of its own). */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Confirms with the positive button of the latest dialog.
     */
    private static void confirmDelete() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        // Formatted addresses, in stored order.
        for (Address address : AddressStore.getAddresses(app)) {
            names.add(address.getFormatted_address());
        }
        return names;
    }
}

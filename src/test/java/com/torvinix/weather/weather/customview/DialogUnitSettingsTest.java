/*
 * Opens the unit settings dialog from `MainActivity`'s drawer, changes every unit, and checks both
 * the stored preferences and that the page already on screen redraws in the new units. `choose`
 * taps a row, idles so that its `MaterialDialog` list appears, and then taps an item by adapter
 * position. Each position maps to the stored value asserted at the end; for example, date position
 * 3 gives "yyyy/MM/dd".
 */
package com.torvinix.weather.weather.customview;

import android.app.Dialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.TestSupport;
import com.torvinix.weather.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.Preferences;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogUnitSettingsTest {

    /** Taps a row of the unit dialog, then an item of the list it opens. */
    private static void choose(Dialog dialog, int row, int item) {
        // The idle after each tap lets the list dialog open and then lets the choice be stored
        // before the next row.
        dialog.findViewById(row).performClick();
        shadowOf(getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(item).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void unitChangeReachesTheOpenPage() {
        Preferences store = Preferences.getInstance();
        // Remembered settings and current location give the main screen a page that shows the
        // units.
        store.putBoolean("KEY_REMEMBER", true);
        store.putBoolean("KEY_CURRENT_LOCATION", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView unit = main.findViewById(R.id.tvTypeTemperature_weather_circle);
        TextView wind = main.findViewById(R.id.tv_wind_speed_weather_circle);
        // Waits until the first page is drawn in Celsius, so the later "F" proves a redraw.
        TestSupport.await(() -> "C".contentEquals(unit.getText()));
        assertTrue(wind.getText().toString().endsWith(" km/h"));

        main.findViewById(R.id.ll_unit_settings).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500)); // the drawer opens it after 500 ms
        // The drawer shows the dialog as a fragment tagged "dialog".
        DialogUnitSettings settings = (DialogUnitSettings) main.getSupportFragmentManager().findFragmentByTag("dialog");
        Dialog dialog = settings.requireDialog();
        // The two toggles flip temperature to Fahrenheit and time to 12-hour.
        dialog.findViewById(R.id.tg_temperature).performClick();
        dialog.findViewById(R.id.tg_time_format).performClick();
        choose(dialog, R.id.rl_date_format, 3);
        choose(dialog, R.id.rl_distance_format, 0);
        choose(dialog, R.id.rl_pressure_format, 1);
        choose(dialog, R.id.rl_precipitation_format, 1);
        // Done stores the choices, closes the dialog and redraws the open page.
        dialog.findViewById(R.id.btn_done).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(store.getBoolean("KEY_FAHRENHEIT_TEMPERATURE"));
        assertTrue(store.getBoolean("KEY_FORMAT_TIME_12H"));
        assertEquals("yyyy/MM/dd", store.getString("DATE_FORMAT", ""));
        assertEquals("Mph", store.getString("WIND_SPEED_UNIT", ""));
        assertEquals("inHg", store.getString("PRESSURE_UNIT", ""));
        assertEquals("in", store.getString("PRECIPITATION_UNIT", ""));
        assertFalse(dialog.isShowing());
        assertEquals("F", unit.getText().toString());
        // Wind is stored as "Mph" but shown in lower case.
        assertTrue(wind.getText().toString().endsWith(" mph"));
    }
}

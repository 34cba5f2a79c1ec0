package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;

import java.util.List;

/**
 * The place and the cached weather a home-screen widget shows, and the stepping of a widget
 * through the places (the current place first, then the saved ones).
 */
public class WeatherDataSource {

    /**
     * The place with this key; a widget without a key yet, or whose place is gone, gets the first
     * place. Null when there is none.
     */
    public Address getAddress(Context context, String key, int widgetId) {
        Address address = key == null ? null : AddressKeyHelper.getAddressById(context, key);
        if (address != null) {
            return address;
        }
        List<Address> addresses = AddressKeyHelper.getSavedAddresses(context);
        if (addresses.isEmpty()) {
            return null;
        }
        WidgetPrefs.setAddressKey(context, widgetId, AddressKeyHelper.getAddressKey(addresses.get(0)));
        return addresses.get(0);
    }

    public WeatherEntity loadWeather(Context context, Address address) {
        return AddressKeyHelper.getInstance().getWeather(context, AddressKeyHelper.getAddressKey(address));
    }

    public void showNextAddress(Context context, int widgetId, Class providerClass) {
        moveAddress(context, widgetId, providerClass, 1);
    }

    public void showPreviousAddress(Context context, int widgetId, Class providerClass) {
        moveAddress(context, widgetId, providerClass, -1);
    }

    /**
     * Stores the place step places away (round the list) for the widget and has its provider
     * redraw it.
     */
    private void moveAddress(Context context, int widgetId, Class providerClass, int step) {
        List<Address> addresses = AddressKeyHelper.getSavedAddresses(context);
        int count = addresses.size();
        if (count == 0) {
            return;
        }
        String key = WidgetPrefs.getAddressKey(context, widgetId);
        int index = -1;
        for (int i = 0; i < count; i++) {
            if (AddressKeyHelper.getAddressKey(addresses.get(i)).equalsIgnoreCase(key)) {
                index = i;
            }
        }
        index = index < 0 ? 0 : (index + step + count) % count;
        WidgetPrefs.setAddressKey(context, widgetId, AddressKeyHelper.getAddressKey(addresses.get(index)));

        Intent intent = new Intent(context, providerClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        context.sendBroadcast(intent);
    }
}

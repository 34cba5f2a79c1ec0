/*
 * Started service that loads weather for the first saved address, stores it, refreshes the widgets
 * and then shows the weather news dialog. onCreate either reuses a fresh cached entity or starts a
 * WeatherPresenter request, and both paths end in onResponse. onResponse parses the entity, stamps
 * it, saves it, then calls showWeatherNews. The dialog reports its end through onDismiss, which
 * unbinds it and stops the service. A failed request, a missing address or a rejected response
 * also stops the service.
 */
package com.torvinix.weather.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.utils.language.LBaseService;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;

import java.util.List;

import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;
import unnamed.JsonHelper;
import unnamed.RequestListener;
import unnamed.RequestType;
import unnamed.WeatherPresenter;
import unnamed.WeatherUtils;

public class GetDataService extends LBaseService implements RequestListener, DialogInterface.OnDismissListener {
    public Address address;
    public Context context;
    public WeatherNewsDialog newsDialog;
    public WeatherEntity weatherEntity;
    public WeatherPresenter weatherRequest;

    private void updateWidgets() {
        WeatherUtils.updateAllWidgets(this.context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs as a started service.
        return null;
    }

    @Override
    public void onRequestFailed(RequestType source, int code, String message) {
        // A failed request ends the service without showing the dialog.
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is its own context; onResponse checks this field and passes it on to the
        // dialog.
        this.context = this;
        List<Address> addressList = AddressKeyHelper.getSavedAddresses(this);
        if (addressList == null || addressList.isEmpty()) {
            stopSelf();
            return;
        }
        try {
            // Only the first saved address is used.
            this.address = addressList.get(0);
            this.weatherEntity = AddressKeyHelper.getInstance().getWeather(this.context, AddressKeyHelper.getAddressKey(this.address));
            // Reuse the cached weather if it was updated within the last 15 minutes
            if (this.weatherEntity != null && System.currentTimeMillis() - this.weatherEntity.getUpdatedTime() <= 900000) {
                // The cached entity is re-serialized so it follows the same path as a network
                // response; it keeps its updatedTime.
                onResponse(RequestType.WEATHER_REQUEST, JsonHelper.toJson(this.weatherEntity), "");
            } else {
                // The service passes itself as the RequestListener that receives the reply.
                this.weatherRequest = new WeatherPresenter(RequestType.WEATHER_REQUEST, this);
                // Coordinates come from the address geometry. An address without geometry throws
                // here, and the catch below stops the service.
                this.weatherRequest.requestWeather(this.address.getGeometry().getLocation().getLat(), this.address.getGeometry().getLocation().getLng(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Clearing the field lets a later showWeatherNews build a new dialog.
        WeatherNewsDialog weatherNewsDialog = this.newsDialog;
        if (weatherNewsDialog != null) {
            weatherNewsDialog.unbind();
            this.newsDialog = null;
        }
        stopSelf();
    }

    @Override
    public void onResponse(RequestType source, String response, String key) {
        // Responses from other sources, and null or empty ones, stop the service without a dialog.
        if (this.context != null && source.equals(RequestType.WEATHER_REQUEST) && response != null && !response.isEmpty()) {
            try {
                WeatherEntity entity = JsonHelper.fromJson(response, WeatherEntity.class);
                if (entity != null) {
                    entity.setAddressFormatted(this.address.getFormatted_address());
                    // A server answer has no updatedTime; a cached one keeps the time it was fetched.
                    if (entity.getUpdatedTime() == 0) {
                        entity.setUpdatedTime(System.currentTimeMillis());
                    }
                    if (this.address != null) {
                        AddressKeyHelper.getInstance().saveWeather(this.context, AddressKeyHelper.getAddressKey(this.address), entity);
                    }
                    // The widgets are refreshed on a separate thread, so onResponse goes on to the
                    // dialog without waiting for them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GetDataService.this.updateWidgets();
                        }
                    }).start();
                }
                // This runs even when parsing gave null, because the dialog reads the stored
                // entity rather than this one.
                showWeatherNews();
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    public final void showWeatherNews() {
        ErrorLogger.log("showWeatherNews");
        WeatherNewsDialog weatherNewsDialog = this.newsDialog;
        // A new dialog is built only when there is none or the previous one is no longer showing,
        // so a showing dialog is not duplicated.
        if (weatherNewsDialog == null || !weatherNewsDialog.isDialogShowing()) {
            this.newsDialog = new WeatherNewsDialog();
            this.newsDialog.show(this.context, this);
        }
    }
}

/*
 * Manages the user's saved addresses: it lists them, toggles use of the current location, adds
 * addresses through the search screen, and removes them in a selection (delete) mode. The fields
 * addresses, adapter, deleteMode and addressListChanged are shared across the handlers. Every
 * change sets addressListChanged, which is reported as an extra when the screen returns. After
 * each change the notification service is restarted if the ongoing-notification preference is on.
 * Back, navigation and finishOnce all go through finishWithResult, which refuses to leave while
 * there are no addresses and the current location is off.
 */
package com.torvinix.weather.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.utils.MyUtils;
import com.torvinix.weather.adapters.AdapterMyLocation;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.service.NotificationService;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressStore;
import unnamed.RecyclerItemListener;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.Preferences;
import com.blankj.utilcode.util.ToastUtils;
import unnamed.WeatherUtils;

public class MyLocationActivity extends AppBaseActivity implements RecyclerItemListener, AdapterMyLocation.DataChangedListener {

    @BindView(R.id.toolbar_edit)
    public Toolbar toolbarEdit;
    @BindView(R.id.iv_edit_location)
    public ImageView ivEditLocation;
    @BindView(R.id.iv_delete_location)
    public ImageView ivDeleteLocation;
    @BindView(R.id.rv_my_location)
    public RecyclerView rvMyLocation;
    @BindView(R.id.ll_add_location)
    public LinearLayout llAddLocation;
    @BindView(R.id.tg_current_location)
    public ToggleButton tgCurrentLocation;
    /**
     * The list is replaced with a fresh read from AddressStore on reload rather than edited in
     * place.
     */
    public ArrayList<Address> addresses = new ArrayList<>();
    public AdapterMyLocation adapter;
    /**
     * Set by the toggle, by a successful add and by adapter data changes; it is only read when
     * building the result intent.
     */
    public boolean addressListChanged = false;

    public boolean currentLocationEnabled = false;
    /**
     * Passed to each new adapter; enterDeleteMode turns it on, and a delete tap with an empty
     * selection turns it off.
     */
    public boolean deleteMode = false;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_history_location;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        addresses = AddressStore.getAddresses(MyLocationActivity.this);
        adapter = new AdapterMyLocation(this, addresses, deleteMode, this, this);
        rvMyLocation.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvMyLocation.setItemAnimator(new DefaultItemAnimator());
        rvMyLocation.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Delete mode starts off, so only the edit icon can be visible at first.
        ivDeleteLocation.setVisibility(View.GONE);
        toolbarEdit.setNavigationIcon(R.drawable.ic_back);

        currentLocationEnabled = Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION");
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not fire onCurrentLocationToggled and mark the list changed.
        tgCurrentLocation.setChecked(currentLocationEnabled);

        tgCurrentLocation.setOnCheckedChangeListener((buttonView, isChecked) -> onCurrentLocationToggled(buttonView, isChecked));
        toolbarEdit.setNavigationOnClickListener(v -> onNavigationClick(v));
        ivEditLocation.setOnClickListener(v -> onEditLocationClick(v));

        ivDeleteLocation.setOnClickListener(v -> onDeleteLocationClick(v));

        llAddLocation.setOnClickListener(v -> onAddLocationClick(v));

        // The edit icon is shown only when the store holds at least one address.
        if (AddressStore.getAddresses(this).size() == 0) {
            ivEditLocation.setVisibility(View.GONE);
        } else {
            ivEditLocation.setVisibility(View.VISIBLE);
        }
    }

    private void onEditLocationClick(View v) {
        enterDeleteMode();
    }

    private void onDeleteLocationClick(View v) {
        if (adapter == null) {
            return;
        }
        // With nothing selected, a delete tap leaves delete mode and restores the edit icon;
        // otherwise the adapter shows its delete dialog.
        if (adapter.isSelectionEmpty()) {
            deleteMode = false;
            ivDeleteLocation.setVisibility(View.GONE);
            ivEditLocation.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(false);
        } else {
            adapter.showDeleteDialog(0);
        }
    }

    private void onAddLocationClick(View v) {
        // Request code 115 is the value onActivityResult checks for to recognise a return from the
        // search screen.
        startActivityForResult(new Intent(this, SearchLocationActivity.class), 115);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first forwards the result to any fragments before this screen reloads.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 115) {
            addressListChanged = true;
            addresses = AddressStore.getAddresses(MyLocationActivity.this);

            // The old adapter's selection is read and applied to the rebuilt adapter, so checked
            // rows survive an add; with no adapter the selection starts empty.
            List<String> selectedAddresses = new ArrayList<>();
            if (adapter != null) {
                selectedAddresses = adapter.getSelectedAddresses();
            }

            adapter = new AdapterMyLocation(MyLocationActivity.this, addresses, deleteMode, this, this);
            adapter.setSelectedAddresses(selectedAddresses);
            rvMyLocation.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // With an empty store both icons are hidden; otherwise only the icon for the current
            // mode is made visible, and the other one is left as it was.
            if (AddressStore.getAddresses(MyLocationActivity.this).size() == 0) {
                ivEditLocation.setVisibility(View.GONE);
                ivDeleteLocation.setVisibility(View.GONE);
            } else if (deleteMode) {
                ivDeleteLocation.setVisibility(View.VISIBLE);
            } else {
                ivEditLocation.setVisibility(View.VISIBLE);
            }

            updateNotificationService();
        }
    }

    private void onCurrentLocationToggled(CompoundButton compoundButton, boolean isChecked) {
        addressListChanged = true;
        // The choice is persisted under KEY_CURRENT_LOCATION, which finishWithResult reads back,
        // and then every widget is updated.
        if (isChecked) {
            Preferences.getInstance().putBoolean("KEY_CURRENT_LOCATION", true);
            currentLocationEnabled = true;

        } else {
            Preferences.getInstance().putBoolean("KEY_CURRENT_LOCATION", false);
            currentLocationEnabled = false;
        }
        WeatherUtils.updateAllWidgets(MyLocationActivity.this);

        updateNotificationService();
    }

    private void onNavigationClick(View v) {
        finishWithResult();

    }
    /**
     * For example, with zero stored addresses and KEY_CURRENT_LOCATION false, this shows a toast
     * and stays open; with one address it returns RESULT_OK.
     */
    public final void finishWithResult() {
        boolean currentLocationEnable = Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION");
        if (AddressStore.getAddresses(MyLocationActivity.this).size() == 0 && !currentLocationEnable) {
            ToastUtils.showShort(R.string.txt_detele_back);
        } else {
            Intent intent = new Intent();
            this.setResult(Activity.RESULT_OK, intent);
            // The change marker is added only when something changed, so callers can skip
            // reloading.
            if (addressListChanged) {
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
        }
    }

    public final void updateNotificationService() {
        // The service is started only while the ongoing-notification preference is true; otherwise
        // nothing happens.
        if (Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING")) {
            MyUtils.startService(NotificationService.class);
        }
    }


    @Override
    public void onBackPressed() {
       finishWithResult();
    }

    /**
     * The back key handling in the base class calls finishOnce, so overriding it sends that path
     * through the same empty-list check.
     */
    @Override
    public synchronized void finishOnce()
    {
        finishWithResult();
    }

    @Override
    public void onDataChanged() {
        // Only in delete mode is the list reloaded and the adapter rebuilt; this rebuild does not
        // carry the previous selection over.
        if (deleteMode) {
            addresses = AddressStore.getAddresses(MyLocationActivity.this);
            adapter = new AdapterMyLocation(MyLocationActivity.this, addresses, deleteMode, this, this);
            rvMyLocation.setAdapter(adapter);
        }
        addressListChanged = true;
        // This reads the addresses field, which is refreshed above only in delete mode.
        if (addresses.size() == 0) {
            ivEditLocation.setVisibility(View.GONE);
            ivDeleteLocation.setVisibility(View.GONE);
        } else {
            if (deleteMode) {
                ivDeleteLocation.setVisibility(View.VISIBLE);
            } else {
                ivEditLocation.setVisibility(View.VISIBLE);

            }
        }
        updateNotificationService();
    }


    public final void enterDeleteMode() {
        // Calling it again while already in delete mode does nothing, so the toast is not
        // repeated.
        if (!deleteMode) {
            deleteMode = true;
            ivDeleteLocation.setVisibility(View.VISIBLE);
            ivEditLocation.setVisibility(View.GONE);
            ToastUtils.showShort(R.string.lbl_select_addresses_to_delete);
            // When no adapter exists, one is created already in delete mode; otherwise the
            // existing adapter is switched to selection mode.
            if (adapter == null) {
                adapter = new AdapterMyLocation(MyLocationActivity.this, addresses, deleteMode, this, this);
                rvMyLocation.setAdapter(adapter);

            } else {
                adapter.setSelectionMode(deleteMode);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View v, int position, boolean isLongClick) {
        switch (v.getId()) {
            // Tapping a row returns its formatted address and the change marker directly, without
            // the empty-list check in finishWithResult.
            case R.id.ll_my_location:
                Intent intent = new Intent();
                if (addressListChanged) {
                    intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
                }
                intent.putExtra("KEY_FORMATTED_ADDRESS", addresses.get(position).getFormatted_address());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

}

package com.torvinix.weather.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressStore;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import unnamed.RecyclerItemListener;

/**
 * Adapter class that controls the behaviour of saved addresses list items
 */
public class AdapterMyLocation extends RecyclerView.Adapter<AdapterMyLocation.ViewHolder> {

    public Context context; //Context in use
    /**
     * The empty list here is replaced by the constructor argument, and the adapter then works on
     * that caller's list itself, not a copy.
     */
    public ArrayList<Address> addresses = new ArrayList<>(); //List of addresses in the RecyclerView
    public RecyclerItemListener listener; //Interface for item clicks
    public boolean selectionMode = false; //Whether the list should run in selection mode
    /**
     * Selection is keyed by formatted address text, not by position. Entries sharing the same text
     * are selected and deselected together.
     */
    public List<String> selectedAddresses = new ArrayList<>(); //List of addresses selected
    public DataChangedListener changeListener; //Listener to handle when the data set changes

    /**
     * Initialize the the dataset of the Adapter
     *
     * @param context       The current Context.
     * @param addresses     The dataset of the Adapter
     * @param selectionMode Whether selection mode should be enabled
     * @param listener      The interface for receiving onClick messages
     * @param changeListener Listener to handle when the data set changes
     */
    public AdapterMyLocation(Context context, ArrayList<Address> addresses, boolean selectionMode, RecyclerItemListener listener, DataChangedListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.listener = listener;
        this.changeListener = changeListener;
    }

    /**
     * Handles clicks on the delete icon on a list item
     **/
    private void onDeleteClick(int position, View v) {
        showDeleteDialog(position);
    }

    /**
     * Handles clicks on a list item
     **/
    private void onItemClick(int position, View v) {
        if (selectionMode) {
            toggleSelection(addresses.get(position).getFormatted_address());
        } else {
            listener.onItemClick(v, position, false);
        }
    }

    /**
     * Resumes the process of deletion once the user confirms that they want to delete
     */
    private void onDeleteConfirmed(int position, MaterialDialog dialog, DialogAction which) {
        // In selection mode the clicked position is ignored, and every selected address is deleted
        // instead.
        if (selectionMode) {
            deleteSelectedAddresses();
        } else {
            deleteAddress(position);
        }
    }

    /**
     * Get the list of currently selected addresses in multi-selection mode
     */
    public List<String> getSelectedAddresses() {
        // Returns the live list, not a copy, so changes made through it show in the adapter.
        return selectedAddresses;
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are recycled, so the background is reset on every bind. Otherwise a highlight
        // from an earlier selected row would stay on whichever address reuses the view.
        holder.llMyLocation.setBackgroundColor(Color.parseColor("#00000000")); //Ensure the background color of the view is transparent

        if (selectionMode) { //If Selection Mode is enabled
            holder.ivDelete.setVisibility(View.GONE); //Hide the delete option icon
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) //If the address is already selected
            {
                holder.llMyLocation.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.ivDelete.setVisibility(View.VISIBLE);
        }
        holder.tvInfoLocation.setText(addresses.get(position).getFormatted_address()); //Use the formatted version of the address as the value displayed in view
        // Both handlers capture the adapter position as it was at this bind.
        holder.ivDelete.setOnClickListener(view -> {
            onDeleteClick(position, view);
        });
        holder.llMyLocation.setOnClickListener(view -> {
            onItemClick(position, view);
        });
    }

    /**
     * Remove the address at the specified position from the data set and preferences
     *
     * @param position index/position of the address to remove
     */
    public final void deleteAddress(int position) {
        // The same index is used for the list and for AddressStore, so both must hold the
        // addresses in the same order.
        addresses.remove(position); //Remove address from data set
        AddressStore.removeAddressAt(context, position); //Remove the object from preferences
        notifyItemRemoved(position); //Remove from the recycler view
        notifyItemRangeChanged(position, addresses.size()); //Adjust position and size
        changeListener.onDataChanged();
    }

    /**
     * Delete the addresses selected when in multi select mode from preferences
     */
    public final void deleteSelectedAddresses() {
        // Store entries are removed by formatted address. The addresses list itself is not changed
        // here; only the store and the selection change before onDataChanged.
        for (int i = 0; i < selectedAddresses.size(); i++) {
            AddressStore.removeAddress(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        changeListener.onDataChanged();
    }

    /**
     * Add or Remove an item from the list of selected addresses
     *
     * @param address The address to be targetted for selection or deselection
     */
    public final void toggleSelection(String address) {
        // remove(Object) drops the first equal string, and add runs only for a string not yet
        // present, so this path never adds a duplicate.
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }

        notifyDataSetChanged(); //Refresh the list to show updates
    }

    /**
     * Replace addresses in list of selected addresses
     *
     * @param selectedAddresses Addresses to be set
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        // Keeps the given list itself. Later toggles and setSelectionMode clear or change it in
        // place, so the caller's list changes too.
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * @param selectionMode Whether the list is in selection mode
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // The selection is cleared on every call, even when the mode does not change.
        selectedAddresses.clear();
        notifyDataSetChanged(); //Reset the list to reflect the current mode
    }

    /**
     * Initializes and displays a new dialog to alert user before deleting the address
     */
    public void showDeleteDialog(final int position) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.dialog_delete_address); //Set title of the dialog
        builder.content(R.string.dialog_msg_delete_address); //Set message
        builder.positiveText(R.string.abc_delete); //Set caption for positive action item
        // position is fixed when the dialog is built and is used as is when the user confirms
        // later.
        builder.onPositive((dialog, which) -> { //Set callback when user click the positive action item
            onDeleteConfirmed(position, dialog, which); //Proceed with deletion
        });
        builder.negativeText(android.R.string.cancel); //Set the caption to dismiss the dialog
        builder.show();
    }

    @Override
    public int getItemCount() {
        return addresses.size(); //Return the number of elements in the data set as the number of items in the recycler view
    }

    /**
     * Provide a reference to the views for each location item
     **/
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvInfoLocation)
        public TextView tvInfoLocation; //TextView for the address
        @BindView(R.id.ivDelete)
        public ImageView ivDelete; //ImageView for delete icon
        @BindView(R.id.ll_my_location)
        public LinearLayout llMyLocation; //Layout in row

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView); //Get all views bound using Butterknife
        }
    }

    /**
     * Interface for handling when the data set is changed
     **/
    public interface DataChangedListener {
        void onDataChanged();
    }
}

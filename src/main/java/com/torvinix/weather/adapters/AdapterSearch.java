package com.torvinix.weather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.v2.R;

import java.util.ArrayList;

import unnamed.RecyclerItemListener;

/**
 * Adapter for the list of places found by a search. A tap on a row reports the row view
 * (ll_item_search) and its position.
 */
public class AdapterSearch extends BaseAdapter {
    public Context context; //Context in use
    public ArrayList<Address> addresses; //Places in the list
    public RecyclerItemListener listener; //Interface for item clicks

    public AdapterSearch(Context context, ArrayList<Address> addresses, RecyclerItemListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_location, parent, false);
        }
        TextView tvAddress = convertView.findViewById(R.id.tv_item_search);
        tvAddress.setText(addresses.get(position).getFormatted_address());
        convertView.setOnClickListener(view -> listener.onItemClick(view, position, false));
        return convertView;
    }
}

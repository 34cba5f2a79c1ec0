/*
 * Looks up the address text, delete icon and row layout of a saved-address row for
 * AdapterMyLocation.ViewHolder, and clears them again in unbind. ButterKnife.bind in the
 * ViewHolder constructor reaches this class by its name.
 */
package com.torvinix.weather.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torvinix.weather.v2.R;

import butterknife.internal.Utils;

/**
 * Binds the views of the saved addresses ViewHolder
 */
public class AdapterMyLocation$ViewHolder_ViewBinding implements Unbinder {
    public AdapterMyLocation.ViewHolder target;

    public AdapterMyLocation$ViewHolder_ViewBinding(AdapterMyLocation.ViewHolder target, View source) {
        this.target = target;

        target.tvInfoLocation = Utils.findRequiredViewAsType(source, R.id.tvInfoLocation, "field 'tvInfoLocation'", TextView.class);
        // onBindViewHolder hides or shows ivDelete by selection mode and attaches click handlers
        // to it and to llMyLocation, so each of these lookups has to resolve.
        target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
        target.llMyLocation = Utils.findRequiredViewAsType(source, R.id.ll_my_location, "field 'llMyLocation'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        AdapterMyLocation.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvInfoLocation = null;
        target.ivDelete = null;
        target.llMyLocation = null;
    }
}

package com.google.android.utils.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: inflates getLayoutId into rootView, binds its views through the
 * fragment's _ViewBinding class, then hands over to onViewCreated(Bundle). The bindings are
 * released with the view. contextRef holds the host screen when it is an LBaseSupportActivity.
 */
public abstract class LBaseFragment extends Fragment {
    public View rootView;
    public WeakReference<LBaseSupportActivity> contextRef;
    public Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract void onViewCreated(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LBaseSupportActivity)
            contextRef = new WeakReference<>((LBaseSupportActivity) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}

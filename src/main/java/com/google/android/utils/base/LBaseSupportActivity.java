package com.google.android.utils.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.utils.iap.PremiumManager;
import com.google.android.utils.language.LocaleManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: shows the layout of getLayoutResId in the language chosen in the
 * app, binds its views through the screen's _ViewBinding class, then hands over to initViews.
 * The bindings are released in onDestroy.
 */
public abstract class LBaseSupportActivity extends AppCompatActivity {
    public Unbinder unbinder;
    public PremiumManager premiumManager;

    public abstract int getLayoutResId();

    public abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        unbinder = ButterKnife.bind(this);
        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    public PremiumManager getPremiumManager() {
        if (premiumManager == null) premiumManager = new PremiumManager();
        return premiumManager;
    }
}

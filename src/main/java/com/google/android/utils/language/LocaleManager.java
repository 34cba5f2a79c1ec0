package com.google.android.utils.language;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.utils.R;
import com.google.android.utils.base.LBaseSupportActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The language chosen in the app, stored as a language tag; none stored means the system's.
 */
public class LocaleManager {
    private static final String PREFS = "language_settings";
    private static final String KEY_LANGUAGE = "language";

    /**
     * The context with its resources in the chosen language, or the context itself when none is
     * chosen.
     */
    public static Context wrap(Context context) {
        String language = getLanguage(context);
        if (TextUtils.isEmpty(language)) return context;
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static Locale getLocale(Resources resources) {
        Configuration config = resources.getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Lists the system default, then the languages spoken in the given country, then every other
     * language the platform knows by name. The chosen one is stored and the screen restarted in it.
     */
    public static void showLanguageSettings(final LBaseSupportActivity activity, String countryCode) {
        if (activity == null || activity.isFinishing()) return;
        final List<String> tags = new ArrayList<>();
        List<String> names = new ArrayList<>();
        tags.add("");
        names.add(activity.getString(R.string.lib_language_default));
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            String language = locale.getLanguage();
            if (!language.isEmpty() && locale.getCountry().equalsIgnoreCase(countryCode) && !tags.contains(language)) {
                tags.add(language);
                names.add(displayName(language));
            }
        }
        Map<String, String> others = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Locale locale : locales) {
            String language = locale.getLanguage();
            if (!language.isEmpty() && !tags.contains(language)) others.put(displayName(language), language);
        }
        for (Map.Entry<String, String> entry : others.entrySet()) {
            names.add(entry.getKey());
            tags.add(entry.getValue());
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.lib_language)
                .items(names)
                .itemsCallbackSingleChoice(Math.max(0, tags.indexOf(getLanguage(activity))), (dialog, view, which, text) -> {
                    String language = tags.get(which);
                    prefs(activity).edit().putString(KEY_LANGUAGE, language).apply();
                    if (language.isEmpty()) Locale.setDefault(getLocale(Resources.getSystem()));
                    // a new screen, as the app restarts its own on a locale change: fragments are built afresh
                    activity.startActivity(new Intent(activity, activity.getClass()));
                    activity.finish();
                    return true;
                })
                .show();
    }

    private static String displayName(String language) {
        Locale locale = new Locale(language);
        String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? language : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    private static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

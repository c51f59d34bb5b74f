package com.galmebex.edn.cens.app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the app's screens: shows each screen in the language its getLocale() names.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate so the resources carry the chosen locale before the
        // screen reads strings or inflates its layout.
        applyLocale();
        super.onCreate(savedInstanceState);
    }

    /**
     * The locale this screen shows in, usually from pref "lang_in_app"; null keeps the device's.
     */
    protected Locale getLocale() {
        return null;
    }

    private void applyLocale() {
        Locale locale = getLocale();
        if (locale == null) {
            return;
        }
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * A string resource in the screen's language, formatted with the given arguments.
     */
    public String getLocalizedString(int resId, Object... formatArgs) {
        // Without arguments the plain getString is used, so a literal '%' in the resource is
        // returned as written and not read as a format.
        if (formatArgs.length == 0) {
            return getResources().getString(resId);
        }
        return getResources().getString(resId, formatArgs);
    }
}

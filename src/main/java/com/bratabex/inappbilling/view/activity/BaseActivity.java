/*
 * Base of the store's screens: an AppCompatActivity that can put its resources on the device's
 * language (setLocale), as the app's other screens do.
 */
package com.bratabex.inappbilling.view.activity;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Puts this screen's resources and the default Locale on the device's language. Callers run
     * it in onCreate, before setContentView, so the layout is inflated with it.
     */
    public void setLocale() {
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

/*
 * Base of the store's screens: an AppCompatActivity that can put its resources on the device's
 * language (setLocale), as the app's other screens do.
 */
package com.bratabex.inappbilling.view.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Puts this screen's resources and the default Locale on the device's language. Callers run
     * it in onCreate, before setContentView, so the layout is inflated with it.
     */
    public void setLocale() {
        com.scanlibrary.common.BaseActivity.useDeviceLocale(getResources());
    }
}

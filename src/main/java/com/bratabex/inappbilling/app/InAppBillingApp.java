/*
 * Application subclass that sets process-wide state before any activity runs. In attachBaseContext
 * it installs MultiDex, creates the shared scan progress dialog, stores the application context
 * and enables the app lock. It also starts a Mint session there, and onCreate later reads the ads
 * flag from private preferences.
 */
package com.bratabex.inappbilling.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.Constants;
import com.scanlibrary.view.AppLocker;
import com.splunk.mint.Mint;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

public class InAppBillingApp extends Application {

    public static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = getSharedPreferences("My_Pref",
                MODE_PRIVATE);
        // Ads stay on when the preference has never been saved.
        Constants.SHOW_ADS = preferences.getBoolean("SHOW_ADS_PREF", true);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before the library calls below.
        MultiDex.install(this);
        ScanActivity.mProgressDialog = new CustomProgressDialog(this);
        mAppContext = this;
        AppLocker.getInstance().enableAppLock(this);
        Mint.disableNetworkMonitoring();
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
    }
}

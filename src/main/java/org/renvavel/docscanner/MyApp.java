/*
 * Starts a Mint crash-reporting session when the application starts, turning its network
 * monitoring off first.
 */
package org.renvavel.docscanner;

import android.app.Application;

import com.splunk.mint.Mint;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Mint.disableNetworkMonitoring();
        Mint.initAndStartSession(this.getApplicationContext(), "YOUR_MINT_API_KEY");
    }


}

// Stand-in for the IronSource integration checker (no registry serves the SDK): it logs that no
// ad network adapters are present.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "IronSource stand-in: no ad network adapters");
    }
}

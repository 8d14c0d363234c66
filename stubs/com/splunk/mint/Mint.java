/*
 * Stand-in for the Mint crash-reporting SDK, outside code that no package registry serves. It
 * keeps the calls the app makes and does nothing: no session starts and nothing leaves the device.
 */
package com.splunk.mint;

import android.content.Context;

public final class Mint {

    private Mint() {
    }

    public static void disableNetworkMonitoring() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }
}

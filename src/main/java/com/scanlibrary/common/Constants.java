/*
 * Process-wide flags and limits shared by the app's screens. SHOW_ADS and isDestroyed are
 * mutable: the application and the splash screen set SHOW_ADS from the stored purchase state, and
 * CamSignatureActivity keeps isDestroyed up to date for the timers of its camera screens.
 */
package com.scanlibrary.common;

public class Constants {

    /**
     * Whether ads and the free limits apply. On until the stored SHOW_ADS_PREF in "My_Pref" or a
     * running purchase turns it off.
     */
    public static boolean SHOW_ADS = true;

    /**
     * Number of free text recognitions; once "freebie" in "settingPref" reaches it, the OCR screen
     * offers the upgrade while SHOW_ADS is on.
     */
    public static final int MAX_FREEBIE = 5;

    /**
     * False while CamSignatureActivity is alive and true after its onDestroy. The camera screens'
     * delayed tasks check it before touching their views.
     */
    public static boolean isDestroyed = false;
}

/*
 * The screen a permission check belongs to: its context and activity, which a screen keeps from
 * its start so later checks and requests have them at hand.
 */
package org.renvavel.docscanner.permissions;

import android.app.Activity;
import android.content.Context;

public class Permissions {

    Context context;
    Activity activity;

    public Permissions(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}

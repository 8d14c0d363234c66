/*
 * Handles a failed sign-in task by logging its exception at error level, with no retry or user
 * notice.
 */
package com.evviria.debug.gdrive.lib.ui.gdrivedebugview

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

internal object SignInFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e("ContentValues", "Unable to sign in.", e)
    }
}

/*
 * Asks the Play Store, through the Play Core app-update library, for the version code of the
 * newest release of this app. The answer comes back later through the callback; when the store
 * is missing or the request fails the callback is not called, so the caller keeps its own
 * default.
 */
package org.renvavel.docscanner.appUpdate;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import timber.log.Timber;

public class UpdateManager {

    public interface VersionCodeListener {
        void onReceiveVersionCode(int appVersionCode);
    }

    private final AppUpdateManager appUpdateManager;

    private UpdateManager(Activity activity) {
        appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public static UpdateManager Builder(Activity activity) {
        return new UpdateManager(activity);
    }

    public void getAvailableVersionCode(VersionCodeListener listener) {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> listener.onReceiveVersionCode(appUpdateInfo.availableVersionCode()))
                .addOnFailureListener(e -> Timber.i("update check failed: %s", e.getMessage()));
    }
}

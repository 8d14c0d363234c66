/*
 * What a screen hears back from PermissionUtils once a permission request is answered, with the
 * request code it asked under.
 */
package org.renvavel.docscanner.permissions;

import java.util.ArrayList;

public interface PermissionResultCallback {

    /** Every permission asked for is granted. */
    void PermissionGranted(int request_code);

    /** Some are granted (listed); the rest were refused for good. */
    void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions);

    /** A permission was refused but may be asked for again. */
    void PermissionDenied(int request_code);

    /** Every permission was refused with "don't ask again"; only the app settings can grant it. */
    void NeverAskAgain(int request_code);
}

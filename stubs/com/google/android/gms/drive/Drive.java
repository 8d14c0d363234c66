/*
 * Stand-in for the old Google Drive Android API, outside code that no package registry serves:
 * only the file scope that the Drive sign-in asks for.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }
}

/*
 * Settings and names that the scan, save and PDF code share while the app runs. pdfQuality and
 * scanAutoFilter follow the choices made on the settings screen, and newDirectoryName is the
 * number or name of the document folder that is being filled.
 */
package com.scanlibrary.utils;

import android.os.Environment;

public class Common {

    /**
     * Name of the document folder being filled: a number such as "3" for
     * "PdfConverter/New Doc 3", or the full name of a folder made by the camera screens.
     */
    public static String newDirectoryName = "";

    /**
     * JPEG quality of saved pages: 0 medium (65), 1 high (75), 2 low (50).
     */
    public static int pdfQuality = 0;

    /**
     * Filter applied to new scans: 0 Original, 1 Magic, 2 Grey, 3 B & W.
     */
    public static int scanAutoFilter = 0;

    /**
     * Folder on the device's shared storage that holds the temporary images of a scan. Preview
     * screens delete the files whose names contain IMAGE_NAME and then the folder once it is empty.
     */
    public static final String IMAGE_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/ScanImages";

    /**
     * Part of the name of every temporary scan image in IMAGE_DIR_PATH.
     */
    public static final String IMAGE_NAME = "scanned_image";
}

// The data-binding variable ids of the app's binding layouts (what the data-binding compiler would write).
package org.renvavel.docscanner;

public class BR {
    public static final int _all = 0;

    public static final int presenter = 1;
}

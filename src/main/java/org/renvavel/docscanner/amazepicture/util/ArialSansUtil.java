/*
 * Puts the text editor's own font (assets/fonts/comicsans.ttf) on its text views, buttons and
 * check boxes, plain, bold or italic.
 */
package org.renvavel.docscanner.amazepicture.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class ArialSansUtil {

    private static final String FONT = "fonts/comicsans.ttf";

    public static void changeToComicSans(TextView view, AssetManager assets) {
        view.setTypeface(Typeface.createFromAsset(assets, FONT));
    }

    public static void changeToComicSansBold(TextView view, AssetManager assets) {
        view.setTypeface(Typeface.createFromAsset(assets, FONT), Typeface.BOLD);
    }

    public static void changeToComicSansItalic(TextView view, AssetManager assets) {
        view.setTypeface(Typeface.createFromAsset(assets, FONT), Typeface.ITALIC);
    }
}

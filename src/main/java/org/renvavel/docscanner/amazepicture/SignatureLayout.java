/*
 * One movable text overlay of the text editor (SignatureSetUpActivity): a frame holding a square
 * text box and a delete icon at its top-left corner. The frame itself is what the editor adds to
 * its picture, moves and turns. Focus shows the delete icon and a border round the text; the
 * editor takes focus away before it renders the picture, so neither is saved. bitmapTransparent
 * is the signature picture shared between the signature screens: the drawing pad, the saved
 * signature list and the crop put it there, and the sticker screen places it on the page.
 */
package org.renvavel.docscanner.amazepicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SignatureLayout extends FrameLayout {

    public static Bitmap bitmapTransparent;

    private final TextView textView;
    private final ImageView deleteIcon;
    private final GradientDrawable border = new GradientDrawable();

    public SignatureLayout(Context context) {
        super(context);
        int iconSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(iconSize / 2, iconSize / 2, 0, 0);
        addView(textView, textParams);
        deleteIcon = new ImageView(context);
        deleteIcon.setImageResource(android.R.drawable.ic_delete);
        addView(deleteIcon, new LayoutParams(iconSize, iconSize));
        border.setColor(Color.TRANSPARENT);
        border.setStroke(Math.max(1, iconSize / 12), Color.GRAY);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The view the editor adds to its picture: this frame. */
    public SignatureLayout getBigDaddy() {
        return this;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getDeleteIcon() {
        return deleteIcon;
    }

    public void setFocus(boolean focus) {
        deleteIcon.setVisibility(focus ? VISIBLE : INVISIBLE);
        textView.setBackground(focus ? border : null);
    }

    /** The text's style: 0 plain, 1 bold, 2 italic, 3 bold italic. */
    public int getStyle() {
        Typeface typeface = textView.getTypeface();
        return typeface == null ? Typeface.NORMAL : typeface.getStyle();
    }
}

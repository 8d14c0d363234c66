/*
 * One text overlay of the signature set-up screen: a frame (getBigDaddy, the view added over the
 * picture) holding the text and a delete icon in its corner. The overlay in focus shows a border
 * and the icon. The class also holds bitmapTransparent, the signature picture that the signature
 * screens hand on to the sticker screen.
 */
package org.renvavel.docscanner.amazepicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SignatureLayout {

    /** The signature picture last drawn, photographed or cropped, for the sticker screen. */
    public static Bitmap bitmapTransparent;

    private final FrameLayout bigDaddy;
    private final TextView textView;
    private final ImageView deleteIcon;
    private final GradientDrawable border = new GradientDrawable();

    public SignatureLayout(Context context) {
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        bigDaddy = new FrameLayout(context);
        bigDaddy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setPadding(pad, pad, pad, pad);
        bigDaddy.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        deleteIcon = new ImageView(context);
        deleteIcon.setImageResource(android.R.drawable.ic_delete);
        bigDaddy.addView(deleteIcon, new FrameLayout.LayoutParams(pad * 2, pad * 2, Gravity.TOP | Gravity.END));
        border.setColor(Color.TRANSPARENT);
        border.setStroke(Math.max(1, pad / 8), Color.GRAY);
    }

    public View getBigDaddy() {
        return bigDaddy;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getDeleteIcon() {
        return deleteIcon;
    }

    /** Shows the border and the delete icon while the overlay is the one being edited. */
    public void setFocus(boolean focus) {
        textView.setBackground(focus ? border : null);
        deleteIcon.setVisibility(focus ? View.VISIBLE : View.INVISIBLE);
    }

    public float getRotation() {
        return bigDaddy.getRotation();
    }

    public void setRotation(float rotation) {
        bigDaddy.setRotation(rotation);
    }

    /** The text's style: 0 plain, 1 bold, 2 italic, 3 both (Typeface constants). */
    public int getStyle() {
        Typeface typeface = textView.getTypeface();
        return typeface == null ? Typeface.NORMAL : typeface.getStyle();
    }

    public float getX() {
        return bigDaddy.getX();
    }

    public void setX(float x) {
        bigDaddy.setX(x);
    }

    public float getY() {
        return bigDaddy.getY();
    }

    public void setY(float y) {
        bigDaddy.setY(y);
    }
}

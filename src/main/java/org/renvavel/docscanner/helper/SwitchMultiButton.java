/*
 * A row of tabs in a rounded frame, of which one is selected (filled in the theme colour). The
 * screen sets the tabs' texts with setText and picks one with setSelectedTab; a tap on another tab
 * selects it too. Either way the OnSwitchListener hears the selected tab's position and text.
 */
package org.renvavel.docscanner.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.renvavel.docscanner.R;

/**
 * tabTexts and selectedTab are shared by measuring, drawing and touch handling, and setText and
 * setSelectedTab change them and ask for a redraw.
 */
public class SwitchMultiButton extends View {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    /**
     * Starts empty, so nothing is drawn and taps are ignored until setText is called.
     */
    private String[] tabTexts = {};
    /**
     * Defaults to 0; setSelectedTab needs 0 <= position < tabTexts.length whenever a listener is
     * set, because the listener is given tabTexts[position].
     */
    private int selectedTab;
    private OnSwitchListener onSwitchListener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The theme colour is used for the frame, the fill of the selected tab, and the text of
     * unselected tabs, while selected text is white.
     */
    private final int colour;
    private final float density;
    private final RectF rect = new RectF();

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        colour = ContextCompat.getColor(context, R.color.colorPrimary);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(colour);
        fillPaint.setColor(colour);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Keeps the array it is given and leaves selectedTab and the listener alone, so the old index
     * stays in effect with the new texts.
     */
    public SwitchMultiButton setText(String... texts) {
        tabTexts = texts;
        requestLayout();
        invalidate();
        return this;
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener listener) {
        onSwitchListener = listener;
        return this;
    }

    /**
     * Calls the listener even when position is already selected, so calling this during setup
     * reports the first choice; taps call it only when the tab changes.
     */
    public SwitchMultiButton setSelectedTab(int position) {
        selectedTab = position;
        invalidate();
        if (onSwitchListener != null) {
            onSwitchListener.onSwitch(position, tabTexts[position]);
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String text : tabTexts) {
            widest = Math.max(widest, textPaint.measureText(text));
        }
        // Each tab gets the widest text plus 16dp on each side; for example, widest 60px at
        // density 2 with 3 tabs gives (60 + 64) * 3 = 372px.
        int width = (int) ((widest + 32 * density) * tabTexts.length);
        int height = (int) (36 * density);
        // resolveSize lets an exact size from the parent win and caps the wanted size at an
        // at-most limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tabTexts.length == 0) {
            return;
        }
        // The rectangle is inset by half the 1dp stroke so the frame line is not cut off at the
        // view's edges.
        float half = density / 2;
        float radius = getHeight() / 2f;
        float tabWidth = (float) getWidth() / tabTexts.length;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.save();
        // Clipping to the selected column while filling the whole rounded rectangle fills only
        // that tab, and the end tabs keep their rounded corners.
        canvas.clipRect(selectedTab * tabWidth, 0, (selectedTab + 1) * tabWidth, getHeight());
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        canvas.restore();
        canvas.drawRoundRect(rect, radius, radius, framePaint);
        // Centres the text vertically; ascent is negative, so with height 72, ascent -26 and
        // descent 7 the baseline is 36 - (-19) / 2 = 45.5.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < tabTexts.length; i++) {
            if (i > 0) {
                // Dividers are drawn only between tabs, using the frame's paint.
                canvas.drawLine(i * tabWidth, 0, i * tabWidth, getHeight(), framePaint);
            }
            textPaint.setColor(i == selectedTab ? Color.WHITE : colour);
            canvas.drawText(tabTexts[i], (i + 0.5f) * tabWidth, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && tabTexts.length > 0) {
            // Maps x to a column and clamps it, because ACTION_UP can fall outside the view; for
            // example, at width 300 with 3 tabs, x=250 gives 2 and x=310 gives 3, which is clamped
            // to 2.
            int position = Math.min(tabTexts.length - 1, Math.max(0, (int) (event.getX() * tabTexts.length / getWidth())));
            // Tapping the tab that is already selected skips the listener but still counts as a
            // click.
            if (position != selectedTab) {
                setSelectedTab(position);
            }
            performClick();
        }
        // Returning true for every event keeps ACTION_DOWN consumed, so the ACTION_UP that follows
        // is delivered here.
        return true;
    }
}

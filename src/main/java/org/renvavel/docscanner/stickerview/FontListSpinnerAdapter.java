/*
 * Displays each name in a string array as a row drawn in its own font, where the font comes from
 * an asset file chosen by the row's position. The caller supplies the names, and their order must
 * match the position-to-asset table in getView, so the name at index 13 is drawn with
 * fonts/helvetica.ttf. The adapter keeps no state besides the array, the context and an inflater.
 * It builds every row from scratch, and getItem and getItemId give no real data, so a selection
 * has to be resolved by position against the caller's own array.
 */
package org.renvavel.docscanner.stickerview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.renvavel.docscanner.R;

public class FontListSpinnerAdapter extends BaseAdapter {
    /**
     * Supplies the AssetManager that each font is loaded from on every getView call.
     */
    Context context;
    String[] fontList;
    LayoutInflater inflter;

    /**
     * The array passed as countryNames is kept as fontList without any check, so a null array
     * makes getCount throw.
     */
    public FontListSpinnerAdapter(Context applicationContext, String[] countryNames) {
        this.context = applicationContext;
        this.fontList = countryNames;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        // The row count follows the array length, not the 34 font cases below, so rows at index 34
        // and beyond still show their text but keep the layout's default typeface.
        return fontList.length;
    }

    @Override
    public Object getItem(int i) {
        // Every position returns null, so code reading the spinner's selected item gets nothing
        // and must use the selected position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        try {
            // The recycled view passed in is ignored and a new row is inflated with no parent on
            // every call, so each scroll or spinner open rebuilds the row and reloads its font.
            view = inflter.inflate(R.layout.custom_states_list_adapter, null);
            TextView textView = view.findViewById(R.id.textView);
            // An index outside fontList throws here; the catch below then returns the freshly
            // inflated row with the layout's default text.
            textView.setText(fontList[i]);
            // Positions 0 to 33 each map to exactly one asset path, and any other position matches
            // no case, so the row keeps its default font.
            switch (i) {
                case 0:
                    // Each case creates a new Typeface from the asset on every call, with nothing
                    // cached between rows. If the asset cannot be opened, the exception goes to
                    // the catch below.
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf"));
                    break;
                case 1:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/arcade.otf"));
                    break;
                case 2:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/brigade_army.otf"));
                    break;
                case 3:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/comicsans.ttf"));
                    break;
                case 4:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/delicious_ketchup.otf"));
                    break;
                case 5:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/droid_sans.ttf"));
                    break;
                case 6:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/droid_sans_bold.ttf"));
                    break;
                case 7:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/droid_serif_bold.ttf"));
                    break;
                case 8:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/droid_serif_bold_italic.ttf"));
                    break;
                case 9:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/droid_serif_italic.ttf"));
                    break;
                case 10:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/droid_serif_regular.ttf"));
                    break;
                case 11:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/hall_of_fame.otf"));
                    break;
                case 12:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/handStampSwissRoughSans.otf"));
                    break;
                case 13:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/helvetica.ttf"));
                    break;
                case 14:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/king_of_pirates.otf"));
                    break;
                case 15:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_black.ttf"));
                    break;
                case 16:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_black_italic.ttf"));
                    break;
                case 17:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold.ttf"));
                    break;
                case 18:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold_condensed.ttf"));
                    break;
                case 19:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold_condensed_italic.ttf"));
                    break;
                case 20:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_boldItalic.ttf"));
                    break;
                case 21:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed.ttf"));
                    break;
                case 22:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condenseditalic.ttf"));
                    break;
                case 23:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_italic.ttf"));
                    break;
                case 24:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light.ttf"));
                    break;
                case 25:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_lightitalic.ttf"));
                    break;
                case 26:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf"));
                    break;
                case 27:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium_italic.ttf"));
                    break;
                case 28:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf"));
                    break;
                case 29:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_thin.ttf"));
                    break;
                case 30:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/roboto_thinItalic.ttf"));
                    break;
                case 31:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/sansserif.ttf"));
                    break;
                case 32:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/times_new_roman.ttf"));
                    break;
                case 33:
                    textView.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/youth_touch_demo_regular.ttf"));
                    break;
            }
        } catch (Exception exception) {
            // The failure is only logged. If inflate itself threw, view still holds the recycled
            // view passed in, which may be null. Otherwise the row comes back with whatever text
            // and font were set before the failure.
            exception.printStackTrace();
        }
        return view;
    }
}

/*
 * Lets the user place movable text overlays on an image and save the result as a JPEG. The image
 * comes from a file path passed in the launching intent. Each overlay is a SignatureLayout added
 * to a square frame above the image. textList holds every overlay, and lastTouched is the selected
 * one, which the text box, size and rotation sliders and colour buttons all edit. Touching an
 * overlay selects it and loads its values into those controls through updateOptions. Saving draws
 * the whole frame to a bitmap, writes it out and closes the screen.
 */
package org.renvavel.docscanner.amazepicture.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.renvavel.docscanner.amazepicture.util.ArialSansUtil;
import org.renvavel.docscanner.amazepicture.util.Util;

public class SignatureSetUpActivity extends AppCompatActivity {

    /**
     * File path of the image being edited, read once in onCreate. It is decoded for display and
     * passed again to the save call.
     */
    String path;

    protected String getPreferenceStringContent() {

        // Returns null when the intent has no "selectContent" extra, and BitmapFactory.decodeFile
        // then gets a null path.
        return (String) getIntent().getStringExtra("selectContent");

    }

    /**
     * Source of the initial text for each new overlay, picked by getRandomText.
     */
    private final String[] randomWords = {"", "", "", "", "", ""};
    /**
     * Request code passed with the storage permission request.
     */
    private final int WRITE_EXTERNAL = 0;
    /**
     * Frame holding the image view and every overlay view; saveImage turns this whole frame into
     * the output bitmap.
     */
    private FrameLayout squareLayout = null;
    private RelativeLayout optionsLayout = null;
    private EditText editText = null;
    private SeekBar textSizeSeekBar = null;
    private SeekBar rotateTextSeekBar = null;
    private CheckBox bold = null;
    private CheckBox italic = null;
    /**
     * Overlays in creation order; after a delete, the first entry (the oldest left) becomes the
     * selection.
     */
    private List<SignatureLayout> textList = new ArrayList<>();
    /**
     * Currently selected overlay, or null before any exists; every option control reads it at the
     * moment of the event.
     */
    private SignatureLayout lastTouched = null;
    private RelativeLayout textEditorSaveTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_editor_layout);
        path = getPreferenceStringContent();

        // Get xml elements
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is installed as the action bar and then hidden, so the inflated menu is
        // attached but not shown.
        setSupportActionBar(toolbar);
        getSupportActionBar().hide();

        squareLayout = (FrameLayout) findViewById(R.id.text_editor_square_layout);
        ImageView imageBeingEdited = (ImageView) findViewById(R.id.image_view);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        imageBeingEdited.setImageBitmap(bitmap);
        optionsLayout = (RelativeLayout) findViewById(R.id.text_editor_options_layout);
        editText = (EditText) findViewById(R.id.text_editor_edit_text);
        textSizeSeekBar = (SeekBar) findViewById(R.id.text_editor_size_seekbar);
        rotateTextSeekBar = (SeekBar) findViewById(R.id.text_editor_rotate_seekbar);
        bold = (CheckBox) findViewById(R.id.text_editor_bold_checkbox);
        italic = (CheckBox) findViewById(R.id.text_editor_italic_checkbox);
        // Listeners must be in place before showSignature, because updateOptions sets the text box
        // and sliders, and those listeners copy the values back onto the new overlay.
        setupOptionsElements();
        // The permission prompt does not block this method, so the first overlay is created before
        // the user answers.
        requestStoragePermissions();
        showSignature();
        textEditorSaveTab = (RelativeLayout) findViewById(R.id.text_editor_save_tab);
        textEditorSaveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_text_editor, menu);
        return true;
    }

    /**
     * Removes focus from the selected overlay while the frame is rendered, so the saved image
     * shows it unfocused, then restores focus. finish() follows right after the save call.
     */
    private void saveImage() {
        if (getLastTouched() != null)
            getLastTouched().setFocus(false);
        Util.externalSaveJPGFromBitmap(Util.layoutToBitmap(squareLayout, this),
                path,
                Util.getCurrentTimeJPGString(),
                getContentResolver(), true
        );
        if (getLastTouched() != null)
            getLastTouched().setFocus(true);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // saveImage finishes the activity, but the item is still passed on to the superclass.
        if (id == R.id.save_image)
            saveImage();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the editor at once, without a confirmation dialog.
        finish();
    }

    private void requestStoragePermissions() {
        // Does nothing when the permission is already granted. Otherwise it shows an explanation
        // first if the system asks for one, or requests the permission directly.
        if (ContextCompat.checkSelfPermission(SignatureSetUpActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(SignatureSetUpActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show a snackbar to explain the request. Once the user clicks the button, prompt the permissions dialog.
                Snackbar snackbar = Snackbar.make(squareLayout, getString(R.string.storage_permission_explanation), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    public void onClick(View v) {
                        // Request the permission
                        ActivityCompat.requestPermissions(SignatureSetUpActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL);
                    }
                });
                TextView mTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                ArialSansUtil.changeToComicSans(mTextView, getAssets());
                snackbar.show();
            } else {
                // Request permission the first time
                ActivityCompat.requestPermissions(SignatureSetUpActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL);
            }
        }
    }

    private void setupOptionsElements() {
        editText.clearFocus();

        // Update text
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Uses the selected overlay without a null check; updateOptions only sets the text
                // box after showSignature has already set lastTouched.
                final TextView currentText = getLastTouched().getTextView();
                if (currentText != null) {
                    currentText.setText(s.toString());
                    // requestLayout is posted, not called directly, so it runs after the current
                    // layout pass and the view is measured again with the new text.
                    currentText.post(new Runnable() {
                        @Override
                        public void run() {
                            currentText.requestLayout();
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        editText.addTextChangedListener(textWatcher);
        ArialSansUtil.changeToComicSans(editText, getAssets());

        // Update text size
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getLastTouched() != null) {
                    TextView textView = getLastTouched().getTextView();

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                    // The slider value sets both the text size and a square box five times that
                    // size. For example, progress 24 gives a 120 by 120 pixel box and text size
                    // 24.
                    params.width = seekBar.getProgress() * 5;
                    params.height = seekBar.getProgress() * 5;
                    textView.setLayoutParams(params);
                    textView.setTextSize(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Rotate text
        rotateTextSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getLastTouched() != null) {
                    // Slider progress is offset by 180, so progress 180 means no rotation and
                    // progress 210 means 30 degrees. updateOptions adds the 180 back when it reads
                    // an overlay.
                    getLastTouched().setRotation(progress - 180);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ArialSansUtil.changeToComicSansBold(bold, getAssets());
        ArialSansUtil.changeToComicSansItalic(italic, getAssets());
        bold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the selection and leaves the overlay unchanged; the checkbox only shows
                // the style that updateOptions sets.
                getLastTouched();
            }

        });

        italic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getLastTouched();
            }
        });
    }

    private String getRandomText() {
        Random rand = new Random();
        // nextInt returns a value from 0 up to length minus one, so every entry can be chosen with
        // equal chance.
        int n = rand.nextInt(randomWords.length);
        return randomWords[n];
    }

    private SignatureLayout getLastTouched() {
        return lastTouched;
    }

    private void setLastTouched(SignatureLayout sL) {
        lastTouched = sL;
    }

    /**
     * Removes the selected overlay from both the list and the frame. Selection then moves to the
     * oldest remaining overlay and the controls reload from it. If none is left, the options panel
     * is hidden.
     */
    private void deleteTextLayout() {
        SignatureLayout sL = getLastTouched();

        if (sL == null)
            return;

        textList.remove(sL);
        squareLayout.removeView(sL.getBigDaddy());
        if (textList.size() != 0) {
            setLastTouched(textList.get(0));
            getLastTouched().setFocus(true);
            updateOptions(getLastTouched());
        } else
            hideOptions();
    }

    private void deleteDialog() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A short vibration marks the long-press style action before the confirm dialog opens.
        vibrator.vibrate(75);
        new MaterialDialog.Builder(this)
                .title("Delete ?")
                .content("Are you really want to delete this TEXT?")
                .positiveColorRes(R.color.dull_lime_second_add_on_top)
                .positiveText(getResources().getString(R.string.OK))
                .negativeText(getResources().getString(R.string.CANCEL))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The overlay is deleted only on confirmation; the negative button just
                        // closes the dialog.
                        deleteTextLayout();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                    }

                })
                .show();
    }

    private void backDialog() {
        TextView title = new TextView(this);
        title.setText("\n    Exit editor?");
        ArialSansUtil.changeToComicSansBold(title, getAssets());
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCustomTitle(title);
        dialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // back() calls the superclass's back handling directly, which skips this class's
                // onBackPressed override.
                back();
            }
        });
        dialog.setNegativeButton("Cancel", null);
        final AlertDialog alert = dialog.show();
        Button b1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button b2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        ArialSansUtil.changeToComicSans(b1, getAssets());
        ArialSansUtil.changeToComicSans(b2, getAssets());
    }


    private void back() {
        super.onBackPressed();
    }

    private void updateOptions(SignatureLayout sL) {
        if (sL == null)
            return;

        TextView tV = sL.getTextView();

        editText.setText(tV.getText());
        // Places the cursor after the last character of the loaded text.
        editText.setSelection(tV.getText().length());
        // getTextSize returns pixels, so it is converted before being used as slider progress.
        // Setting the progress runs the size listener, which resizes the overlay's box from that
        // value.
        textSizeSeekBar.setProgress(Math.round(tV.getTextSize() / getResources().getDisplayMetrics().scaledDensity));
        rotateTextSeekBar.setProgress((int) sL.getRotation() + 180);

        // Style codes: 0 is plain, 1 bold, 2 italic, and any other value sets both checkboxes.
        int textStyle = sL.getStyle();
        if (textStyle == 0) {
            bold.setChecked(false);
            italic.setChecked(false);
        } else if (textStyle == 1) {
            bold.setChecked(true);
            italic.setChecked(false);
        } else if (textStyle == 2) {
            bold.setChecked(false);
            italic.setChecked(true);
        } else {
            bold.setChecked(true);
            italic.setChecked(true);
        }
    }

    private void showOptions() {
        RelativeLayout textEditorOptionsLayout = (RelativeLayout) findViewById(R.id.text_editor_options_layout);
        CoordinatorLayout.LayoutParams l =
                (CoordinatorLayout.LayoutParams) ((FloatingActionButton) findViewById(R.id.fab)).getLayoutParams();
        // The floating button is anchored to the top right while the options panel is shown and to
        // the bottom right when it is hidden.
        l.anchorGravity = Gravity.END | Gravity.TOP;
        textEditorOptionsLayout.setVisibility(View.VISIBLE);
    }

    private void hideOptions() {
        RelativeLayout textEditorOptionsLayout = (RelativeLayout) findViewById(R.id.text_editor_options_layout);
        CoordinatorLayout.LayoutParams l =
                (CoordinatorLayout.LayoutParams) ((FloatingActionButton) findViewById(R.id.fab)).getLayoutParams();
        l.anchorGravity = Gravity.END | Gravity.BOTTOM;
        // INVISIBLE rather than GONE keeps the panel's space in the layout.
        textEditorOptionsLayout.setVisibility(View.INVISIBLE);
    }

    public void showSignature() {
        // Each new overlay becomes the selection, and the previous selection loses focus. Its text
        // is black, size 24, and starts from getRandomText.
        final SignatureLayout textLayout = new SignatureLayout(getApplicationContext());
        textLayout.setFocus(true);
        textList.add(textLayout);
        if (lastTouched != null)
            lastTouched.setFocus(false);
        lastTouched = textLayout;
        textLayout.getTextView().setTextColor(getResources().getColor(R.color.black));
        textLayout.getTextView().setText(getRandomText());
        textLayout.getTextView().setTextSize(24);
        squareLayout.addView(textLayout.getBigDaddy());
        updateOptions(textLayout);

        // Only the first overlay opens the size and rotation panel and shows the options; later
        // overlays reuse the panel as it is.
        if (textList.size() == 1) {
            tabSelected(findViewById(R.id.text_editor_size_rotate_tab));
            showOptions();
        }

        textLayout.getDeleteIcon().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The delete dialog opens when the finger lifts. Returning true for every event
                // keeps the whole gesture on the icon.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deleteDialog();
                }
                return true;
            }
        });

        textLayout.getTextView().setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the last touch event, updated on each move so each step
            // shifts the overlay by the change since the previous event.
            float dX, dY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch down selects this overlay, moves focus to it, loads its values into the
                // controls and records the start point for dragging.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SignatureLayout sL = getLastTouched();
                    if (sL != null)
                        sL.setFocus(false);
                    setLastTouched(textLayout);
                    textLayout.setFocus(true);
                    updateOptions(textLayout);

                    dX = event.getRawX();
                    dY = event.getRawY();

                } else if (event.getAction() == MotionEvent.ACTION_MOVE && textLayout == getLastTouched()) {
                    float currentX = event.getRawX();
                    float currentY = event.getRawY();

                    float diffX = currentX - dX;
                    float diffY = currentY - dY;
                    dX = currentX;
                    dY = currentY;

                    textLayout.setX(textLayout.getX() + diffX);
                    textLayout.setY(textLayout.getY() + diffY);
                }
                return true;
            }
        });
    }

    /**
     * Takes the clicked view only to match a click handler signature; it always adds a new
     * overlay.
     */
    public void addTextView(View v) {
        showSignature();
    }

    /**
     * Reads the colour from the clicked button's background, which must be a ColorDrawable or the
     * cast throws. It does nothing when no overlay is selected.
     */
    public void setTextViewColor(View v) {
        if (getLastTouched() == null)
            return;
        Button b = (Button) v;
        ColorDrawable drawable = (ColorDrawable) b.getBackground();

        if (getLastTouched() != null)
            getLastTouched().getTextView().setTextColor(drawable.getColor());
    }

    public void tabSelected(View v) {
        RelativeLayout textTab = (RelativeLayout) findViewById(R.id.text_editor_text_tab);
        RelativeLayout sizeRotateTab = (RelativeLayout) findViewById(R.id.text_editor_size_rotate_tab);
        RelativeLayout textTabAccent = (RelativeLayout) findViewById(R.id.text_options_tab_accent);
        RelativeLayout sizeRotateTabAccent = (RelativeLayout) findViewById(R.id.size_rotate_tab_accent);
        RelativeLayout colorTabAccent = (RelativeLayout) findViewById(R.id.color_tab_accent);

        RelativeLayout textOptionsLayout = (RelativeLayout) findViewById(R.id.text_editor_text_options_layout);
        RelativeLayout sizeRotateOptionsLayout = (RelativeLayout) findViewById(R.id.text_editor_size_rotate_options_layout);
        RelativeLayout colorOptionsLayout = (RelativeLayout) findViewById(R.id.text_editor_color_options_layout);

        // Only the size and rotation tab view switches panels: its panel and accent are shown and
        // the text and colour ones are hidden. Any other view changes nothing.
        if (v == sizeRotateTab) {
            colorOptionsLayout.setVisibility(View.GONE);
            textOptionsLayout.setVisibility(View.GONE);
            sizeRotateOptionsLayout.setVisibility(View.VISIBLE);
            colorTabAccent.setVisibility(View.GONE);
            textTabAccent.setVisibility(View.GONE);
            sizeRotateTabAccent.setVisibility(View.VISIBLE);
        }
    }
}

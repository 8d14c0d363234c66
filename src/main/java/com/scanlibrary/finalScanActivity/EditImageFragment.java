/*
 * The Edit tab of the post-scan editor: brightness, contrast and saturation sliders. Each move
 * tells the listener (the editor) the new value; letting go of a slider tells it the edit is done.
 * Brightness runs from -100 to 100, contrast from 1 to 3 and saturation from 0 to 3, starting at
 * 0, 1 and 1.
 */
package com.scanlibrary.finalScanActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import renvavel.scanlibrary.R;

public class EditImageFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private EditImageFragmentListener listener;

    SeekBar seekBarBrightness;
    SeekBar seekBarContrast;
    SeekBar seekBarSaturation;

    public EditImageFragment() {
        // Required empty public constructor
    }

    public void setListener(EditImageFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_image, container, false);
        seekBarBrightness = view.findViewById(R.id.seekbar_brightness);
        seekBarContrast = view.findViewById(R.id.seekbar_contrast);
        seekBarSaturation = view.findViewById(R.id.seekbar_saturation);

        // brightness -100..100, contrast 1.0..3.0 in tenths, saturation 0.0..3.0 in tenths
        seekBarBrightness.setMax(200);
        seekBarContrast.setMax(20);
        seekBarSaturation.setMax(30);
        resetControls();
        // not restored when the page is built again: by then the listener has taken the edits into its image
        seekBarBrightness.setSaveEnabled(false);
        seekBarContrast.setSaveEnabled(false);
        seekBarSaturation.setSaveEnabled(false);

        seekBarBrightness.setOnSeekBarChangeListener(this);
        seekBarContrast.setOnSeekBarChangeListener(this);
        seekBarSaturation.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener == null) {
            return;
        }
        if (seekBar.getId() == R.id.seekbar_brightness) {
            listener.onBrightnessChanged(progress - 100);
        } else if (seekBar.getId() == R.id.seekbar_contrast) {
            listener.onContrastChanged(.10f * (progress + 10));
        } else if (seekBar.getId() == R.id.seekbar_saturation) {
            listener.onSaturationChanged(.10f * progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onEditStarted();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onEditCompleted();
        }
    }

    /**
     * Puts the sliders back to their starting values, once they exist.
     */
    public void resetControls() {
        if (seekBarBrightness != null) {
            seekBarBrightness.setProgress(100);
            seekBarContrast.setProgress(0);
            seekBarSaturation.setProgress(10);
        }
    }

    public interface EditImageFragmentListener {
        void onBrightnessChanged(int brightness);

        void onSaturationChanged(float saturation);

        void onContrastChanged(float contrast);

        void onEditStarted();

        void onEditCompleted();
    }
}

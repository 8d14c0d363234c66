/*
 * A fragment holding a compression slider, with range 0 to 10, and a save button, and forwarding
 * slider events to a registered listener. The listener must be set before the view is created to
 * get the initial onCompressionChanged(0) call. After that, progress changes are forwarded as
 * onCompressionChanged, touch start as onCompressStarted and touch stop as onCompressCompleted.
 * The save button hands Utils.reducedSizeUri to Utils.keepAsResult, returns it to the host
 * activity under the "scannedResult" extra with RESULT_OK, and finishes that activity.
 */
package com.scanlibrary.finalScanActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import renvavel.scanlibrary.R;

import androidx.fragment.app.Fragment;

import com.scanlibrary.Utils;

public class CompressImageFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private CompressImageFragmentListener listener;

    SeekBar seekBarCompress;
    /**
     * Being static, this is shared by every instance and reachable without a fragment reference.
     * It is set in onCreateView and nulled in onDestroyView so it never keeps a destroyed view
     * alive.
     */
    public static TextView imageSizeTv ;

    Button saveReducedSizeImage ;

    public void setListener(CompressImageFragmentListener listener) {
        this.listener = listener;
    }

    public CompressImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.scan_activity_compress_image_fragment, container, false);
        imageSizeTv = view.findViewById(R.id.imageSizeTv);

        saveReducedSizeImage = view.findViewById(R.id.saveReducedSizeImage);
        saveReducedSizeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Utils.keepAsResult(getActivity(), Utils.reducedSizeUri);
                data.putExtra("scannedResult", Utils.reducedSizeUri);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

        seekBarCompress=view.findViewById(R.id.seekbar_compression);
        seekBarCompress.setMax(10);
        // This runs before the listener is attached, so it reaches no callback; the explicit call
        // below reports the starting level instead.
        seekBarCompress.setProgress(0);
        seekBarCompress.setOnSeekBarChangeListener(this);
        if (listener != null) {
            listener.onCompressionChanged(0);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageSizeTv = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the compression slider's changes are forwarded, whether they come from the user or
        // from code such as resetControls.
        if (listener != null && seekBar.getId() == R.id.seekbar_compression) {
            listener.onCompressionChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onCompressStarted();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onCompressCompleted();
        }
    }

    /**
     * Reset all the filters
     */
    public void resetControls() {
        // Requires onCreateView to have run, since seekBarCompress is assigned there. If progress
        // was not already 0, this fires onProgressChanged and so onCompressionChanged(0).
        seekBarCompress.setProgress(0);
    }

    public interface CompressImageFragmentListener {
        void onCompressionChanged(int i);
        void onCompressStarted();
        void onCompressCompleted();
    }
}

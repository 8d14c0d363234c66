/*
 * Lets the user pick which of the device's cameras the scanner opens; -1 (none chosen yet) starts
 * on the first rear camera. OK hands the chosen camera id to the listener.
 */
package barcodescanner;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.renvavel.docscanner.R;

public class CameraSelectorDialogFragment extends DialogFragment {

    public interface CameraSelectorDialogListener {
        void onCameraSelected(int cameraId);
    }

    /**
     * The camera to check first. -1 means none has been chosen yet.
     */
    private int mCameraId;
    /**
     * Set only by newInstance. A fragment recreated by the system starts with it null, and
     * onCreateDialog then looks for a listener in the parent fragment, then the activity.
     */
    private CameraSelectorDialogListener mListener;

    /**
     * The id goes into the arguments as well as the field, because arguments survive the fragment
     * being recreated and fields do not.
     */
    public static CameraSelectorDialogFragment newInstance(CameraSelectorDialogListener listener, int cameraId) {
        CameraSelectorDialogFragment fragment = new CameraSelectorDialogFragment();
        fragment.mListener = listener;
        fragment.mCameraId = cameraId;
        Bundle args = new Bundle();
        args.putInt("cameraId", cameraId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The argument wins over the field. The field is only the default when the key is
            // absent.
            mCameraId = getArguments().getInt("cameraId", mCameraId);
        }
        if (mListener == null) {
            if (getParentFragment() instanceof CameraSelectorDialogListener) {
                mListener = (CameraSelectorDialogListener) getParentFragment();
            } else if (getActivity() instanceof CameraSelectorDialogListener) {
                mListener = (CameraSelectorDialogListener) getActivity();
            }
        }
        int count = Camera.getNumberOfCameras();
        String[] names = new String[count];
        int checked = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            names[i] = getString(front ? R.string.front_facing : R.string.rear_facing);
            // A camera whose index equals the id is checked. With -1, the first camera that is not
            // front-facing is checked, and the checked == -1 guard stops later rear cameras from
            // replacing it. Example: cameras 0 front, 1 rear, 2 rear with id -1 give checked = 1.
            // Any other id with no matching index leaves nothing checked.
            if (i == mCameraId || (mCameraId == -1 && checked == -1 && !front)) {
                checked = i;
            }
        }
        // A one-element array lets the click lambda change the value. Tapping a row only records
        // it; the listener hears nothing until OK, and Cancel drops the choice. OK with nothing
        // checked passes -1.
        final int[] chosen = {checked};
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.select_camera)
                .setSingleChoiceItems(names, checked, (dialog, which) -> chosen[0] = which)
                .setPositiveButton(R.string.ok_button, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onCameraSelected(chosen[0]);
                    }
                })
                .setNegativeButton(R.string.cancel_button, null)
                .create();
    }
}

/*
 * Shows a bottom sheet that offers Google Drive sign-in and opens fully expanded. onCreate sets
 * the sheet theme, onCreateView inflates the layout and keeps its root, and onStart expands the
 * sheet through that root's parent. onViewCreated caches the host activity, reads a stored flag
 * from the "settingPref" preferences, then calls initView to wire the buttons. Every button
 * dismisses the sheet; the do-not-show button first writes true under the same key the flag is
 * read from.
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;

public class BackUpDataToGoogleDriveBottomSheet extends BottomSheetDialogFragment {

    /**
     * Root of the inflated layout, set in onCreateView; onStart needs it because the bottom sheet
     * container is its parent.
     */
    View mainLayout;
    Button cancelBtn;

    TextView shareNoteTv;

    Button sign_in_btn;
    Button cancel_btn;
    Button do_not_show_btn;

    /**
     * False when the key has never been written.
     */
    boolean doNotShowDialogAgain;

    Context context;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.SheetDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.backup_data_to_google_drive, container, false);
        return mainLayout;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog has attached the layout to its sheet container by
        // then; STATE_EXPANDED shows the whole sheet instead of only the peek height.
        BottomSheetBehavior.from((View) mainLayout.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If any step throws, such as getActivity() returning null, the error is printed and
        // initView is skipped, so no button gets a listener.
        try {
            context = getActivity();
            activity = getActivity();

            SharedPreferences yourSettingsPrefs = getActivity().getSharedPreferences(
                    "settingPref", Context.MODE_PRIVATE);
            doNotShowDialogAgain = yourSettingsPrefs.getBoolean("signInBottomDialogDoNotShow", false);

            initView(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {

        try {

            cancelBtn = view.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(v -> {
                // for dismiss bottom sheet
                dismiss();
            });

            sign_in_btn = view.findViewById(R.id.sign_in_btn);
            cancel_btn = view.findViewById(R.id.cancel_btn);
            do_not_show_btn = view.findViewById(R.id.do_not_show_btn);

            shareNoteTv = view.findViewById(R.id.shareNoteTv);
            shareNoteTv.setOnClickListener(v -> {

                Intent PSIntent = new Intent(getActivity(), CommonBaseActivity.class);
                PSIntent.putExtra("flowType", 2);
                startActivity(PSIntent);
                // Called right after startActivity so the slide animation applies to that
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                BackUpDataToGoogleDriveBottomSheet.this.dismiss();

            });

            sign_in_btn.setOnClickListener(v -> {
                ((MainActivity) getActivity()).signInGoogleDrive();
                BackUpDataToGoogleDriveBottomSheet.this.dismiss();
            });

            cancel_btn.setOnClickListener(v -> {
                BackUpDataToGoogleDriveBottomSheet.this.dismiss();
            });

            do_not_show_btn.setOnClickListener(v -> {

                SharedPreferences settings = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("signInBottomDialogDoNotShow", true);
                // apply() writes in the background; a later sheet reads true from this key in
                // onViewCreated.
                editor.apply();

                dismiss();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

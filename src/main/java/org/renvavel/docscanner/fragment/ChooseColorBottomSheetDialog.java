/*
 * Shows a bottom sheet where the user picks a pen size for a signature, with marker images that
 * show the current pen and color. The current choices are read from the static fields
 * SignatureDialogActivity.selectedPenIndex and selectedColorIndex when the view is set up. Each
 * marker group is an ordered set of ImageViews: choosing index n makes the n-th marker visible and
 * hides the rest. A size tap reports the index to the host SignatureDialogActivity and then moves
 * the pen marker, so the sheet and the host stay in step without reopening. Setup errors are
 * printed rather than thrown, which can leave later views unbound and without listeners.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.SignatureDialogActivity;

public class ChooseColorBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Root of the inflated layout, set in onCreateView and read in onStart to reach the bottom
     * sheet container.
     */
    View mainLayout;

    /**
     * Pen-size markers for indexes 1 to 8. updateSelectedPenValue leaves exactly one of them
     * visible for any index in that range.
     */
    ImageView selected1, selected2, selected3, selected4, selected5, selected6, selected7, selected8;

    /**
     * Color markers for indexes 1 to 12, driven by updateSelectedColorValue in the same
     * one-visible way.
     */
    ImageView colorSelected1, colorSelected2, colorSelected3, colorSelected4, colorSelected5, colorSelected6,
            colorSelected7, colorSelected8, colorSelected9, colorSelected10,
            colorSelected11, colorSelected12;

    /**
     * Tap targets for the pen sizes. A tap on sizeN selects pen index N, so N here matches the N
     * in selectedN.
     */
    ImageView size1, size2, size3, size4, size5, size6, size7, size8;

    Button done_btn;
    /**
     * Read from the "signInBottomDialogDoNotShow" key in "settingPref", the same key that
     * BackUpDataToGoogleDriveBottomSheet writes. False when the key is absent.
     */
    boolean doNotShowDialogAgain;

    Context context;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate, before the dialog is built, so the SheetDialog theme applies to it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.SheetDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.signature_bottom_sheet_color_pen_option, container, false);
        return mainLayout;

    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the layout sits inside the sheet container. Expanding that container shows
        // every size and color row at once instead of the peek height.
        BottomSheetBehavior.from((View) mainLayout.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Both fields hold the same host activity. The do-not-show and click paths use the
            // cached activity rather than calling getActivity() again.
            context = getActivity();
            activity = getActivity();

            SharedPreferences yourSettingsPrefs = getActivity().getSharedPreferences(
                    "settingPref", Context.MODE_PRIVATE);
            // A missing key yields false, so a fresh install reads false.
            doNotShowDialogAgain = yourSettingsPrefs.getBoolean("signInBottomDialogDoNotShow", false);

            // Runs last, so the preference read is finished before any view is bound. If an
            // earlier step throws, such as a null activity, initView never runs and no marker or
            // listener is set up.
            initView(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, so other code can move the color marker after the sheet is showing. It must be
     * called only after initView has bound the colorSelected fields; before that they are null and
     * the first setVisibility throws. Each case sets all twelve markers, so the result does not
     * depend on which marker was visible before. INVISIBLE rather than GONE keeps each hidden
     * marker's space, so the swatch rows do not shift when the selection moves.
     */
    public void updateSelectedColorValue(int selectedColorIndex) {

        switch (selectedColorIndex) {

            // Example: index 1 shows colorSelected1 and hides colorSelected2 to colorSelected12.
            case 1: {
                colorSelected1.setVisibility(View.VISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            case 2: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.VISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            // Example: index 3 shows colorSelected3 and hides markers 1, 2 and 4 to 12.
            case 3: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.VISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            case 4: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.VISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            case 5: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.VISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            case 6: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.VISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            case 7: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.VISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            case 8: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.VISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            case 9: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.VISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            case 10: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.VISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            case 11: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.VISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
            }
            break;

            // Index 12 is the highest handled; it shows only the last marker.
            case 12: {
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);
                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);
                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.VISIBLE);
            }
            break;

            // Any index outside 1 to 12, such as 0 or 13, changes no marker, so whatever was
            // visible stays visible.
            default:
                break;
        }
    }

    /**
     * The pen-marker counterpart of updateSelectedColorValue, over eight markers instead of
     * twelve. Each case writes all eight, so the outcome does not depend on earlier calls. Callers
     * pass either the stored index from SignatureDialogActivity or the literal index of the size
     * just tapped.
     */
    private void updateSelectedPenValue(int selectedPenIndex) {

        switch (selectedPenIndex) {

            // Example: index 1 shows selected1 and hides selected2 to selected8.
            case 1: {
                selected1.setVisibility(View.VISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);
            }
            break;

            case 2: {
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.VISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);
            }
            break;

            case 3: {
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.VISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);
            }
            break;

            case 4: {
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.VISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);
            }
            break;

            case 5: {
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.VISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);
            }
            break;

            case 6: {
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.VISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);
            }
            break;

            case 7: {
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.VISIBLE);
                selected8.setVisibility(View.INVISIBLE);
            }
            break;

            // Index 8 is the largest handled and matches the last size tap target.
            case 8: {
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.VISIBLE);
            }
            break;

            // An out-of-range index, such as 0 or 9, leaves the markers unchanged.
            default:
                break;
        }
    }

    private void initView(View view) {

        // All twenty marker fields must be bound before the two update calls below, because both
        // methods touch every marker in their group. If a findViewById result is null, the first
        // setVisibility on it throws and the rest of setup is skipped.
        try {
            // selected handling
            selected1 = view.findViewById(R.id.selected1);
            selected2 = view.findViewById(R.id.selected2);
            selected3 = view.findViewById(R.id.selected3);
            selected4 = view.findViewById(R.id.selected4);
            selected5 = view.findViewById(R.id.selected5);
            selected6 = view.findViewById(R.id.selected6);
            selected7 = view.findViewById(R.id.selected7);
            selected8 = view.findViewById(R.id.selected8);

            // Color markers are bound in order 1 to 12 so that colorSelectedN matches color index
            // N.
            colorSelected1 = view.findViewById(R.id.colorSelected1);
            colorSelected2 = view.findViewById(R.id.colorSelected2);
            colorSelected3 = view.findViewById(R.id.colorSelected3);
            colorSelected4 = view.findViewById(R.id.colorSelected4);
            colorSelected5 = view.findViewById(R.id.colorSelected5);
            colorSelected6 = view.findViewById(R.id.colorSelected6);
            colorSelected7 = view.findViewById(R.id.colorSelected7);
            colorSelected8 = view.findViewById(R.id.colorSelected8);
            colorSelected9 = view.findViewById(R.id.colorSelected9);
            colorSelected10 = view.findViewById(R.id.colorSelected10);
            colorSelected11 = view.findViewById(R.id.colorSelected11);
            colorSelected12 = view.findViewById(R.id.colorSelected12);

            // Mirrors the host's stored state into the sheet. For example, a stored pen index of 4
            // shows selected4 and a stored color index of 7 shows colorSelected7. An index outside
            // the handled range leaves that group as inflated.
            updateSelectedPenValue(SignatureDialogActivity.selectedPenIndex);
            updateSelectedColorValue(SignatureDialogActivity.selectedColorIndex);

            // Bound after the markers are synced, and their listeners are attached only after
            // this.
            size1 = view.findViewById(R.id.size1);
            size2 = view.findViewById(R.id.size2);
            size3 = view.findViewById(R.id.size3);
            size4 = view.findViewById(R.id.size4);
            size5 = view.findViewById(R.id.size5);
            size6 = view.findViewById(R.id.size6);
            size7 = view.findViewById(R.id.size7);
            size8 = view.findViewById(R.id.size8);

            // Each size listener does three things in order: it calls the host's matching size
            // method, passes the same index to setSelectedValue, then moves the marker here. The
            // host must be a SignatureDialogActivity. The listener runs after initView has
            // returned, so an exception thrown in it is not caught by this try block.
            size1.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeOneClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(1);
                updateSelectedPenValue(1);
            });

            // Same pattern as size one, with index 2.
            size2.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeTwoClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(2);
                updateSelectedPenValue(2);
            });

            size3.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeThreeClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(3);
                updateSelectedPenValue(3);
            });

            size4.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeFourClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(4);
                updateSelectedPenValue(4);
            });

            size5.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeFiveClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(5);
                updateSelectedPenValue(5);
            });

            size6.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeSixClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(6);
                updateSelectedPenValue(6);
            });

            size7.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeSevenClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(7);
                updateSelectedPenValue(7);
            });

            // Index 8 is the last pen size and the highest index updateSelectedPenValue handles.
            size8.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeEightClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(8);
                updateSelectedPenValue(8);
            });

            // Done only dismisses the sheet; each size tap has already reported its choice to the
            // host.
            done_btn = view.findViewById(R.id.done_btn);
            done_btn.setOnClickListener(v -> {
                // for dismiss bottom sheet
                dismiss();
            });

        } catch (Exception e) {
            // Printing the error lets the sheet stay open, but any view bound after the failing
            // step has no listener.
            e.printStackTrace();
        }

    }
}

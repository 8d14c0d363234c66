/*
 * Shows the user's saved signature images as a bottom sheet list and passes the chosen one on, or
 * opens OptionSignatureBottomSheet when none exist yet. The list is read from the
 * PdfConverter/Signatures folder in the app's private files directory into signatureList, which
 * SignatureAdapter shares and which is refilled in place after each delete. Row actions come back
 * through the DeleteFolderListener methods: deleteFolder removes a file after confirmation,
 * renameFolder opens SignatureDialogActivity with the page image and chosen signature, and
 * moveFolder starts ScanActivity. directSignature, fromActivity and mainImagePath are passed
 * unchanged to the next screen and are saved in the instance state bundle so a recreated sheet
 * keeps them.
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.scanlibrary.ScanActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.SignatureDialogActivity;
import org.renvavel.docscanner.adapter.SignatureAdapter;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.helper.RecyclerTouchListener;
import org.renvavel.docscanner.listener.DeleteFolderListener;

import signature.fragments.OptionSignatureBottomSheet;

/**
 * Implements DeleteFolderListener so SignatureAdapter, which receives this instance, can report
 * row actions back here.
 */
public class SignatureBottomSheetFragment extends BottomSheetDialogFragment implements DeleteFolderListener {
    Context context;
    View mainLayout;
    Button cancelBtn, cancelTv, addNewTv;
    RecyclerView signatureListRecylerView;
    SignatureAdapter signatureAdapter;
    /**
     * The same list object is handed to SignatureAdapter. A reload clears and refills it rather
     * than replacing it, so the adapter sees the new rows after notifyDataSetChanged.
     */
    public ArrayList<File> signatureList = new ArrayList();
    CreatePdfAndPreview createPdfAndPreview;
    CreateZipFile createZipFile;
    /**
     * directSignature, fromActivity and mainImagePath are forwarded as they are to
     * OptionSignatureBottomSheet; mainImagePath also becomes the "path" extra for
     * SignatureDialogActivity.
     */
    boolean directSignature = false;
    Activity activity;
    String mainImagePath,fromActivity;

    /**
     * Used when the framework recreates the fragment; the three values are then restored from the
     * bundle in onCreate.
     */
    public SignatureBottomSheetFragment(){

    }

    public SignatureBottomSheetFragment(boolean directSignature){
        this.directSignature = directSignature;
    }

    public SignatureBottomSheetFragment(boolean directSignature, String fromActivity, String mainImagePath){
        this.directSignature = directSignature;
        this.fromActivity = fromActivity;
        this.mainImagePath = mainImagePath;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from signatureList as it stands; the folder is only rescanned in
        // getAllImagesFromSignaturefolder.
        signatureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built, to take effect on the sheet.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
        // a sheet made again by the system, as after a rotation, gets back what it was made with
        if (savedInstanceState != null) {
            directSignature = savedInstanceState.getBoolean("directSignature");
            fromActivity = savedInstanceState.getString("fromActivity");
            mainImagePath = savedInstanceState.getString("mainImagePath");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("directSignature", directSignature);
        outState.putString("fromActivity", fromActivity);
        outState.putString("mainImagePath", mainImagePath);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.select_signature_layout, container, false);
        return mainLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The inflated layout's parent is the bottom sheet container. Forcing STATE_EXPANDED opens
        // the sheet at full height instead of its collapsed peek height.
        BottomSheetBehavior.from((View) mainLayout.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            view.setBackgroundColor(Color.TRANSPARENT);
            context = getActivity();
            activity = getActivity();
            createZipFile = new CreateZipFile(context, activity);
            createPdfAndPreview = new CreatePdfAndPreview(context, activity);
            // The list is filled before initView so the adapter is created over rows that are
            // already loaded.
            getAllImagesFromSignaturefolder();
            initView(view);
            // With no saved signature there is nothing to pick, so the user is sent straight to
            // OptionSignatureBottomSheet with the same three values and this sheet closes.
            if (signatureList.size() == 0) {
                try {
                    OptionSignatureBottomSheet optionSignatureBottomSheet = new OptionSignatureBottomSheet();
                    optionSignatureBottomSheet.newInstance(directSignature, fromActivity, mainImagePath);
                    optionSignatureBottomSheet.show(getActivity().getSupportFragmentManager(), optionSignatureBottomSheet.getTag());
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAllImagesFromSignaturefolder() {
        signatureList.clear();
        // File(parent, child) resolves the child under the parent, so the leading slash still
        // yields a folder inside getFilesDir().
        displayDirectoryContents(new File(getActivity().getFilesDir().getPath(), "/PdfConverter/Signatures"));
    }

    /**
     * Adds only the plain files directly in dir and does not descend into subfolders. Files are
     * ordered by Arrays.sort on their pathnames, so "a.png" comes before "b.png". A null listFiles
     * result, for a missing folder or a read error, leaves the list unchanged. An IOException from
     * getCanonicalPath ends the loop, and files added before it stay in the list.
     */
    public void displayDirectoryContents(File dir) {
        try {
            File[] files = dir.listFiles();
            if (files != null) {
                if (files != null && files.length > 0)   //sort
                    Arrays.sort(files);

                for (File file : files) {
                    if (file.isDirectory()) {
                        System.out.println("directory:" + file.getCanonicalPath());
                    } else {
                        signatureList.add(file);
                        System.out.println("     file:" + file.getCanonicalPath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(view2 -> {
            dismiss();
        });

        cancelTv = view.findViewById(R.id.btnCancel);
        cancelTv.setOnClickListener(view2 -> {
            dismiss();
        });

        addNewTv = view.findViewById(R.id.btnAddNew);
        // Add New follows the same hand-off as an empty folder: it opens the option sheet with the
        // same values, then dismisses this sheet.
        addNewTv.setOnClickListener(view1 -> {
            try {
                OptionSignatureBottomSheet optionSignatureBottomSheet = new OptionSignatureBottomSheet();
                optionSignatureBottomSheet.newInstance(directSignature, fromActivity, mainImagePath);
                optionSignatureBottomSheet.show(getActivity().getSupportFragmentManager(), optionSignatureBottomSheet.getTag());
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        signatureAdapter = new SignatureAdapter(getActivity(), signatureList, this);
        signatureListRecylerView = view.findViewById(R.id.signature_list_recylerView);
        signatureListRecylerView.setHasFixedSize(true);
        signatureListRecylerView.setAdapter(signatureAdapter);
        signatureListRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        signatureListRecylerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), signatureListRecylerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void createFolder() {

    }

    @Override
    public void openFolder(int adapterPosition) {

    }

    @Override
    public void printPdf(String getIdPositionAndTAG) {

    }

    @Override
    public void savePdfToPhone(String getIdPositionAndTAG) {

    }

    @Override
    public void shareFolder(String getIdPositionAndTAG) {

    }

    @Override
    public void deleteFolder(String getIdPositionAndTAG) {
        // The argument is used as the signature file's path. cancelable(false) makes the user
        // choose OK or Cancel explicitly.
        MaterialDialog mDialog = new MaterialDialog.Builder(context)
                .title(getActivity().getResources().getString(R.string.alert))
                .content(getActivity().getResources().getString(R.string.delete_this_sign))
                .positiveText(R.string.OK)
                .negativeText(R.string.CANCEL)
                .cancelable(false)
                .iconRes(R.drawable.ic_dialog_alert)
                .positiveColorRes(R.color.rose)

                .onPositive((dialog, which) -> {
                    File filePath = new File(getIdPositionAndTAG);
                    // If the file is already gone, no toast is shown, but the list is still
                    // rescanned so the stale row disappears.
                    if (filePath.exists()) {
                        if (filePath.delete()) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sign_deleted), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error_please_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }
                    getAllImagesFromSignaturefolder();
                    signatureAdapter.notifyDataSetChanged();
                    dialog.cancel();

                })
                .onNegative((dialog, which) -> dialog.cancel()).show();
    }


    @Override
    public void renameFolder(String signaturePath) {
        try {
            // Only an empty-string mainImagePath stops here with a toast. Any other value is sent
            // on with the chosen signature path, and the sheet closes right after starting the
            // activity.
            if (mainImagePath != null && mainImagePath.equals("")) {
                Toast.makeText(activity, getString(R.string.please_select_file_to_place_signature_first), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), SignatureDialogActivity.class);
                intent.putExtra("path", mainImagePath);
                intent.putExtra("selectedSignature", signaturePath);
                startActivityForResult(intent, 6022);
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, getString(R.string.please_select_file_to_place_signature_first), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void moveFolder(String getIdPositionAndTAG) {
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        intent.putExtra("selectContent", getIdPositionAndTAG);
        // This starts through the host activity, so the result for request code 2023 goes to the
        // activity's onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 2023);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result redraws the list whatever the request code; the folder is not rescanned
        // here.
        if (resultCode == Activity.RESULT_OK) {
            try {
                signatureAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

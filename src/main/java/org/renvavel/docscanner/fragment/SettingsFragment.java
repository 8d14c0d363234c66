/*
 * Shows and edits scan and PDF settings kept in the private "settingPref" SharedPreferences file,
 * and switches Google Drive backup on or off through Google Sign-In. onViewCreated opens the
 * preferences and calls initLayout, which binds the views, routes most taps to this fragment's
 * onClick and fills labels and selection indexes from stored values. onClick opens either a
 * single-choice MaterialDialog or a small text-entry Dialog for the tapped setting. Each dialog
 * writes the chosen value back under the same key, updates its label and, for some settings, a
 * static field on Common or MainActivity. Drive sign-in starts with startActivityForResult and
 * comes back through onActivityResult to handleSignInResult, which stores the account email and
 * sets MainActivity.mDriveServiceHelper; signing out clears both.
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gdriverest.DriveServiceHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.bratabex.inappbilling.view.activity.HomeActivity;
import com.scanlibrary.common.BaseFragment;
import com.scanlibrary.common.Constants;
import com.scanlibrary.utils.Common;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.MyGDriveService;
import org.renvavel.docscanner.R;

import timber.log.Timber;

public class SettingsFragment extends BaseFragment {
    /**
     * Shows the stored "email" value. It is written by Drive sign-in success, cleared on Drive
     * sign-out and set from addEmailId, and all three use the same preference key.
     */
    public TextView myEmailTv;
    /**
     * Cached copies of "pdfPassword" and "pdfFooterText". They are filled in initLayout only when
     * the key exists, and again after each save. When non-null they override the label text that
     * the edit dialogs would otherwise prefill.
     */
    String password, footerText;
    /**
     * These indexes mirror the stored ints and are passed as the preselected position to each
     * single-choice dialog. selectedPdfFormat starts at 1 because position 1 is A4 in
     * showPdfSizeList and initLayout reads "pdf_format" with a default of 1.
     */
    public int selectedPdfFormat = 1;
    public int selectedPdfQuality = 0;
    public int selectedAutoFilterType = 0;
    public int imageResolution = 0;
    public int selectedDefaultColor = 0;
    private TextView passcodeTv, feedbackTv,pdfPageSize,scanTypeValueTv, defaultSizeTv;
    public TextView pdfQualityValueTv, imageResolutionValueTv, defaultColorValueTv, pdfFormatTv, pdfPasswordTv,pdfFotterTv ;
    /**
     * Assigned in onViewCreated before initLayout runs. initLayout reads it directly, and the two
     * toggle listeners use it later to read the current flag.
     */
    SharedPreferences sharedpreferences;
    Button signOutBtn;
    /**
     * Rebuilt on every sign-in and sign-out attempt by buildGoogleSignInClient, so it always
     * reflects the options set there.
     */
    public GoogleSignInClient mGoogleSignInClient;
    private TextView defaultColorTv,pdfFotterLabelTv,scanTypeLabel,pdfQualityLabel;
    private ToggleButton passcodeToggleBtn,showpdfPageNoToggleBtn,pdfPasscodeToggleBtn;
    /**
     * Passed to startActivityForResult in signInGoogleDrive and matched in onActivityResult; the
     * two must stay equal for the sign-in result to be handled.
     */
    private static final int REQUEST_CODE_SIGN_IN = 134;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching to the container; the fragment attaches it. All wiring happens
     * later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must come before initLayout, which dereferences sharedpreferences while restoring
        // values and would otherwise throw inside its try block.
        sharedpreferences = getActivity().getSharedPreferences("settingPref",
                getActivity().MODE_PRIVATE);
        initLayout(view);
        // Called after the views are bound, so the keyboard is hidden as the screen opens.
        hideKeyboard();
    }

    /**
     * Serves as the single handler for signOutBtn and toggles Drive backup. With no signed-in
     * account it clears the helper and launches sign-in. Otherwise it signs out, stops
     * MyGDriveService, clears the stored and shown email and resets the button label. Any
     * exception is printed and swallowed, so a failure leaves whatever state was reached.
     */
    private void signOutGoogleDrive() {
        try {
            // GoogleSignIn.getLastSignedInAccount returns null when no account is signed in. In
            // that case the button acts as a sign-in button, and the old helper is dropped before
            // the sign-in screen opens.
            if (GoogleSignIn.getLastSignedInAccount(getActivity()) == null) {
                MainActivity.GoogleDriveLogoutStatus = true;
                MainActivity.mDriveServiceHelper = null;
                signInGoogleDrive();
            }else {
                mGoogleSignInClient = buildGoogleSignInClient();
                // signOut returns a Task that is not awaited, so the local state below is cleared
                // at once, whether or not the remote sign-out later succeeds.
                mGoogleSignInClient.signOut();
                MainActivity.mDriveServiceHelper = null;
                getActivity().stopService(new Intent(getActivity(), MyGDriveService.class));
                MainActivity.GoogleDriveLogoutStatus = true;
                showToast(getString(R.string.sign_out_drive_toast));

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                        getActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The email is written as an empty string instead of being removed. The key
                // therefore stays present, and initLayout's contains("email") check still passes
                // and shows empty text.
                editor.putString("email", "");
                editor.apply();
                myEmailTv.setText("");
                // The label flips back to the backup prompt, matching what initLayout chooses when
                // no account is signed in.
                signOutBtn.setText(R.string.backup_data_to_google_drive);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the sign-in result Intent as an asynchronous Task, so both listeners run later,
     * when the Task completes. On success the logout flag is cleared, the email is persisted and
     * shown, a DriveServiceHelper is built for the account and the button switches to the
     * stop-backup label. On failure the error is only logged and the button is reset to the backup
     * prompt.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        // This runs after the Task completes, which may be after the fragment has
                        // detached. Any exception in this block is printed and swallowed, leaving
                        // the remaining steps undone.
                        try {
                            MainActivity.GoogleDriveLogoutStatus = false;
                            Log.d(TAG, "Signed in as " + googleSignInAccount.getEmail());

                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                                    getActivity().MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The same "email" key is used by addEmailId, so a signed-in account
                            // replaces any manually entered address.
                            editor.putString("email", googleSignInAccount.getEmail().toString());
                            editor.apply();
                            myEmailTv.setText(googleSignInAccount.getEmail().toString());

                            // Use the authenticated account to sign in to the Drive service.
                            MainActivity.mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(getActivity(), googleSignInAccount, getString(R.string.google_drive_folder_name)));
                            Log.d(TAG, "handleSignInResult: " + MainActivity.mDriveServiceHelper);
                            signOutBtn.setText(getString(R.string.stop_drive_backup));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Timber.e("Unable to sign in." + e);
                        // On failure only the label is reset; the stored email, the logout flag
                        // and the helper are left unchanged.
                        signOutBtn.setText(R.string.backup_data_to_google_drive);
                    }
                });

    }


    /**
     * Only REQUEST_CODE_SIGN_IN is handled. A cancelled result or null data is ignored, so the
     * button keeps whatever label it had before sign-in started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        handleSignInResult(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * Builds a fresh client and launches its sign-in screen. The outcome arrives in
     * onActivityResult under REQUEST_CODE_SIGN_IN and is then passed to handleSignInResult.
     */
    public void signInGoogleDrive() {
        mGoogleSignInClient = buildGoogleSignInClient();
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Requests default sign-in plus the Drive.SCOPE_FILE scope and the account email. The email is
     * what handleSignInResult stores and displays. Each call builds a new client from identical
     * options.
     */
    private GoogleSignInClient buildGoogleSignInClient() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestEmail()
                        .build();
        return GoogleSignIn.getClient(getActivity(), signInOptions);
    }


    /**
     * Binds the sign button first, outside the try block, so it is wired even if a later lookup
     * fails. Everything after it runs in one try block, so an exception at any step skips all
     * later bindings and restores. Restores run only for keys that exist; otherwise the layout's
     * own text and the fields' initial values remain.
     */
    private void initLayout(View view) {
        signOutBtn = view.findViewById(R.id.signOutBtn);
        signOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOutGoogleDrive();
            }
        });

        // The label depends only on the current Google sign-in state, not on whether an email is
        // stored. A manually entered email therefore does not change it.
        if (GoogleSignIn.getLastSignedInAccount(getActivity())==null){
            signOutBtn.setText(R.string.backup_data_to_google_drive);
        } else {
            signOutBtn.setText(getString(R.string.stop_drive_backup));
        }
        try {
            pdfFotterLabelTv = view.findViewById(R.id.pdfFotterLabelTv);
            pdfFotterLabelTv.setOnClickListener(this);
            pdfFotterTv = view.findViewById(R.id.pdfFotterTv);
            pdfFotterTv.setOnClickListener(this);
            imageResolutionValueTv = view.findViewById(R.id.imageResolutionValueTv);
            imageResolutionValueTv.setOnClickListener(this);
            pdfPasswordTv = view.findViewById(R.id.pdfPasswordTv);
            pdfPasswordTv.setOnClickListener(this);
            pdfQualityValueTv = view.findViewById(R.id.pdfQualityValueTv);
            pdfQualityValueTv.setOnClickListener(this);
            scanTypeLabel = view.findViewById(R.id.scanTypeLabel);
            scanTypeLabel.setOnClickListener(this);
            scanTypeValueTv = view.findViewById(R.id.scanTypeValueTv);
            scanTypeValueTv.setOnClickListener(this);
            pdfFormatTv = view.findViewById(R.id.pdfFormatTv);
            pdfFormatTv.setOnClickListener(this);
            defaultColorValueTv = view.findViewById(R.id.defaultColorValueTv);
            defaultColorValueTv.setOnClickListener(this);
            pdfPageSize = view.findViewById(R.id.pdfPageSize);
            pdfPageSize.setOnClickListener(this);
            defaultColorTv = view.findViewById(R.id.defaultColorTv);
            defaultColorTv.setOnClickListener(this);
            showpdfPageNoToggleBtn = view.findViewById(R.id.showpdfPageNoToggleBtn);
            // The stored flag, not the button's own checked state, decides the new value. A false
            // or missing flag becomes true and a true one becomes false. setChecked then brings
            // the button in line with what is written.
            showpdfPageNoToggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing key reads as false here, so the first tap on a fresh install turns
                    // page numbers on.
                    if (!sharedpreferences.getBoolean("showPdfPageNo", false)) {
                        showpdfPageNoToggleBtn.setTextOff("ON");
                        showpdfPageNoToggleBtn.setChecked(true);
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                                getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("showPdfPageNo", true);
                        editor.apply();
                    } else {
                        showpdfPageNoToggleBtn.setTextOff("OFF");
                        showpdfPageNoToggleBtn.setChecked(false);
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                                getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("showPdfPageNo", false);
                        editor.apply();

                    }
                }
            });
            pdfPasscodeToggleBtn = view.findViewById(R.id.pdfPasscodeToggleBtn);
            // Uses the same stored-flag toggle pattern as the page-number button, under the
            // "pdfEncryption" key.
            pdfPasscodeToggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!sharedpreferences.getBoolean("pdfEncryption", false)) {
                        pdfPasscodeToggleBtn.setTextOff("ON");
                        pdfPasscodeToggleBtn.setChecked(true);
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                                getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("pdfEncryption", true);
                        editor.apply();
                    } else {
                        pdfPasscodeToggleBtn.setTextOff("OFF");
                        pdfPasscodeToggleBtn.setChecked(false);
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                                getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("pdfEncryption", false);
                        editor.apply();

                    }
                }
            });
            myEmailTv = view.findViewById(R.id.myEmailTv);
            // The email label opens addEmailId through onClick. The passcode toggle below is only
            // bound, with no listener of its own; its row opens a separate screen instead.
            myEmailTv.setOnClickListener(this);
            passcodeTv = view.findViewById(R.id.passcodeTv);
            passcodeToggleBtn = view.findViewById(R.id.passcodeToggleBtn);
            passcodeTv.setOnClickListener(this);
            feedbackTv = view.findViewById(R.id.feedbackTv);
            feedbackTv.setOnClickListener(this);


            // Every restore below is guarded by contains, so a key that was never written leaves
            // the label showing its layout text.
            if (sharedpreferences.contains("email")) {
                myEmailTv.setText(sharedpreferences.getString("email", ""));
            }
            // The toggle shows the stored value. Because contains was checked first, the default
            // false is used only if the key holds no boolean.
            if (sharedpreferences.contains("showPdfPageNo")) {
                if (sharedpreferences.getBoolean("showPdfPageNo", false)){
                    showpdfPageNoToggleBtn.setTextOff("ON");
                    showpdfPageNoToggleBtn.setChecked(true);
                }else {
                    showpdfPageNoToggleBtn.setTextOff("OFF");
                    showpdfPageNoToggleBtn.setChecked(false);
                }

            }
            if (sharedpreferences.contains("pdfEncryption")) {
                if (sharedpreferences.getBoolean("pdfEncryption", false)){
                    pdfPasscodeToggleBtn.setTextOff("ON");
                    pdfPasscodeToggleBtn.setChecked(true);
                }else {
                    pdfPasscodeToggleBtn.setTextOff("OFF");
                    pdfPasscodeToggleBtn.setChecked(false);
                }

            }
            // Only the presence of "passcode" is checked, not its value, so any stored passcode
            // shows the toggle as on.
            if (sharedpreferences.contains("passcode")) {
                passcodeToggleBtn.setTextOff("ON");
                passcodeToggleBtn.setChecked(true);
            }
            // Uses the same mapping as setUpPdfQuality: 0 is Medium, 1 is High and 2 is Low. For
            // example, a stored 1 sets selectedPdfQuality to 1 and shows "High". A value outside
            // 0..2 changes neither the label nor the index.
            if (sharedpreferences.contains("pdf_quality")) {
                if (sharedpreferences.getInt("pdf_quality", 0) == 0) {
                    selectedPdfQuality = 0;
                    pdfQualityValueTv.setText("Medium");
                } else if (sharedpreferences.getInt("pdf_quality", 0) == 1) {
                    selectedPdfQuality = 1;
                    pdfQualityValueTv.setText("High");
                }else if (sharedpreferences.getInt("pdf_quality", 0) == 2) {
                    selectedPdfQuality = 2;
                    pdfQualityValueTv.setText("Low");
                }

            }  if (sharedpreferences.contains("pdf_auto_scan_type")) {
                // Maps 0 to Original, 1 to Magic, 2 to Grey and 3 to B & W, as in
                // setUpAutoFilterType. Restoring here updates only the label and the index, not
                // Common.scanAutoFilter.
                if (sharedpreferences.getInt("pdf_auto_scan_type", 0) == 0) {
                    selectedAutoFilterType = 0;
                    scanTypeValueTv.setText("Original");
                } else if (sharedpreferences.getInt("pdf_auto_scan_type", 0) == 1) {
                    selectedAutoFilterType = 1;
                    scanTypeValueTv.setText("Magic");
                }else if (sharedpreferences.getInt("pdf_auto_scan_type", 0) == 2) {
                    selectedAutoFilterType = 2;
                    scanTypeValueTv.setText("Grey");
                }
                else if (sharedpreferences.getInt("pdf_auto_scan_type", 0) == 3) {
                    selectedAutoFilterType = 3;
                    scanTypeValueTv.setText("B & W");
                }

            }  if (sharedpreferences.contains("pdf_format")) {
                // Positions follow showPdfSizeList, where 0 is A3 and 1 is A4. For example, a
                // stored 3 selects index 3 and shows "Legal". MainActivity.pdfFormat is not set
                // while restoring.
                if (sharedpreferences.getInt("pdf_format", 1) == 1) {
                    selectedPdfFormat = 1;
                    pdfFormatTv.setText("A4");
                } else if (sharedpreferences.getInt("pdf_format", 1) == 0) {
                    selectedPdfFormat = 0;
                    pdfFormatTv.setText("A3");
                }else if (sharedpreferences.getInt("pdf_format", 1) == 2) {
                    selectedPdfFormat = 2;
                    pdfFormatTv.setText("A5");
                }else if (sharedpreferences.getInt("pdf_format", 1) == 3) {
                    selectedPdfFormat = 3;
                    pdfFormatTv.setText("Legal");
                }else if (sharedpreferences.getInt("pdf_format", 1) == 4) {
                    selectedPdfFormat = 4;
                    pdfFormatTv.setText("Bossiness Card");
                }else if (sharedpreferences.getInt("pdf_format", 1) == 5) {
                    selectedPdfFormat = 5;
                    pdfFormatTv.setText("Post Card");
                }else if (sharedpreferences.getInt("pdf_format", 1) == 6) {
                    selectedPdfFormat = 6;
                    pdfFormatTv.setText("Letter");
                }

            } if (sharedpreferences.contains("image_resolution")) {
                // Uses the same index-to-label table as setUpImageResolution, from 0 (Original) to
                // 8. For example, a stored 2 sets imageResolution to 2 and shows "1080 * 1920".
                if (sharedpreferences.getInt("image_resolution", 0) == 0) {
                    imageResolution = 0;
                    imageResolutionValueTv.setText("Original");
                    imageResolution = 0;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 1) {
                    imageResolution = 1;
                    imageResolutionValueTv.setText("768 * 1280");
                    imageResolution = 1;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 2) {
                    imageResolution = 2;
                    imageResolutionValueTv.setText("1080 * 1920");
                    imageResolution = 2;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 3) {
                    imageResolution = 3;
                    imageResolutionValueTv.setText("1440 * 2560");
                    imageResolution = 3;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 4) {
                    imageResolution = 4;
                    imageResolutionValueTv.setText("1748 * 2480");
                    imageResolution = 4;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 5) {
                    imageResolution = 5;
                    imageResolutionValueTv.setText("2250 * 3000");
                    imageResolution = 5;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 6) {
                    imageResolution = 6;
                    imageResolutionValueTv.setText("2250 * 3900");
                    imageResolution = 6;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 7) {
                    imageResolution = 7;
                    imageResolutionValueTv.setText("2480 * 3508");
                    imageResolution = 7;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 8) {
                    imageResolution = 8;
                    imageResolutionValueTv.setText("3508 * 4960");
                    imageResolution = 8;
                }
            }

            if (sharedpreferences.contains("default_color")) {
                // Maps 0 to 4 onto the same labels as showDefaultSizeList, from Auto through Black
                // and White.
                if (sharedpreferences.getInt("default_color", 0) == 0) {
                    selectedDefaultColor = 0;
                    defaultColorValueTv.setText("Auto");
                } else if (sharedpreferences.getInt("default_color", 0) == 1) {
                    selectedDefaultColor = 1;
                    defaultColorValueTv.setText("Original");
                }else if (sharedpreferences.getInt("default_color", 0) == 2) {
                    selectedDefaultColor = 2;
                    defaultColorValueTv.setText("Magic Color");
                }else if (sharedpreferences.getInt("default_color", 0) == 3) {
                    selectedDefaultColor = 3;
                    defaultColorValueTv.setText("Grey");
                }else if (sharedpreferences.getInt("default_color", 0) == 4) {
                    selectedDefaultColor = 4;
                    defaultColorValueTv.setText("Black and White");
                }

            }
            // The stored password is shown in the label and cached in password, so
            // setUpPdfPassword prefills its field from it.
            if (sharedpreferences.contains("pdfPassword")) {
                password = sharedpreferences.getString("pdfPassword", "");
                if (password != null) {
                    pdfPasswordTv.setText(password);
                } else {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                            getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pdfPassword", "123456");
                    editor.apply();
                    pdfPasswordTv.setText("123456");
                }

            }
            if (sharedpreferences.contains("pdfFooterText")) {
                // The footer text is cached in footerText, so setUpPdfFooter prefills its field
                // from it.
                footerText = sharedpreferences.getString("pdfFooterText", "Created By: " + getResources().getString(R.string.app_name) + " (A-One Scanner)");
                if (footerText != null) {
                    pdfFotterTv.setText(footerText);
                } else {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                            getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pdfFooterText", footerText);
                    editor.apply();
                    pdfFotterTv.setText(footerText);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If the view accepts focus, the host window's soft input mode is set to always visible so the
     * keyboard appears for that field. Both the password and email dialogs call this after
     * rejecting input.
     */
    public void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Every menu item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupActionbar() {
        // The superclass setup runs first, and the lines below then adjust the shared action bar
        // for this screen.
        super.setupActionbar();
        //show the action bar on this page fragment
        getBaseActivity().getmActionBar().show();

        //set the screen title of this page fragment
        getBaseActivity().getmActionBar().setTitle(getResources().getString(R.string.action_settings));

        //show the back button
        getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * findItem returns null when the menu lacks an item, so each item is checked before it is
     * hidden.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        //hide unwanted menu item here
        if(menu.findItem(R.id.send) != null)	menu.findItem(R.id.send).setVisible(false);
        if(menu.findItem(R.id.reset) != null)	menu.findItem(R.id.reset).setVisible(false);
    }

    /**
     * Dispatches by comparing the tapped view with the bound fields. The two footer checks are
     * separate if statements, and the chain starting at passcodeTv picks at most one more branch.
     * Each branch first reports an event through the host cast to CommonBaseActivity. Any
     * exception, including a failed cast, is printed and swallowed.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.equals(pdfFotterTv)) {
                // Footer editing is allowed when MainActivity.packageName equals the running
                // package, or when Constants.SHOW_ADS is false. In every other case the tap opens
                // the upgrade screen instead.
                if (MainActivity.packageName.equals(getActivity().getPackageName())) {
                    ((CommonBaseActivity) getActivity()).onEventCapture("pdfFooter SettFrag");
                    setUpPdfFooter(pdfFotterTv.getText().toString());
                } else {
                    if (!Constants.SHOW_ADS) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("pdfFooter SettFrag");
                        setUpPdfFooter(pdfFotterTv.getText().toString());
                    } else {
                        goToUpgradeHomePage();
                    }
                }
            }
            // The footer label and its value share one behaviour. Both prefill the dialog from
            // pdfFotterTv, although setUpPdfFooter then prefers the cached footerText.
            if (view.equals(pdfFotterLabelTv)) {
                if (MainActivity.packageName.equals(getActivity().getPackageName())) {
                    ((CommonBaseActivity) getActivity()).onEventCapture("pdfFooter SettFrag");
                    setUpPdfFooter(pdfFotterTv.getText().toString());
                } else {
                    if (!Constants.SHOW_ADS) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("pdfFooter SettFrag");
                        setUpPdfFooter(pdfFotterTv.getText().toString());
                    } else {
                        goToUpgradeHomePage();
                    }
                }
            }
            if (view.equals(passcodeTv)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("passcodeTv SettFrag");
                        // The flowType extra tells CommonBaseActivity which screen to show. The
                        // passcode row sends 4 and the feedback row sends 1.
                        Intent intentWebView = new Intent(getActivity(), CommonBaseActivity.class);
                        intentWebView.putExtra("flowType", 4);
                        startActivity(intentWebView);
                    }
                    else if (view.equals(imageResolutionValueTv)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("imageResolutionValueTv SettFrag");
                        setUpImageResolution();
                    }
                    else if (view.equals(pdfPasswordTv)) {
                        // The password dialog uses the same package and SHOW_ADS check as the
                        // footer dialog.
                        if (MainActivity.packageName.equals(getActivity().getPackageName())) {
                            ((CommonBaseActivity) getActivity()).onEventCapture("pdfPasswordTv SettFrag");
                            setUpPdfPassword(pdfPasswordTv.getText().toString());
                        } else {
                            if (!Constants.SHOW_ADS) {
                                ((CommonBaseActivity) getActivity()).onEventCapture("pdfFooter SettFrag");
                                setUpPdfPassword(pdfPasswordTv.getText().toString());
                            } else {
                                goToUpgradeHomePage();
                            }
                        }
                    }
                    else if (view.equals(pdfQualityValueTv)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("pdfQualityValueTv SettFrag");
                        setUpPdfQuality();
                    }
                    else if (view.equals(scanTypeLabel)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("scanTypeLabel SettFrag");
                        setUpAutoFilterType();
                    }
                    else if (view.equals(scanTypeValueTv)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("scanTypeValueTv SettFrag");
                        setUpAutoFilterType();
                    }
                    else if (view.equals(myEmailTv)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("myEmailTv SettFrag");
                        addEmailId();
                    }
                    else if (view.equals(pdfFormatTv)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("pdfFormatTv SettFrag");
                        // pdfFormatTv and pdfPageSize both open the same size list, just as the
                        // two default-colour views both open showDefaultSizeList.
                        showPdfSizeList();
                    }
                    else if (view.equals(defaultColorValueTv)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("defaultColorValueTv SettFrag");
                        showDefaultSizeList();
                    }
                    else if (view.equals(pdfPageSize)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("pdfPageSize SettFrag");
                        showPdfSizeList();
                    }
                    else if (view.equals(defaultColorTv)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("defaultColorTv SettFrag");
                        showDefaultSizeList();
                    }
                    else if (view.equals(feedbackTv)) {
                        ((CommonBaseActivity) getActivity()).onEventCapture("feedbackTv SettFrag");
                        Intent intentWebView = new Intent(getActivity(), CommonBaseActivity.class);
                        intentWebView.putExtra("flowType", 1);
                        startActivity(intentWebView);
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that, if HomeActivity is already in the task, the activities
     * above it are closed and that instance is brought forward instead of a new one being stacked.
     */
    private void goToUpgradeHomePage() {
        Intent upgradeIntent = new Intent(getActivity(), HomeActivity.class);
        upgradeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upgradeIntent);
    }

    /**
     * Shows a custom-layout dialog. Its positive button goes to the upgrade screen, and its
     * negative button cancels the dialog.
     */
    private void showUpgradeDialog() {
        new MaterialDialog.Builder(getActivity())
                .customView(R.layout.upgrade_to_premium_dialog, true)
                .positiveColorRes(R.color.green)
                .positiveText("Click Here to Upgrade")
                .negativeText("MayBe Later")
                .negativeColorRes(R.color.red_text)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
                            goToUpgradeHomePage();
                        } catch (ActivityNotFoundException e) {
                            goToUpgradeHomePage();
                        }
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

    /**
     * Opens a single-choice list preselected at imageResolution. The callback receives the chosen
     * position as which, updates the index and label, and stores which. Returning true accepts the
     * selection. No shared static field is updated for this setting.
     */
    private void setUpImageResolution() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.image_resolution)
                .items(R.array.image_resolution_items)
                .itemsCallbackSingleChoice(imageResolution, (dialog, view, which, text) -> {
                    // Position to label: 0 is Original, then resolutions run from "768 * 1280" at
                    // 1 up to "3508 * 4960" at 8. For example, picking position 4 shows "1748 *
                    // 2480".
                    if (which == 0) {
                        imageResolution = 0;
                        imageResolutionValueTv.setText("Original");
                        imageResolution = 0;
                    } else if (which == 1) {
                        imageResolution = 1;
                        imageResolutionValueTv.setText("768 * 1280");
                        imageResolution = 1;
                    } else if (which == 2) {
                        imageResolution = 2;
                        imageResolutionValueTv.setText("1080 * 1920");
                        imageResolution = 2;
                    }else if (which == 3) {
                        imageResolution = 3;
                        imageResolutionValueTv.setText("1440 * 2560");
                        imageResolution = 3;
                    }else if (which == 4) {
                        imageResolution = 4;
                        imageResolutionValueTv.setText("1748 * 2480");
                        imageResolution = 4;
                    }else if (which == 5) {
                        imageResolution = 5;
                        imageResolutionValueTv.setText("2250 * 3000");
                        imageResolution = 5;
                    }else if (which == 6) {
                        imageResolution = 6;
                        imageResolutionValueTv.setText("2250 * 3900");
                        imageResolution = 6;
                    }  else if (which == 7) {
                        imageResolution = 7;
                        imageResolutionValueTv.setText("2480 * 3508");
                        imageResolution = 7;
                    }  else if (which == 8) {
                        imageResolution = 8;
                        imageResolutionValueTv.setText("3508 * 4960");
                        imageResolution = 8;
                    }
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                            getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // which is stored as-is, so the saved int equals the list position, and
                    // initLayout maps it back with the same table.
                    editor.putInt("image_resolution", which);
                    editor.apply();
                    return true;
                })
                .positiveText(R.string.choose)
                .show();
    }

    /**
     * Opens a plain Dialog with one text field. The field is first set to the passed text, then
     * replaced by the cached footerText when that is non-null. Cancel dismisses without saving.
     * Save accepts any text, including an empty string, and writes it to the preference, the label
     * and the cache.
     */
    private void setUpPdfFooter(String string) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.pdf_footer_text);
        // The layout's ids are used as they stand. folderNameEt is the text field, and
        // btBetaSignIn is the button whose listener saves.
        final EditText editText = (EditText) dialog.findViewById(R.id.folderNameEt);
        editText.setText(string);
        if (footerText != null) {
            editText.setText(footerText);
        }
        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btBetaSignIn = (Button) dialog.findViewById(R.id.btBetaSignIn);
        btBetaSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hideKeyboard runs before saving and again after dismissal, so the keyboard is
                // closed whichever window held focus.
                hideKeyboard();
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                        getActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pdfFooterText", editText.getText().toString());
                editor.apply();
                pdfFotterTv.setText(editText.getText().toString());
                footerText = editText.getText().toString();
                dialog.dismiss();
                hideKeyboard();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same dialog pattern as the footer editor, but rejects blank input. For example,
     * entering "   " trims to an empty string, shows a toast, refocuses the field with the
     * keyboard forced visible and keeps the dialog open.
     */
    private void setUpPdfPassword(String string) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.pdf_password_layout);
        final EditText editText = (EditText) dialog.findViewById(R.id.folderNameEt);
        editText.setText(string);
        if (password != null) {
            editText.setText(password);
        }
        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btBetaSignIn = (Button) dialog.findViewById(R.id.btBetaSignIn);
        btBetaSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (!editText.getText().toString().trim().equals("")) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                            getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The untrimmed text is stored, so " abc " is saved with its spaces. The trim
                    // only decides whether the input counts as blank.
                    editor.putString("pdfPassword", editText.getText().toString());
                    editor.apply();
                    pdfPasswordTv.setText(editText.getText().toString());
                    password = editText.getText().toString();
                    dialog.dismiss();
                    hideKeyboard();
                } else {
                    showToast(getActivity().getResources().getString(R.string.please_enter_password));
                    requestFocus(editText);
                }
            }
        });

        dialog.show();

    }



    /**
     * Same single-choice pattern as setUpImageResolution, stored under "pdf_auto_scan_type". The
     * choice is also copied into the static Common.scanAutoFilter, which initLayout's restore does
     * not set.
     */
    private void setUpAutoFilterType() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.scan_auto_filter_type)
                .items(R.array.scan_filter_items)
                .itemsCallbackSingleChoice(selectedAutoFilterType, (dialog, view, which, text) -> {
                    if (which == 0) {
                        selectedAutoFilterType = 0;
                        scanTypeValueTv.setText("Original");
                        Common.scanAutoFilter = 0;
                    } else if (which == 1) {
                        selectedAutoFilterType = 1;
                        scanTypeValueTv.setText("Magic");
                        Common.scanAutoFilter = 1;
                    }else if (which == 2) {
                        selectedAutoFilterType = 2;
                        scanTypeValueTv.setText("Grey");
                        Common.scanAutoFilter = 2;
                    }else if (which == 3) {
                        selectedAutoFilterType = 3;
                        scanTypeValueTv.setText("B & W");
                        Common.scanAutoFilter = 3;
                    }
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                            getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("pdf_auto_scan_type", which);
                    editor.apply();
                    return true;
                })
                .positiveText(R.string.choose)
                .show();
    }
    /**
     * Stored under "pdf_quality" and copied into the static Common.pdfQuality. Position 0 maps to
     * Medium, 1 to High and 2 to Low, the same mapping initLayout uses.
     */
    private void setUpPdfQuality() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.pdf_qualilty)
                .items(R.array.pdf_quality_items)
                .itemsCallbackSingleChoice(selectedPdfQuality, (dialog, view, which, text) -> {
                    if (which == 0) {
                        selectedPdfQuality = 0;
                        pdfQualityValueTv.setText("Medium");
                        Common.pdfQuality = 0;
                    } else if (which == 1) {
                        selectedPdfQuality = 1;
                        pdfQualityValueTv.setText("High");
                        Common.pdfQuality = 1;
                    }
                    else if (which == 2) {
                        selectedPdfQuality = 2;
                        pdfQualityValueTv.setText("Low");
                        Common.pdfQuality = 2;
                    }
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                            getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("pdf_quality", which);
                    editor.apply();
                    return true;
                })
                .positiveText(R.string.choose)
                .show();
    }

    /**
     * Stored under "pdf_format" and copied into the static MainActivity.pdfFormat. The list opens
     * preselected at selectedPdfFormat, which is 1 (A4) until a value is restored or chosen.
     */
    public void showPdfSizeList() {

        new MaterialDialog.Builder(getActivity())
                .title(R.string.pdf_size)
                .items(R.array.pdf_size_items)
                .itemsCallbackSingleChoice(selectedPdfFormat, (dialog, view, which, text) -> {
                    if (which == 0) {
                        selectedPdfFormat = 0;
                        pdfFormatTv.setText("A3");
                        MainActivity.pdfFormat = 0;
                    } else if (which == 1) {
                        selectedPdfFormat = 1;
                        pdfFormatTv.setText("A4");
                        MainActivity.pdfFormat = 1;
                    }
                    else if (which == 2) {
                        selectedPdfFormat = 2;
                        pdfFormatTv.setText("A5");
                        MainActivity.pdfFormat = 2;
                    }
                    else if (which == 3) {
                        selectedPdfFormat = 3;
                        pdfFormatTv.setText("Legal");
                        MainActivity.pdfFormat = 3;
                    }
                    else if (which == 4) {
                        selectedPdfFormat = 4;
                        pdfFormatTv.setText("Bussiness Card");
                        MainActivity.pdfFormat = 4;
                    }
                    else if (which == 5) {
                        selectedPdfFormat = 5;
                        pdfFormatTv.setText("Post Card");
                        MainActivity.pdfFormat = 5;
                    }
                    else if (which == 6) {
                        selectedPdfFormat = 6;
                        pdfFormatTv.setText("Letter");
                        MainActivity.pdfFormat = 6;
                    }
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                            getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("pdf_format", which);
                    editor.apply();
                    return true;
                })
                .positiveText(R.string.choose)
                .show();
    }
    /**
     * Uses an anonymous ListCallbackSingleChoice instead of a lambda, with the same contract. Only
     * the label, selectedDefaultColor and "default_color" are updated; no shared static field is
     * touched.
     */
    public void showDefaultSizeList() {

        new MaterialDialog.Builder(getActivity())
                .title(R.string.default_color)
                .items(R.array.default_color_items)
                .itemsCallbackSingleChoice(selectedDefaultColor, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            selectedDefaultColor = 0;
                            defaultColorValueTv.setText("Auto");
                        } else if (which == 1) {
                            selectedDefaultColor = 1;
                            defaultColorValueTv.setText("Original");
                        }
                        else if (which == 2) {
                            selectedDefaultColor = 2;
                            defaultColorValueTv.setText("Magic Color");
                        }
                        else if (which == 3) {
                            selectedDefaultColor = 3;
                            defaultColorValueTv.setText("Grey");
                        }
                        else if (which == 4) {
                            selectedDefaultColor = 4;
                            defaultColorValueTv.setText("Black and White");
                        }
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                                getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("default_color", which);
                        editor.apply();
                        return true;
                    }
                })
                .positiveText(R.string.choose)
                .show();
    }

    /**
     * Focus changes are ignored on this screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Opens an empty email field with no prefill. On save the text must match
     * Patterns.EMAIL_ADDRESS; for example "abc" fails, shows a toast and refocuses the field. A
     * valid address is stored under "email", the same key Drive sign-in writes, and is shown in
     * myEmailTv.
     */
    public void addEmailId() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.email_id_input_layout);
        dialog.setTitle("My Email");
         final EditText editText = (EditText) dialog
                .findViewById(R.id.folderNameEt);
        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btBetaSignIn = (Button) dialog.findViewById(R.id.btBetaSignIn);
        btBetaSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
                    showToast(getResources().getString(R.string.valid_email_required));
                    requestFocus(editText);
                } else {

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref",
                            getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("email", editText.getText().toString());
                    editor.apply();
                    myEmailTv.setText(editText.getText().toString());
                    dialog.dismiss();
                    hideKeyboard();
                }

            }
        });

        dialog.show();
    }
    /**
     * The passed tag is ignored. The TAG used by this class's Log calls is not set here.
     */
    @Override
    public void setTAG(String TAG) {

    }
}

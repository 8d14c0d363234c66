/*
 * A bottom sheet that exports either one scanned image or a whole folder of images: as a PDF to
 * preview, share, email or save, as a zip, as shared or emailed images, as a saved JPEG, or as a
 * print. The constructor arguments choose the source, and they are written to and read back from
 * the saved Bundle so a recreated sheet keeps them. onViewCreated builds the helpers before
 * initView wires the buttons that use them. Each save-to-phone action has two steps: a button
 * launches a document picker, and onActivityResult writes the bytes into the Uri that comes back.
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.print.PrintHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.itextpdf.text.DocumentException;
import com.bratabex.inappbilling.view.activity.HomeActivity;
import com.scanlibrary.common.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;

public class ShareBottomSheetDialog extends BottomSheetDialogFragment {

    LinearLayout btnUpgradeToPremiumLl;
    TextView upgradeLabelTv;
    Button btnUpgrade;
    View mainLayout;
    /**
     * Path of the one image to export; it is read only when isSingleImageShare is true, and the
     * two-argument constructor leaves it null.
     */
    String singleImagePath;
    boolean isSingleImageShare;
    /**
     * A value of 1 makes the preview, save-PDF and email-PDF buttons take their pages from
     * DocumentsListActivity.imagesList; any other value looks the folder up in
     * MainActivity.directoryList.
     */
    int fromPage;
    Context context;
    Activity activity;
    String foldername;
    Button email_share_btn,pdf_share_btn,zip_share_btn,image_share_btn,cancelBtn,email_image_share_btn,pdf_save_to_phone_btn,btnPreViewPdf,save_to_phone_btn,print_btn;
    CreateZipFile createZipFile;
    CreatePdfAndPreview createPdfAndPreview;
    LinearLayout shareBtnLL;
    TextView shareNoteTv;
    /**
     * Footer text read from preferences in onViewCreated; when ads are off, an empty value is what
     * makes shareNoteTv visible.
     */
    String fotterText = "";

    /**
     * The framework calls this no-argument constructor when it re-creates the fragment, so the
     * fields then come only from the Bundle restored in onCreate.
     */
    public ShareBottomSheetDialog() {
    }

    /**
     * Used for a whole-folder share, which needs no single image path.
     */
    public ShareBottomSheetDialog(int fromPage, String foldername, boolean isSingleImageShare) {
        this.fromPage = fromPage;
        this.foldername = foldername;
        this.isSingleImageShare = isSingleImageShare;
    }

    public ShareBottomSheetDialog(int fromPage, String foldername, String singleImagePath,boolean isSingleImageShare) {
        this.fromPage = fromPage;
        this.foldername = foldername;
        this.singleImagePath = singleImagePath;
        this.isSingleImageShare = isSingleImageShare;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, which is why it sits in onCreate and not
        // in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
        // A re-created instance starts with default field values, so the four values saved in
        // onSaveInstanceState are copied back here; the keys must match the ones written there.
        if (savedInstanceState != null) {
            fromPage = savedInstanceState.getInt("fromPage");
            foldername = savedInstanceState.getString("foldername");
            singleImagePath = savedInstanceState.getString("singleImagePath");
            isSingleImageShare = savedInstanceState.getBoolean("isSingleImageShare");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fromPage", fromPage);
        outState.putString("foldername", foldername);
        outState.putString("singleImagePath", singleImagePath);
        outState.putBoolean("isSingleImageShare", isSingleImageShare);
    }

    // Dismiss the BottomSheetFragment.
    public void CancelBottomSheet(View view) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in mainLayout so that onStart can reach its parent container.
        return mainLayout = inflater.inflate(R.layout.share_dialog_document_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set the BottomSheetDialogFragment Expanded.
        BottomSheetBehavior.from((View)mainLayout.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // The sheet closes for every returned result, including a cancel or an unknown request
        // code, before either branch runs.
        dismiss();

        // Save PDF to your phone result has returned
        if (requestCode == 220 && resultCode == Activity.RESULT_OK) {

            if (resultData == null) {
                Toast.makeText(activity, getString(R.string.failed_to_open_pdf), Toast.LENGTH_SHORT).show();
                return;
            }

            // try-with-resources closes both streams even when the copy throws; the exceptions are
            // only logged, so the user sees no message on failure.
            try (InputStream inputStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(CreatePdfAndPreview.savePdfToPhoneFilePath)));
                 OutputStream outputstream = activity.getContentResolver().openOutputStream(resultData.getData())) {
                // Bytes are copied in 1 KB chunks until read returns 0 or -1. For example, a
                // 2500-byte file is written as 1024, 1024 and 452 bytes, and then read returns -1.
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    outputstream.write(buffer, 0, read);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Save Image to your phone result has returned
        else if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {

            if (resultData == null) {
                Toast.makeText(getActivity(), "Failed to open picture!", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                if (choosedImage == null) {
                    Toast.makeText(getActivity(), "Failed to open picture!", Toast.LENGTH_SHORT).show();
                    return;
                }
                final File choosedImageFile = new File(choosedImage);

                final BitmapFactory.Options options = new BitmapFactory.Options();

                // The file is decoded at full size with default options; decodeFile returns null
                // for a file that cannot be read or decoded, which ends the save with a toast.
                final Bitmap choosedImageBitmap = BitmapFactory.decodeFile(choosedImageFile.getAbsolutePath(), options);
                if (choosedImageBitmap == null) {
                    Toast.makeText(getActivity(), "Failed to open picture!", Toast.LENGTH_SHORT).show();
                    return;
                }

                final OutputStream outputstream = getActivity().getContentResolver().openOutputStream(resultData.getData());

                // The image is re-encoded as JPEG at quality 80 rather than copied byte for byte,
                // so the saved document is always JPEG whatever the source format was.
                choosedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputstream);

                outputstream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // context and activity both hold the host activity; the helper objects and
            // onActivityResult use these fields.
            context = getActivity();
            activity = getActivity();
            createZipFile = new CreateZipFile(context,activity);
            createPdfAndPreview = new CreatePdfAndPreview(context,activity);

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
            // When the preference key is absent, the default footer built from the app name is
            // used. Only an empty string stored under the key makes fotterText empty.
            fotterText = sharedPreferences.getString("pdfFooterText", "Created By: "+getResources().getString(R.string.app_name)+" (A-One Scanner)");

            // initView runs last, so its listeners find createZipFile and createPdfAndPreview
            // already built. An exception in any earlier step is logged, and the buttons are then
            // never wired.
            initView(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up every button, sets which ones are visible from isSingleImageShare and
     * Constants.SHOW_ADS, and attaches a click handler to each; most handlers dismiss the sheet
     * after they act.
     */
    private void initView(View view) {

        try {
            cancelBtn = view.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(view1 -> dismiss());
            shareNoteTv = view.findViewById(R.id.shareNoteTv);
            btnUpgradeToPremiumLl = view.findViewById(R.id.btnUpgradeToPremiumLl);
            upgradeLabelTv = view.findViewById(R.id.upgradeLabelTv);
            shareBtnLL = view.findViewById(R.id.shareBtnLL);
            btnUpgrade = view.findViewById(R.id.btnUpgradeToPremium);

            // Opens CommonBaseActivity with flowType 2 and a slide transition, then closes the
            // sheet.
            shareNoteTv.setOnClickListener(view12 -> {
                Intent treeIntent = new Intent(getActivity(), CommonBaseActivity.class);
                treeIntent.putExtra("flowType",2);
                startActivity(treeIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                dismiss();
            });

            save_to_phone_btn = view.findViewById(R.id.save_to_phone_btn);
            save_to_phone_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This button is visible only in single-image mode, so the path passed here is
                    // the one image being exported; the rest of the save happens in
                    // onActivityResult with code 9000.
                    openDirChooserIntent(singleImagePath);
                }
            });

            print_btn = view.findViewById(R.id.print_btn);
            print_btn.setOnClickListener(view13 -> {
                try{
                    PrintHelper printHelper = new PrintHelper(getActivity());
                    printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                    // The full-size bitmap is decoded from the path, and SCALE_MODE_FIT scales it
                    // to fit the printed page. Errors show a toast, and the sheet closes either
                    // way.
                    Bitmap bitimg = BitmapFactory.decodeFile(singleImagePath);
                    printHelper.printBitmap("A-One Scanner Print",bitimg);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"Error! Please try Again!",Toast.LENGTH_SHORT).show();
                }
                dismiss();
            });

            // Printing and saving an image to the phone act on a single file, so both buttons are
            // hidden for a folder share.
            if(isSingleImageShare){
                print_btn.setVisibility(View.VISIBLE);
                save_to_phone_btn.setVisibility(View.VISIBLE);
            }else{
                print_btn.setVisibility(View.GONE);
                save_to_phone_btn.setVisibility(View.GONE);
            }

            // When ads are on, the upgrade button and label show and the note is hidden. When ads
            // are off, the upgrade controls hide and the note shows only if the footer is empty.
            // For example, with ads off and footer "", the note is visible; with the default
            // footer, it is hidden.
            if(Constants.SHOW_ADS){
                btnUpgrade.setVisibility(View.VISIBLE);
                upgradeLabelTv.setVisibility(View.VISIBLE);
                shareNoteTv.setVisibility(View.GONE);
            }else{
                if(fotterText.equals("")){
                    shareNoteTv.setVisibility(View.VISIBLE);
                }else{
                    shareNoteTv.setVisibility(View.GONE);
                }
                upgradeLabelTv.setVisibility(View.GONE);
                btnUpgrade.setVisibility(View.GONE);
            }

            btnUpgrade.setOnClickListener(view1 -> {
                Intent upgradeIntent = new Intent(getActivity(), HomeActivity.class);
                startActivity(upgradeIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                dismiss();
            });

            btnPreViewPdf =  view.findViewById(R.id.btnPreViewPdf);
            // The source is chosen in a fixed order: the single image first, then
            // DocumentsListActivity.imagesList when fromPage is 1, and otherwise the folder's list
            // from MainActivity.directoryList. createPdf receives mode 0 and true.
            btnPreViewPdf.setOnClickListener(view14 -> {
                try {
                    if(isSingleImageShare) {
                        ArrayList<String> singleImageArrayList = new ArrayList<>();
                        singleImageArrayList.add(singleImagePath);
                        createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 0, singleImageArrayList, foldername,true);
                    }else if(fromPage == 1){
                        createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 0, DocumentsListActivity.imagesList, foldername,true);
                    } else {
                        try {
                            // The folder list is looked up by foldername. Any exception in this
                            // branch is logged inside, so dismiss below still runs.
                            ArrayList<String> imagePathList = MainActivity.directoryList.get(foldername);
                            createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 0, imagePathList, foldername,true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            });

            pdf_save_to_phone_btn = view.findViewById(R.id.pdf_save_to_phone_btn);
            // Builds the PDF with createPdf mode 3 and false, then asks the user where to save it.
            // A failure in the folder-lookup branch shows a toast and returns before the picker
            // opens; an IOException or DocumentException from the other branches skips the picker
            // with no toast.
            pdf_save_to_phone_btn.setOnClickListener(view15 -> {

                try {
                    if(isSingleImageShare){
                        ArrayList<String> singleImageArrayList = new ArrayList<>();
                        singleImageArrayList.add(singleImagePath);
                        createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 3, singleImageArrayList, foldername,false);
                    }else if(fromPage == 1){
                        createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 3, DocumentsListActivity.imagesList, foldername,false);
                    } else {
                        try {
                            ArrayList<String> imagePathList = MainActivity.directoryList.get(foldername);
                            createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 3, imagePathList, foldername,false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"Error! Please try Again!",Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"Error! Please try Again!",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // The current time in milliseconds becomes the suggested file name, so each
                    // save offers a different name.
                    final long timeStamp = Calendar.getInstance().getTimeInMillis();
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_TITLE, timeStamp+".pdf");
                    // The chosen Uri comes back in onActivityResult under request code 220, where
                    // the generated PDF is copied into it.
                    startActivityForResult(intent, 220);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            });

            email_image_share_btn =  view.findViewById(R.id.email_image_share_btn);
            email_image_share_btn.setOnClickListener(view16 -> {
                try {

                    if(isSingleImageShare){
                        File file = new File(singleImagePath);
                        Uri uri = FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getString(R.string.content_provide_path),
                                file);
                        // The mailto: selector limits the chooser to email apps, while the outer
                        // intent carries the attachment and its extras.
                        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                        selectorIntent.setData(Uri.parse("mailto:"));

                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setSelector(selectorIntent);

                        // The recipient field is pre-filled with MainActivity.userEmail.
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{MainActivity.userEmail});
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, foldername);
                        if(Constants.SHOW_ADS){
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Created By - " + getActivity().getResources().getString(R.string.app_name) + " \n" + context.getResources().getString(R.string.get_it_from_play_store));
                        }
                        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // When no app can handle the intent, nothing is launched, but the sheet
                        // still closes below.
                        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            getActivity().startActivity(emailIntent);
                        }
                    }else{
                        // The shared static MainActivity.imagesList is replaced with this folder's
                        // paths, so any other code that reads it sees this folder afterwards.
                        MainActivity.imagesList = MainActivity.directoryList.get(foldername);
                        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                        selectorIntent.setData(Uri.parse("mailto:"));

                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                        emailIntent.setSelector(selectorIntent);

                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{MainActivity.userEmail});
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, foldername);
                        if(Constants.SHOW_ADS){
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Photo Made By :" + getResources().getString(R.string.app_name) + " \n" + getResources().getString(R.string.get_it_from_play_store));
                        }
                        ArrayList<Uri> uriList = new ArrayList<>();

                        // Each path becomes a content Uri through FileProvider, using the
                        // authority in R.string.content_provide_path. getUriForFile throws for a
                        // file outside the provider's configured paths, and the catch below only
                        // logs that.
                        for (String imagePath : MainActivity.imagesList) {
                            File file = new File(imagePath);
                            Uri uri = FileProvider.getUriForFile(
                                    getActivity(),
                                    getActivity().getString(R.string.content_provide_path),
                                    file);
                            uriList.add(uri);
                        }
                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            getActivity().startActivity(emailIntent);
                        }
                    }
                    dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            email_share_btn = view.findViewById(R.id.email_share_btn);
            // The same three-way source choice as the preview button, but createPdf receives mode
            // 7.
            email_share_btn.setOnClickListener(view17 -> {
                try {
                    if(isSingleImageShare){
                        ArrayList<String> singleImageArrayList = new ArrayList<>();
                        singleImageArrayList.add(singleImagePath);
                        createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 7, singleImageArrayList, foldername,true);
                    }else if(fromPage == 1){
                        createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 7, DocumentsListActivity.imagesList, foldername,true);
                    } else {
                        try {
                            ArrayList<String> imagePathList = MainActivity.directoryList.get(foldername);
                            createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 7, imagePathList, foldername,true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            pdf_share_btn = view.findViewById(R.id.pdf_share_btn);
            // Unlike preview, save and email-PDF, this button has no fromPage branch: a folder
            // share always takes its list from MainActivity.directoryList and stores it in
            // MainActivity.imagesList first.
            pdf_share_btn.setOnClickListener(view18 -> {
                try {
                    if(isSingleImageShare) {
                        ArrayList<String> singleImageArrayList = new ArrayList<>();
                        singleImageArrayList.add(singleImagePath);
                        // A failure in the single-image PDF is caught here, so dismiss still runs.
                        try {
                            createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 1, singleImageArrayList, foldername,true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        MainActivity.imagesList = MainActivity.directoryList.get(foldername);
                        createPdfAndPreview.createPdf(getActivity().getFilesDir() + "/PdfFiles/", 1, MainActivity.imagesList, foldername,true);
                    }
                    dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            zip_share_btn = view.findViewById(R.id.zip_share_btn);
            zip_share_btn.setOnClickListener(view19 -> {

                // A single image is zipped on its own into PdfFiles/<foldername>.zip under the
                // app's files directory. A folder zips PdfConverter/<foldername>/ instead; for
                // example, folder "Doc1" goes from files/PdfConverter/Doc1/ to
                // files/PdfFiles/Doc1.zip.
                if(isSingleImageShare){
                    String zipPath = getActivity().getFilesDir() + "/PdfFiles/" +foldername+ ".zip";
                    createZipFile.zipSingleFile(singleImagePath, zipPath);
                }else {
                    String sourceFolderToBeZipped = getActivity().getFilesDir() + "/PdfConverter/"+ foldername +"/";
                    String targetPathWithZipFileName = getActivity().getFilesDir() + "/PdfFiles/"+ foldername +".zip";
                    createZipFile.zipFileAtPath(sourceFolderToBeZipped, targetPathWithZipFileName);
                }
                dismiss();
            });

            image_share_btn = view.findViewById(R.id.image_share_btn);
            image_share_btn.setOnClickListener(view110 -> {
                // A single image is still sent with ACTION_SEND_MULTIPLE as a one-item list. Both
                // branches use the image/jpeg type and add the read grant so receiving apps can
                // open the content Uris.
                if(isSingleImageShare) {
                    ArrayList<String> singleImageArrayList = new ArrayList<>();
                    singleImageArrayList.add(singleImagePath);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND_MULTIPLE);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    share.putExtra(Intent.EXTRA_SUBJECT, foldername);
                    share.setType("image/jpeg");
                    if(Constants.SHOW_ADS){
                        share.putExtra(Intent.EXTRA_TEXT,"Photo Made By :" + getResources().getString(R.string.app_name) + " \n" + getResources().getString(R.string.get_it_from_play_store));
                    }
                    ArrayList<Uri> uriList = new ArrayList<Uri>();

                    for (String imagePath : singleImageArrayList) {
                        File file = new File(imagePath);
                        Uri uri =  FileProvider.getUriForFile(getActivity(), getActivity().getString(R.string.content_provide_path),
                                file);
                        uriList.add(uri);
                    }
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    startActivity(share);

                } else {

                    // As in the email handler, the static MainActivity.imagesList is replaced with
                    // this folder's paths before the Uris are built.
                    MainActivity.imagesList = MainActivity.directoryList.get(foldername);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND_MULTIPLE);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_SUBJECT, foldername);
                    share.setType("image/jpeg");
                    if(Constants.SHOW_ADS){
                        share.putExtra(Intent.EXTRA_TEXT,"Photo Made By :" + getResources().getString(R.string.app_name) + " \n" + getResources().getString(R.string.get_it_from_play_store));
                    }
                    ArrayList<Uri> uriList = new ArrayList<Uri>();

                    for (String imagePath : MainActivity.imagesList) {
                        File file = new File(imagePath);
                        Uri uri =  FileProvider.getUriForFile(getActivity(), getActivity().getString(R.string.content_provide_path),
                                file);
                        uriList.add(uri);
                    }
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    startActivity(share);
                }
                dismiss();
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A static field, so the path stored before the picker opens is still readable when the result
     * arrives in onActivityResult, even on another instance of this dialog.
     */
    public static String choosedImage;
    // Let the user pick where to save the image
    public void openDirChooserIntent(String imagePath) {
        // The path must be stored before the picker launches, because the result carries only the
        // destination Uri; request code 9000 sends that result to the image branch of
        // onActivityResult.
        choosedImage = imagePath;
        final long timeStamp = Calendar.getInstance().getTimeInMillis();
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The current time in milliseconds with a .jpg extension is the suggested name, so each
        // save offers a different name.
        intent.putExtra(Intent.EXTRA_TITLE, timeStamp+".jpg");
        startActivityForResult(intent, 9000);
    }
}

/*
 * Shows the files in CamSignatureActivity.outputDirectory as swipeable pages with a page counter,
 * and sends each toolbar action to an editing screen for the page on display. The two bottom
 * navigation listeners save the current page in the static selectedPosition before they act.
 * setAdapter runs on every onResume and after activity results. It reloads the list from disk and
 * returns to that saved page. Most editors are started through the host activity with request code
 * 4022. The crop path passes a picked image through UCrop and then into a signature sticker
 * screen. The static image list is shared by the listeners, the dialogs and the pager adapter, so
 * each reload clears and refills it in place.
 */
package signature.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import renvavel.scanlibrary.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.print.PrintHelper;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.divyanshu.draw.activity.DrawingActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.BaseFragment;
import com.scanlibrary.utils.BitmapUtils;
import com.scanlibrary.utils.Common;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.CommonBaseActivityOCR;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.EraseContentActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.RemoveBackgroundPreviewActivity;
import org.renvavel.docscanner.adapter.CustomPagerAdapter;
import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.renvavel.docscanner.fragment.ShareBottomSheetDialog;
import org.renvavel.docscanner.fragment.SignatureBottomSheetFragment;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.stickerview.NewImageEditStickerActivity;
import org.renvavel.docscanner.stickerview.NewSignatureStickerActivity;

import signature.CamSignatureActivity;

public class GalleryPreviewFragment extends BaseFragment implements View.OnClickListener {

    Context context;
    Activity activity;
    CreateZipFile createZipFile;
    CreatePdfAndPreview createPdfAndPreview;

    /**
     * Paths of the pages, in pager order. The list is static, so it outlives this fragment
     * instance and is always cleared before it is refilled.
     */
    public static ArrayList<String> imagesListGalleryPreview = new ArrayList<>();
    /**
     * Page index saved by the navigation listeners just before an action, so setAdapter can return
     * to that page afterwards. If files were removed in the meantime, ViewPager clamps an index
     * past the end to the last page.
     */
    public static int selectedPosition = 0;

    CustomPagerAdapter mCustomPagerAdapter;
    ViewPager mViewPager;
    TextView pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(org.renvavel.docscanner.R.layout.image_preview_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Must run first, because the helpers and the context field it sets are used by later
            // handlers and toasts.
            setContext();

            mViewPager = view.findViewById(org.renvavel.docscanner.R.id.pager);
            pageIndex = view.findViewById(org.renvavel.docscanner.R.id.pageIndex);

            // Walks the listing backwards, so the last entry returned by listFiles becomes page 0;
            // for example, files [a, b, c] give the pages c, b, a. If the directory is missing,
            // listFiles returns null and the catch below logs the exception, leaving the pager
            // without an adapter.
            imagesListGalleryPreview.clear();
            final File[] outputDirectory = CamSignatureActivity.outputDirectory.listFiles();
            for (int i = outputDirectory.length - 1; i >= 0; i--) {
                imagesListGalleryPreview.add(outputDirectory[i].getAbsolutePath());
            }
            // The adapter is built on the same static list that the listeners index with
            // getCurrentItem, so a page index and a list index always refer to the same file.
            mCustomPagerAdapter = new CustomPagerAdapter(getActivity(), imagesListGalleryPreview);
            mViewPager.setAdapter(mCustomPagerAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                //when swiping between pages
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                //this is called when a page is selected
                @Override
                public void onPageSelected(int position) {
                    // The counter is one-based: selecting index 2 in a list of five images shows
                    // "3  /  5".
                    pageIndex.setText((position + 1) + "  /  " + imagesListGalleryPreview.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Two separate menus are used: the top one handles back, erase, compress, share and
            // delete, and the bottom one handles the image editors.
            BottomNavigationView navigation = view.findViewById(org.renvavel.docscanner.R.id.navigation_menu_top);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerTop);

            BottomNavigationView navigation2 = view.findViewById(org.renvavel.docscanner.R.id.navigation_menu);
            navigation2.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

            // The root view must be focusable and focused to receive key events at all. Only the
            // release of Back is consumed and passed to the activity; every other key and action
            // falls through.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        requireActivity().onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the images of the output directory into the pager.
     */
    private void setAdapter() {
        imagesListGalleryPreview.clear();
        final File[] outputDirectory = CamSignatureActivity.outputDirectory.listFiles();
        for (int i = outputDirectory.length - 1; i >= 0; i--) {
            imagesListGalleryPreview.add(outputDirectory[i].getAbsolutePath());
        }
        mCustomPagerAdapter = new CustomPagerAdapter(getActivity(), imagesListGalleryPreview);
        mViewPager.setAdapter(mCustomPagerAdapter);
        // Restores the page saved by a listener; setting a new adapter on its own would show page
        // 0.
        mViewPager.setCurrentItem(selectedPosition);

        // The total is taken from the directory listing, which equals the list size because each
        // file was added once.
        pageIndex.setText((mViewPager.getCurrentItem() + 1) + "  /  " + outputDirectory.length);
    }

    /**
     * Gets the host activity once and builds the zip and PDF helpers against it. The cast means
     * the host must be a BaseActivity.
     */
    private void setContext() {
        context = getBaseActivity();
        activity = getBaseActivity();
        createZipFile = new CreateZipFile(context, (BaseActivity) activity);
        createPdfAndPreview = new CreatePdfAndPreview(context, activity);
    }

    /**
     * Reloads from disk every time the fragment returns to the foreground, so files changed by any
     * editing screen appear even when no result comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        setAdapter();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A successful request 999 carries an image URI, which is passed to UCrop with a destination
     * named by time under the app's Signatures folder. A successful UCrop result is decoded and
     * then opens the current page in NewSignatureStickerActivity. Every other result, including a
     * UCrop error after its toast, reloads the pages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK && requestCode == 999) {
                try {
                    Uri sourceUri = data.getData();

                    Date d = Calendar.getInstance().getTime();

                    // Strips the colons from the time, so 14:05:09 becomes 140509. This is
                    // appended after the month and day from BitmapUtils to form a file name such
                    // as IMG_ followed by those parts.
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                    String saveTime = df.format(d);
                    saveTime = saveTime.replace(":", "");

                    String mDestinationFileName = "IMG_" + BitmapUtils.getMonth(d) + BitmapUtils.getDay(d) + saveTime;

                    Uri destinationUri = Uri.fromFile(new File(getActivity().getFilesDir().getAbsoluteFile() + "/PdfConverter/Signatures/" + mDestinationFileName + ".jpg"));

                    // start is given the activity rather than this fragment, so UCrop starts
                    // itself from the activity and the crop result is delivered to the activity's
                    // onActivityResult.
                    UCrop.of(sourceUri, destinationUri)
                            .start(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                try {

                    ContentResolver resolver = getActivity().getContentResolver();
                    InputStream sourceStream = null;

                    try {
                        sourceStream = resolver.openInputStream(resultUri);
                        Bitmap bm = BitmapFactory.decodeStream(sourceStream);
                        // The bitmap is passed to the sticker screen through a static field rather
                        // than the intent, so it must be set before that screen starts.
                        SignatureLayout.bitmapTransparent = bm;


                        Intent intent = new Intent(getActivity(), NewSignatureStickerActivity.class);
                        intent.putExtra("selectContent", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                        // The current page index is read here, at result time, so the sticker
                        // screen gets the page on display when the crop finished.
                        requireActivity().startActivityForResult(intent, 4022);

                        // close is only reached when decoding and starting the activity did not
                        // throw.
                        sourceStream.close();
                    } catch (FileNotFoundException fnfe1) {
                        fnfe1.printStackTrace();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                UCrop.getError(data);
                // After a failed crop the pages are reloaded so the pager matches what is on disk.
                Toast.makeText(context, getActivity().getResources().getString(R.string.error_please_try_again), Toast.LENGTH_LONG).show();
                setAdapter();
            } else if (requestCode == 6022 && resultCode == Activity.RESULT_OK) {
                setAdapter();
            } else if (requestCode == 4022 && resultCode == Activity.RESULT_OK) {
                setAdapter();
            } else {
                setAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image file at the given path and sends it to the system print framework, scaled
     * to fit the page under a fixed job title. Any exception is logged and shown as a short toast.
     */
    private void doPrint(String jobName) {
        try {
            PrintHelper photoPrinter = new PrintHelper(getActivity());
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            Bitmap btm = BitmapFactory.decodeFile(jobName);
            photoPrinter.printBitmap("A-One Scanner Print", btm);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error! Please try Again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new MainActivity.directoryList, scans the PdfConverter folder under the app's files
     * directory, and then copies the entry for DocumentsListActivity.key into
     * DocumentsListActivity.imagesList. Failures are logged and leave the earlier static state
     * only partly replaced.
     */
    private void updateRootDirectory() {
        try {
            /**
             * Refresh The Full Data
             */
            org.renvavel.docscanner.helper.Utils fileManager = new org.renvavel.docscanner.helper.Utils(getActivity());
            // The map has to be replaced before the scan. A folderSortOrder of 1 uses DescOrder;
            // any other value uses natural key order.
            if (MainActivity.folderSortOrder == 1)  // DESC
                MainActivity.directoryList = new TreeMap<>(new org.renvavel.docscanner.helper.Utils.DescOrder());
            else                                    // ASC
                MainActivity.directoryList = new TreeMap<>();
            fileManager.displayDirectoryContents(new File(context.getFilesDir().getPath(), "/PdfConverter"), false);
            DocumentsListActivity.imagesList = MainActivity.directoryList.get(DocumentsListActivity.key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Deletes each entry in Common.IMAGE_DIR_PATH whose name contains Common.IMAGE_NAME, then
     * deletes the directory itself if it is empty. A toast appears only when that directory delete
     * fails.
     */
    private void deleteImage() {
        File mFile = new File(Common.IMAGE_DIR_PATH);
        if (mFile.isDirectory()) {
            String[] children = mFile.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (children[i].contains(Common.IMAGE_NAME)) {
                        new File(mFile, children[i]).delete();
                    }
                }
            }
        }
        File directory = new File(Common.IMAGE_DIR_PATH);
        if (directory.isDirectory()) {
            String[] children = directory.list();
            // list returns null on an I/O error, and that is treated like an empty directory, so a
            // delete is still attempted.
            if (children == null || children.length == 0) {
                if (!directory.delete()) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(org.renvavel.docscanner.R.string.delete_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void setTAG(String TAG) {

    }

    /**
     * Saves the current page first and, when that index is within the list, publishes its path as
     * CamSignatureActivity.selectedImagePath. It returns true for a handled item and false for any
     * other item or after an exception.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListenerTop
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            try {
                selectedPosition = mViewPager.getCurrentItem();

                // The bounds check covers an empty list, where getCurrentItem still returns 0.
                if (selectedPosition < imagesListGalleryPreview.size()) {
                    CamSignatureActivity.selectedImagePath = imagesListGalleryPreview.get(selectedPosition);
                }


                if (item.getItemId() == R.id.navigation_back) {
                    getActivity().onBackPressed();
                    return true;
                } else if (item.getItemId() == R.id.navigation_erase) {
                    try {
                        new MaterialDialog.Builder(getActivity())
                                .title(getActivity().getResources().getString(org.renvavel.docscanner.R.string.select_title))
                                .items(R.array.sort_erase_option)
                                .itemsCallbackSingleChoice(MainActivity.folderSortOrder, (dialog, view, which, text) -> {
                                    if (text.equals(getActivity().getResources().getString(R.string.erase_text))) {

                                        Intent intent = new Intent(getActivity(), EraseContentActivity.class);
                                        intent.putExtra("selectContent", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                                        requireActivity().startActivityForResult(intent, 4022);
                                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    } else if (text.equals(getActivity().getResources().getString(org.renvavel.docscanner.R.string.text_and_background_erase))) {
                                        Intent intent1 = new Intent(context, RemoveBackgroundPreviewActivity.class);
                                        // PreviewImageActivity.selectedPos is forwarded as it is;
                                        // this fragment never sets it.
                                        intent1.putExtra("selectedPos", PreviewImageActivity.selectedPos);
                                        intent1.putExtra("selectedImage", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                                        // This flow uses request code 7022, which onActivityResult
                                        // handles like any other result, with a reload.
                                        requireActivity().startActivityForResult(intent1, 7022);
                                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                    return true;
                                })
                                .positiveText(org.renvavel.docscanner.R.string.choose)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (item.getItemId() == R.id.navigation_compress) {
                    Intent baseIntent = new Intent(getActivity(), CommonBaseActivity.class);
                    // Opens CommonBaseActivity with flowType 6 and the page path, under request
                    // 4022 like the other editors.
                    baseIntent.putExtra("flowType", 6);
                    baseIntent.putExtra("imagePath", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                    requireActivity().startActivityForResult(baseIntent, 4022);
                    return true;
                } else if (item.getItemId() == R.id.navigation_share) {
                    try {
                        String path = imagesListGalleryPreview.get(mViewPager.getCurrentItem());
                        ShareBottomSheetDialog mShareBottomSheetDialog = new ShareBottomSheetDialog(1, "Batch Image Share", path, true);
                        mShareBottomSheetDialog.show(getActivity().getSupportFragmentManager(), mShareBottomSheetDialog.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    return true;
                } else if (item.getItemId() == R.id.navigation_delete) {

                    // The delete needs an explicit OK, because cancelable(false) stops the dialog
                    // from being dismissed with Back or an outside tap.
                    new MaterialDialog.Builder(getActivity())
                            .content(getActivity().getResources().getString(org.renvavel.docscanner.R.string.are_you_sure_to_delete_this_image))
                            .positiveText(org.renvavel.docscanner.R.string.OK)
                            .negativeText(org.renvavel.docscanner.R.string.CANCEL)
                            .cancelable(false)
                            .iconRes(org.renvavel.docscanner.R.drawable.ic_dialog_alert)
                            .positiveColorRes(com.divyanshu.draw.R.color.ytl_theme_blue_color)
                            .onPositive((dialog, which) -> {
                                try {
                                    dialog.cancel();

                                    // The page is read again when OK is pressed. On success,
                                    // setAdapter reloads from disk so the pages and the counter
                                    // drop the file. If the file is already gone, no message is
                                    // shown.
                                    if (imagesListGalleryPreview.size() > 0) {
                                        File file = new File(imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                                        if (file.exists()) {
                                            if (file.delete()) {
                                                Toast.makeText(context, getActivity().getResources().getString(R.string.file_deleted_success), Toast.LENGTH_LONG).show();
                                                setAdapter();
                                            } else {
                                                Toast.makeText(context, getActivity().getResources().getString(R.string.error_please_try_again), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(context, getActivity().getResources().getString(org.renvavel.docscanner.R.string.no_file_found_please_create_a_file_first), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            })
                            .onNegative((dialog, which) -> dialog.cancel())
                            .show();

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    };

    /**
     * Handles the image editors for the page on display. It saves the page index first, so the
     * reload in onResume returns to the same page.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            try {
                selectedPosition = mViewPager.getCurrentItem();
                if (item.getItemId() == R.id.navigation_crop) {
                    // Before ScanActivity starts, the static Common.newDirectoryName is set to the
                    // folder name and ScanActivity.position to the one-based page number; for
                    // example, the third page gives 3.
                    File source = new File(imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                    new Utils(context);
                    Utils.fileSize(source);
                    Common.newDirectoryName = "" + CamSignatureActivity.createdFolderName;
                    ScanActivity.position = mViewPager.getCurrentItem() + 1;
                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    intent.putExtra("selectContent", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                    requireActivity().startActivityForResult(intent, 4022);
                    return true;
                } else if (item.getItemId() == R.id.navigation_edit) {
                    Intent intent = new Intent(getActivity(), NewImageEditStickerActivity.class);
                    intent.putExtra("selectContent", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                    requireActivity().startActivityForResult(intent, 4022);
                    return true;
                } else if (item.getItemId() == R.id.navigation_signature) {
                    showBottomSheetDialogFragment();
                    return true;
                } else if (item.getItemId() == R.id.navigation_annotate) {
                    Intent mIntent = new Intent(getActivity(), DrawingActivity.class);
                    mIntent.putExtra("path", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                    requireActivity().startActivityForResult(mIntent, 4022);
                    return true;
                } else if (item.getItemId() == R.id.navigation_rotate) {
                    Intent baseIntent = new Intent(getActivity(), CommonBaseActivity.class);
                    baseIntent.putExtra("flowType", 5);
                    baseIntent.putExtra("imagePath", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                    // Uses startActivity rather than startActivityForResult, so no result comes
                    // back and the rotated image is picked up by the onResume reload.
                    startActivity(baseIntent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };


    public static GalleryPreviewFragment newInstance() {
        return new GalleryPreviewFragment();
    }

    /**
     * An empty list makes get throw; that exception is caught and logged, and no sheet is shown.
     */
    public void showBottomSheetDialogFragment() {
        try {
            SignatureBottomSheetFragment mSignatureBottomSheetFragment = new SignatureBottomSheetFragment(false, "GalleryPreview", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
            mSignatureBottomSheetFragment.show(getActivity().getSupportFragmentManager(), mSignatureBottomSheetFragment.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts CommonBaseActivityOCR with flowType 7 and a slide transition, then hides
     * ScanActivity's loader.
     */
    private void ShowHorizontalLineActivity() {
        try {
            Intent baseIntent = new Intent(requireActivity(), CommonBaseActivityOCR.class);
            baseIntent.putExtra("flowType", 7);
            startActivity(baseIntent);
            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            ScanActivity.hideLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows the pages of one scanned document in a swipeable pager and sends toolbar actions on the
 * visible page to other screens. The image paths come from the static
 * DocumentsListActivity.imagesList. The current page index is shared through the static
 * PreviewImageActivity.selectedPos, which both toolbar listeners reload from the pager before
 * acting. After a delete, on every resume, and on an OK result from the erase or edit screens, the
 * fragment runs displayDirectoryContents into a fresh MainActivity.directoryList, reads this
 * document's list back by DocumentsListActivity.key, and rebuilds the pager adapter. A one-time
 * tap-target tour of both toolbars is shown until a preference flag is cleared.
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.scanlibrary.utils.Common;

import java.io.File;
import java.util.TreeMap;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.CommonBaseActivityOCR;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.EraseContentActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.RemoveBackgroundPreviewActivity;
import org.renvavel.docscanner.adapter.CustomPagerAdapter;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.stickerview.NewImageEditStickerActivity;

import timber.log.Timber;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * The fragment is created without arguments and reads all its input from static fields of
 * PreviewImageActivity, DocumentsListActivity and MainActivity, so those must be filled before the
 * view is created. Several handlers cast the host to PreviewImageActivity.
 */
public class PreviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * updateAdapter replaces this with a new instance each time instead of notifying it in place,
     * so the pager always reads the current list object.
     */
    CustomPagerAdapter mCustomPagerAdapter;
    ViewPager mViewPager;
    /**
     * context and activity both hold the same getBaseActivity() result. They are set in setContext
     * and used by toasts, the helper objects and the background-removal Intent.
     */
    Context context;
    Activity activity;
    CreateZipFile createZipFile;
    CreatePdfAndPreview createPdfAndPreview;
    TextView pageIndex;
    /**
     * Only onPageSelected writes this, and only the rotate logging reads it; the handlers act on
     * PreviewImageActivity.selectedPos instead.
     */
    int selectedIndexViewPager;

    @Override
    public void setTAG(String TAG) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_preview_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // This runs first because the helpers it builds need the host activity, and later
            // handlers rely on context being set.
            setContext();
            mCustomPagerAdapter = new CustomPagerAdapter(getActivity(), DocumentsListActivity.imagesList);
            pageIndex = view.findViewById(R.id.pageIndex);
            mViewPager = (ViewPager) view.findViewById(R.id.pager);
            mViewPager.setAdapter(mCustomPagerAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    selectedIndexViewPager = position;
                    // The expression is evaluated left to right, so position + 1 is added as
                    // numbers before the text is joined: position 2 of 5 pages gives "3  /  5".
                    pageIndex.setText(position + 1 + "  /  " + DocumentsListActivity.imagesList.size());
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // When the saved index no longer points at the saved path, the path is searched for
            // linearly. If it is found at index 4, selectedPos becomes 4; if it is absent,
            // selectedPos keeps its old value.
            if (!PreviewImageActivity.selectedImageUri.equals(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos))) {
                for (int i = 0; i < DocumentsListActivity.imagesList.size(); i++) {
                    if (PreviewImageActivity.selectedImageUri.equals(DocumentsListActivity.imagesList.get(i))) {
                        PreviewImageActivity.selectedPos = i;
                        break;
                    }
                }
                mViewPager.setCurrentItem(PreviewImageActivity.selectedPos);
                pageIndex.setText(PreviewImageActivity.selectedPos + 1 + "  /  " + DocumentsListActivity.imagesList.size());
            } else {
                mViewPager.setCurrentItem(PreviewImageActivity.selectedPos);
                mCustomPagerAdapter.notifyDataSetChanged();
                pageIndex.setText(PreviewImageActivity.selectedPos + 1 + "  /  " + DocumentsListActivity.imagesList.size());
            }

            BottomNavigationView navigationTop = view.findViewById(R.id.navigation_menu_top);
            navigationTop.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerTop);
            BottomNavigationView navigation = view.findViewById(R.id.navigation_menu);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

            // The tour flag defaults to true, so the prompts appear until the listener in
            // showPrompt writes false.
            SharedPreferences pref = getActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
            Boolean isFirstRunPreview = pref.getBoolean("show_info_preview_page", true);
            if (isFirstRunPreview) {
                showPrompt(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chains two prompts. The first highlights the lower menu and the second the upper one. Only
     * the second prompt has a state listener, so only its state changes write the flag.
     */
    private void showPrompt(View view) {
        new MaterialTapTargetSequence()

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(view.findViewById(R.id.navigation_menu))
                .setPrimaryText(getActivity().getResources().getString(R.string.crop_sign_edit_anotate))
                .setSecondaryText(getActivity().getResources().getString(R.string.click_on_the_icon_to_edit_the_document))
                .setPromptFocal(new RectanglePromptFocal()))

                .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                        .setTarget(view.findViewById(R.id.navigation_menu_top))
                        .setPrimaryText(getActivity().getResources().getString(R.string.compress_erase_share_delete))
                        .setSecondaryText(getActivity().getResources().getString(R.string.click_on_the_icon_to_edit_the_document))
                        .setPromptFocal(new RectanglePromptFocal())
                        .setPromptStateChangeListener((prompt, state) -> {
                            // When the second prompt reports state 3 or 8, the flag is saved as
                            // false so later visits skip the tour. apply writes it in the
                            // background.
                            if (state == 3 || state == 8) {
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("show_info_preview_page", false);
                                editor.apply();
                            }
                        }))
                .show();
    }


    private void setContext() {
        context = getBaseActivity();
        activity = getBaseActivity();
        // The zip helper also needs the activity as a BaseActivity, so this cast fails if the host
        // is not one.
        createZipFile = new CreateZipFile(context, (BaseActivity) activity);
        createPdfAndPreview = new CreatePdfAndPreview(context, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning and rebuilding on every resume picks up changes from the compress, rotate and
        // annotate screens. Those are started without a result and so never reach
        // onActivityResult.
        updateRootDirectory();
        updateAdapter();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Handles the upper toolbar. Each action first copies the pager's current item into
     * PreviewImageActivity.selectedPos, so it targets the visible page. Returning true marks the
     * item as handled; an unknown id or an exception falls through to false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListenerTop = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            try {
                PreviewImageActivity.selectedPos = mViewPager.getCurrentItem();
                if (item.getItemId() == R.id.navigation_back) {
                    getActivity().onBackPressed();
                    return true;
                } else if (item.getItemId() == R.id.navigation_erase) {
                    ((PreviewImageActivity) getActivity()).onEventCapture("navigation_erase PrevFrag");

                    try {
                        // The choices come from the sort_erase_option array, with
                        // MainActivity.folderSortOrder as the preselected index. The picked entry
                        // is matched by comparing its text with string resources, so an entry
                        // whose text matches neither resource does nothing.
                        new MaterialDialog.Builder(getActivity())
                                .title(getResources().getString(R.string.select_title))
                                .items(R.array.sort_erase_option)
                                .itemsCallbackSingleChoice(MainActivity.folderSortOrder, (dialog, view, which, text) -> {
                                    try {
                                        if (text.equals(getResources().getString(R.string.erase_text))) {
                                            Intent intent = new Intent(getActivity(), EraseContentActivity.class);
                                            intent.putExtra("selectContent", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                                            // Erase results come back with request code 4022,
                                            // which onActivityResult handles the same way as an
                                            // edit result.
                                            startActivityForResult(intent, 4022);
                                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (text.equals(getResources().getString(R.string.text_and_background_erase))) {
                                            Intent intent = new Intent(context, RemoveBackgroundPreviewActivity.class);
                                            intent.putExtra("selectedPos", PreviewImageActivity.selectedPos);
                                            intent.putExtra("selectedImage", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                                            startActivityForResult(intent, 7022);
                                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A failure while opening either erase screen closes the
                                        // whole preview activity, not just the dialog.
                                        getActivity().finish();
                                    }

                                    return true;
                                })
                                .positiveText(R.string.choose)
                                .show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().finish();
                    }
                    return true;
                } else if (item.getItemId() == R.id.navigation_compress) {
                    ((PreviewImageActivity) getActivity()).onEventCapture("navigation_compress PrevFrag");
                    Intent intent = new Intent(getActivity(), CommonBaseActivity.class);
                    // The flowType extra selects the screen's mode: 6 is sent here and 5 by the
                    // rotate branch. The screen is started without a result, so the refresh
                    // happens in onResume.
                    intent.putExtra("flowType", 6);
                    intent.putExtra("imagePath", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    startActivity(intent);

                    return true;
                } else if (item.getItemId() == R.id.navigation_share) {
                    try {
                        // The share sheet receives the document key and the path of the visible
                        // page.
                        ShareBottomSheetDialog shareBottomSheetDialog = new ShareBottomSheetDialog(1, DocumentsListActivity.key, DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos), true);
                        shareBottomSheetDialog.show(getActivity().getSupportFragmentManager(), shareBottomSheetDialog.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (item.getItemId() == R.id.navigation_delete) {

                    // cancelable(false) means the dialog closes only through its two buttons.
                    new MaterialDialog.Builder(getActivity())
                            .content(getResources().getString(R.string.are_you_sure_to_delete_this_image))
                            .positiveText(R.string.OK)
                            .negativeText(R.string.CANCEL)
                            .cancelable(false)
                            .iconRes(R.drawable.ic_dialog_alert)
                            .positiveColorRes(R.color.ytl_theme_blue_color)
                            .onPositive((dialog, which) -> {
                                try {
                                    dialog.cancel();
                                    // The size check guards only against an empty list. A file
                                    // that does not exist is skipped silently, and a failed delete
                                    // shows an error without refreshing.
                                    if (DocumentsListActivity.imagesList.size() > 0) {
                                        File fdelete = new File(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                                        if (fdelete.exists()) {
                                            if (fdelete.delete()) {
                                                Toast.makeText(context, getResources().getString(R.string.file_deleted_success), Toast.LENGTH_LONG).show();
                                                // The list is rebuilt before the adapter, so
                                                // updateAdapter sees the shorter list and clamps the
                                                // index. With three pages and the third one deleted,
                                                // selectedPos 2 becomes 1 and the label reads "2  /
                                                // 2".
                                                updateRootDirectory();
                                                updateAdapter();

                                            } else {
                                                Toast.makeText(context, getResources().getString(R.string.error_found_please_try_again), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.no_file_found_please_create_a_file_first), Toast.LENGTH_LONG).show();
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
     * Handles the lower toolbar with the same pattern as the upper one: selectedPos is synced from
     * the pager first, and each matched item returns true.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            try {
                PreviewImageActivity.selectedPos = mViewPager.getCurrentItem();
                if (item.getItemId() == R.id.navigation_crop) {
                    ((PreviewImageActivity) getActivity()).onEventCapture("navigation_crop PrevFrag");
                    File file = new File(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    new Utils(context);
                    // The host's toolbarCropClicked receives the path, the index and the size text
                    // from Utils.fileSize.
                    String fileSize = Utils.fileSize(file);
                    ((PreviewImageActivity) getActivity()).toolbarCropClicked(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos), PreviewImageActivity.selectedPos, fileSize);
                    return true;

                } else if (item.getItemId() == R.id.navigation_edit) {
                    ((PreviewImageActivity) getActivity()).onEventCapture("navigation_edit PrevFrag");
                    Intent intent = new Intent(getActivity(), NewImageEditStickerActivity.class);
                    intent.putExtra("selectContent", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    // Edit results also use request code 4022, so a confirmed edit triggers the
                    // same refresh as an erase.
                    startActivityForResult(intent, 4022);
                    return true;

                } else if (item.getItemId() == R.id.navigation_signature) {
                    ((PreviewImageActivity) getActivity()).onEventCapture("navigation_signature PrevFrag");
                    showBottomSheetDialogFragment();
                    return true;

                } else if (item.getItemId() == R.id.navigation_annotate) {
                    ((PreviewImageActivity) getActivity()).onEventCapture("navigation_annotate PrevFrag");
                    Intent intent = new Intent(getActivity(), DrawingActivity.class);
                    intent.putExtra("path", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    startActivity(intent);
                    return true;

                } else if (item.getItemId() == R.id.navigation_rotate) {
                    // These lines log the path, the shared index and the locally tracked pager
                    // index, so the values can be compared.
                    Timber.e("PreviewImageActivity >>>>>>>%s", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    Timber.e("DocumentListACTIVIY  index >>>>>>>%s", PreviewImageActivity.selectedPos);
                    Timber.e("PreviewImageActivity VIewpager index >>>>>>>%s", selectedIndexViewPager);
                    ((PreviewImageActivity) getActivity()).onEventCapture("navigation_rotate PrevFrag");
                    Intent intent = new Intent(getActivity(), CommonBaseActivity.class);
                    intent.putExtra("flowType", 5);
                    intent.putExtra("imagePath", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Decodes the whole file at path into a bitmap and prints it scaled to fit the page. Any
     * exception is caught and shown as a short toast.
     */
    private void doPrint(String path) {
        try {

            PrintHelper photoPrinter = new PrintHelper(getActivity());
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            photoPrinter.printBitmap("A-One Scanner Print", BitmapFactory.decodeFile(path));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error! Please try Again!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with code 6022 or 4022 refreshes the list and asks the host to show an
        // interstitial ad. Other codes and cancelled results are ignored here, though onResume
        // still refreshes.
        if (requestCode == 6022 && resultCode == Activity.RESULT_OK) {
            updateRootDirectory();
            updateAdapter();
            ((PreviewImageActivity) getActivity()).showInterstatialAds(true);
        } else if (requestCode == 4022 && resultCode == Activity.RESULT_OK) {
            updateRootDirectory();
            updateAdapter();
            ((PreviewImageActivity) getActivity()).showInterstatialAds(true);
        }
    }

    /**
     * Builds a fresh adapter over the current list. When the list is null, nothing changes. When
     * the list is empty, the adapter is set but the position and label keep their old values.
     */
    private void updateAdapter() {
        try {
            if (DocumentsListActivity.imagesList != null) {
                mCustomPagerAdapter = new CustomPagerAdapter(getActivity(), DocumentsListActivity.imagesList);
                mViewPager.setAdapter(mCustomPagerAdapter);
                if (DocumentsListActivity.imagesList.size() > 0) {
                    // Clamps an index left past the end. A list that shrank from 5 to 4 pages
                    // turns selectedPos 4 into 3 and the label into "4  /  4".
                    if (PreviewImageActivity.selectedPos >= DocumentsListActivity.imagesList.size()) {
                        PreviewImageActivity.selectedPos = DocumentsListActivity.imagesList.size() - 1;
                    }
                    mViewPager.setCurrentItem(PreviewImageActivity.selectedPos);
                    pageIndex.setText(PreviewImageActivity.selectedPos + 1 + "  /  " + DocumentsListActivity.imagesList.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRootDirectory() {
        try {
            org.renvavel.docscanner.helper.Utils utils = new org.renvavel.docscanner.helper.Utils(getActivity());
            // The new TreeMap uses the DescOrder comparator when MainActivity.folderSortOrder is
            // 1, and natural key order otherwise.
            if (MainActivity.folderSortOrder == 1) {
                MainActivity.directoryList = new TreeMap<>(new org.renvavel.docscanner.helper.Utils.DescOrder());
            } else {
                MainActivity.directoryList = new TreeMap<>();
            }

            File rootFile = new File(context.getFilesDir().getPath(), "/PdfConverter");
            utils.displayDirectoryContents(rootFile, false);
            // TreeMap.get returns null for a missing key, so a document whose key is gone leaves
            // imagesList null, and updateAdapter then skips the rebuild.
            DocumentsListActivity.imagesList = MainActivity.directoryList.get(DocumentsListActivity.key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes each file in Common.IMAGE_DIR_PATH whose name contains Common.IMAGE_NAME, ignoring
     * individual delete results. The directory itself is then deleted if its listing is null or
     * empty.
     */
    private void deleteImage() {
        File file = new File(Common.IMAGE_DIR_PATH);
        if (file.isDirectory()) {
            String[] fileNames = file.list();
            if (fileNames != null) {
                for (int i = 0; i < fileNames.length; i++) {
                    if (fileNames[i].contains(Common.IMAGE_NAME)) {
                        new File(file, fileNames[i]).delete();
                    }
                }
            }
        }

        File fileDir = new File(Common.IMAGE_DIR_PATH);
        if (fileDir.isDirectory()) {
            String[] children = fileDir.list();
            if (children == null || children.length == 0) {
                boolean deleted = fileDir.delete();
                if (!deleted) {
                    // A failed directory delete is reported only by this toast; nothing is
                    // retried.
                    Toast.makeText(getActivity(), "Deletion of directory failed!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Opens CommonBaseActivityOCR with flowType 7 and the slide transition, then hides the
     * ScanActivity loader. Any exception is printed and swallowed.
     */
    private void ShowHorizontalLineActivity() {
        try {
            Intent intent = new Intent(getActivity(), CommonBaseActivityOCR.class);
            intent.putExtra("flowType", 7);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            ScanActivity.hideLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no arguments because all state is read from static fields.
     */
    public static PreviewFragment newInstance() {
        PreviewFragment fragment = new PreviewFragment();
        return fragment;
    }

    /**
     * Opens the signature sheet for the visible page, passing false and "Preview" along with its
     * path, on the activity's fragment manager. Any exception is printed and swallowed.
     */
    public void showBottomSheetDialogFragment() {
        try {
            SignatureBottomSheetFragment signatureBottomSheetDialog = new SignatureBottomSheetFragment(false,
                    "Preview", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
            signatureBottomSheetDialog.show(getActivity().getSupportFragmentManager(), signatureBottomSheetDialog.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

/*
 * Shows a three-page tab view of scan history, favourites and code generation, with a speed-dial
 * menu of actions on the stored scans. For an export action, createImages reads either the
 * favourite rows or all rows from DatabaseHelper, depending on the static historyFavourite flag.
 * It decodes each row's JSON scan data into a bitmap and writes JPEGs into a freshly cleared
 * QrScanFiles folder under the app's files directory. The resulting path list in imagesList then
 * feeds the PDF builder, a multi-file share intent, or a zip of that folder. onCreateView must run
 * first, because it creates the pager, the menu helpers and the database helper that every later
 * click relies on.
 */
package barcodescanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;
import barcodescanner.utils.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import barcodescanner.utils.ImageUtil;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.itextpdf.text.DocumentException;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.scanlibrary.common.BaseFragment;
import com.scanlibrary.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvavel.docscanner.R;

public class TabHistoryFavouriteFragment extends BaseFragment {
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These static flags are shared by all instances and by other classes. Nothing in this class
     * assigns them, but historyFavourite decides both which rows get exported and which child
     * pages updateSpecificFragment refreshes.
     */
    public static boolean historyStatus = true;
    public static boolean historyFavourite;
    public static boolean QrCodeSelection;
    ViewPager viewPager;
    Adapter adapter;
    /**
     * createImages replaces this list on every export. The click handler checks its size
     * afterwards to decide whether to go on with the PDF, share or zip step.
     */
    public ArrayList<HistoryModel> historyModelArrayList = new ArrayList<>();
    /**
     * displayDirectoryContents rebuilds this list on each call and returns it, so after an export
     * imagesList is this same list object.
     */
    ArrayList<String> fileList;
    private DatabaseHelper databaseHelper;
    SpeedDialView speedDialView;
    Context context;
    Activity activity;
    CreateZipFile createZipFile;
    CreatePdfAndPreview createPdfAndPreview;
    /**
     * Holds the canonical paths of the JPEGs found in QrScanFiles. It starts empty and is
     * refreshed only when createImages finds rows, so with no rows it keeps the previous export's
     * paths.
     */
    ArrayList<String> imagesList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, so fields such as the lists and
        // helpers survive. The view itself is still rebuilt through onCreateView.
        setRetainInstance(true);

    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mTabsView = inflater.inflate(R.layout.tab_layout_history_main, container, false);

        // Any failure in this block is only printed. The inflated view is still returned, possibly
        // without a working pager, menu or database helper.
        try {
            viewPager = (ViewPager) mTabsView.findViewById(R.id.viewpager);
            // The adapter must be attached before the tab layout is linked, because
            // setupWithViewPager builds its tabs from the adapter's page titles.
            setupViewPager(viewPager);
            TabLayout tabLayout = (TabLayout) mTabsView.findViewById(R.id.result_tabs);
            tabLayout.setupWithViewPager(viewPager);
            setupFloatingButton(mTabsView);
            // This is created after the menu listener is installed, which is fine because the
            // listener only reaches databaseHelper later, through createImages when an item is
            // clicked.
            databaseHelper = new DatabaseHelper(getActivity());

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setUserProperty("HistoryTabFragment", "HistoryTabFragment Opened");

            mFirebaseAnalytics.setCurrentScreen(getActivity(), "HistoryTabFragment", null /* class override */);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mTabsView;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setTAG(String TAG) {
    }

    /**
     * Adds six speed-dial items and one listener that dispatches on the clicked item's id. context
     * and activity are captured here from the host and reused by the share branch and by both
     * export helpers.
     */
    private void setupFloatingButton(View mTabsView) {
        context = getActivity();
        activity = getActivity();
        createZipFile = new CreateZipFile(context, (FragmentActivity) activity);
        createPdfAndPreview = new CreatePdfAndPreview(context, activity);
        speedDialView = (SpeedDialView) mTabsView.findViewById(R.id.speedDial);

        // Each builder's first argument is the id matched by the listener's switch. An item whose
        // id has no case there falls to the default branch and does nothing.
        speedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_pdf, R.drawable.ic_picture_as_pdf)
                        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()))
                        .setLabel(R.string.create_share_pdf)
                        .setLabelColor(Color.WHITE)
                        .setFabBackgroundColor(Color.RED)
                        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.material_orange_a700, getActivity().getTheme()))
                        .create()
        );
        speedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_images, R.drawable.ic_image_share_all)
                        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()))
                        .setLabel(R.string.share_images)
                        .setLabelColor(Color.WHITE)
                        .setFabBackgroundColor(getActivity().getResources().getColor(R.color.green))
                        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.material_green_a400, getActivity().getTheme()))
                        .create()
        );
        speedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_images_zip, R.drawable.zip_images)
                        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()))
                        .setLabel(R.string.share_zip_images)
                        .setLabelColor(Color.WHITE)
                        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.yellow_accent_700, getActivity().getTheme()))
                        .create()
        );
        speedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_delete, R.drawable.ic_action_delete_forever)
                        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()))
                        .setLabel(R.string.delete_all)
                        .setLabelColor(Color.WHITE)
                        .setFabBackgroundColor(Color.MAGENTA)
                        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getActivity().getTheme()))
                        .create()
        );

        speedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_genrate_qr, R.mipmap.ic_launcher)
                        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()))
                        .setLabel(R.string.generate_qr_code)
                        .setLabelColor(Color.WHITE)
                        .setFabBackgroundColor(getActivity().getResources().getColor(R.color.green))
                        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.material_purple_a400, getActivity().getTheme()))
                        .create()
        );
        speedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_camera, R.drawable.ic_menu_camera)
                        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()))
                        .setLabel(R.string.scan_again)
                        .setLabelColor(Color.WHITE)
                        .setFabBackgroundColor(Color.DKGRAY)
                        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getActivity().getTheme()))
                        .create()
        );

        speedDialView.setOnActionSelectedListener(actionItem -> {
            int viewId = actionItem.getId();
                // The host activity is told which item was picked, then content_frame is swapped
                // to the scanner fragment.
            if (viewId == R.id.fab_camera) {
                    ((MainActivity) getActivity()).itemClicked("fab_camera");
                    getBaseActivity().replaceView(R.id.content_frame,
                            new QrCodeScannerFragment(),
                            true,
                            true);
                    return false;
            } else if (viewId == R.id.fab_genrate_qr) {
                    ((MainActivity) getActivity()).itemClicked("fab_genrate_qr");
                    getBaseActivity().replaceView(R.id.content_frame,
                            new SelectQrCodeTypeFragment(),
                            true,
                            true);
                    return false;

            } else if (viewId == R.id.fab_genrate_barcode) {
                    ((MainActivity) getActivity()).itemClicked("fab_genrate_barcode");

                    getBaseActivity().replaceView(R.id.content_frame,
                            new BarcodeTypeSelectionFragment(),
                            true,
                            true);
                    return false;
            } else if (viewId == R.id.fab_pdf) {
                    try {
                        ((MainActivity) getActivity()).itemClicked("fab_pdf");

                        // createImages refreshes historyModelArrayList and imagesList. When no
                        // rows exist it only shows a dialog, so the size check below is what stops
                        // a PDF from being built.
                        createImages();

                        if (historyModelArrayList.size() > 0) {
                            // The PDF goes to a PdfFiles folder under the app's files directory,
                            // under the name QrScanFiles, and is built from the JPEG paths just
                            // written.
                            createPdfAndPreview.createPdf(historyModelArrayList,
                                    getActivity().getFilesDir().getAbsolutePath() + "/PdfFiles/",
                                    1, imagesList, "QrScanFiles");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                    return false;
            } else if (viewId == R.id.fab_images) {
                    try {
                        ((MainActivity) getActivity()).itemClicked("fab_images");

                        createImages();

                        if (historyModelArrayList.size() > 0) {
                            String description = "A-One Scanner Qr-Barcode Images";

                            // The intent carries several files at once as JPEGs. The read-grant
                            // flag lets the receiving app open the content URIs added below.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, description);
                            sendIntent.setType("image/jpeg");
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // The extra text line is attached only when Constants.SHOW_ADS is set.
                            if (Constants.SHOW_ADS) {
                                String msg = "File Made By - 'Sign Doc' App \n" + context.getResources().
                                        getString(R.string.get_it_from_play_store);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            }

                            ArrayList<Uri> uris = new ArrayList<>();
                            for (String file : imagesList) {
                                File fileIn = new File(file);
                                // FileProvider turns each private file path into a content URI
                                // under the authority stored in R.string.content_provide_path. If
                                // the path is not served by that provider, the exception is caught
                                // below and nothing is shared.
                                Uri u = FileProvider.getUriForFile(getActivity(), getActivity().getString(R.string.content_provide_path), fileIn);
                                uris.add(u);

                            }
                            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            startActivity(sendIntent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
            } else if (viewId == R.id.fab_images_zip) {
                    ((MainActivity) getActivity()).itemClicked("fab_images_zip");
                    try {
                        createImages();

                        if (historyModelArrayList.size() > 0) {
                            // The archive is written into PdfFiles rather than into QrScanFiles,
                            // so the zip is not created inside the folder it is packing.
                            String srcFilePath = getActivity().getFilesDir() + "/PdfFiles/QrScanFiles.zip";
                            String srcFolderPath = getActivity().getFilesDir() + "/QrScanFiles/";
                            createZipFile.zipFileAtPath(srcFolderPath, srcFilePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
            } else if (viewId == R.id.fab_delete) {
                    ((MainActivity) getActivity()).itemClicked("fab_delete");
                    ((MainActivity) getActivity()).deleteAllRowDataDialog();
                    return false;
            } else {
                    return false;
            }
        });
    }

    /**
     * Refreshes the child pages by fixed position: 0 is history and 1 is favourites, as set by
     * setupViewPager. In favourite mode both pages rebuild their lists; otherwise history gets
     * updateData and favourites are rebuilt. This works because getItem returns the stored
     * instances rather than new fragments.
     */
    public void updateSpecificFragment() {
        adapter = (Adapter) viewPager.getAdapter();
        if (historyFavourite) {
            ((ScanHistoryFavouriteFragment) adapter.getItem(1)).recreateList();
            ((ScanHistoryFragment) adapter.getItem(0)).recreateList();
        } else {
            ((ScanHistoryFragment) adapter.getItem(0)).updateData();
            ((ScanHistoryFavouriteFragment) adapter.getItem(1)).recreateList();
        }
    }

    // Writes the stored scan images to the QrScanFiles directory for sharing
    private void createImages() {
        // The static flag picks the data source, so the export matches whichever tab mode was last
        // set elsewhere.
        if (historyFavourite) {
            historyModelArrayList = databaseHelper.getAllFavouriteDataWithImages();
        } else {
            historyModelArrayList = databaseHelper.getAllDataWithImages();
        }

        if (historyModelArrayList.size() > 0) {
            // The folder is made sure to exist and then emptied, so after the write it holds only
            // this batch. Without the delete step, files from earlier exports would also end up in
            // the PDF, share or zip.
            createDirectory();
            deleteOldFilesIfAny();
            imagesList = createNewImages();
        } else {
            showDialog("No Data Found!", "Please Scan a code first.");
        }
    }

    private ArrayList<String> createNewImages() {

        for (int i = 0; i < historyModelArrayList.size(); i++) {
            // The name joins the row index and the current time to the second. The index keeps
            // names distinct when several rows are written within the same second, for example
            // Img_0_… and Img_1_… from one run.
            String fileName = "Img_" + i + "_" + new SimpleDateFormat("ddMMyyyyhhmmss").format(new Date()) + ".jpg";
            try {
                // Each row stores its scan as JSON for ScanDataModel, and ImageUtil.convert turns that
                // model's image data into a bitmap.
                Gson gson = new Gson();
                ScanDataModel scanDataModel = gson.fromJson(historyModelArrayList.get(i).getScanData(), ScanDataModel.class);
                Bitmap bitmap = ImageUtil.convert(scanDataModel.getImageData());
                String path = getActivity().getFilesDir().getAbsolutePath();
                File parentDir = new File(path + "/QrScanFiles/");
                // This repeats the folder check so the method still works if called on its own. A
                // failed mkdirs is only logged, and the write below then throws inside the try.
                if (!parentDir.exists()) {
                    boolean success = parentDir.mkdirs();
                    if (success) {
                        Log.d(TAG, "Successfully created the parent dir:"
                                + parentDir.getName());
                    } else {
                        Log.d(TAG, "Failed to create the parent dir:"
                                + parentDir.getName());
                    }
                }
                File destination = new File(parentDir, fileName);
                if (destination.exists()) {
                    destination.delete();
                }
                Log.i("LOAD", path + fileName);
                FileOutputStream out = new FileOutputStream(destination);
                try {
                    // Quality 60 on the 0–100 JPEG scale keeps shared files small at some cost in
                    // detail.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The returned list comes from listing the folder, not from the names just written. It
        // therefore holds every file present after the loop, in whatever order the file system
        // returns them.
        imagesList = displayDirectoryContents(new File(getActivity().getFilesDir().getAbsolutePath(),
                "/QrScanFiles"));
        return imagesList;
    }

    /**
     * Lists only the direct children of dir. Subdirectories are printed but neither added nor
     * searched, and each regular file is added by its canonical path, so the result holds plain
     * files only.
     */
    public ArrayList<String> displayDirectoryContents(File dir) {

        try {
            fileList = new ArrayList<String>();

            File[] files = dir.listFiles();

            for (File file : files) {
                if (file.isDirectory()) {
                    System.out.println("     file:" + file.getCanonicalPath());
                } else {
                    System.out.println("     file:" + file.getCanonicalPath());
                    fileList.add(file.getCanonicalPath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Removes every entry in QrScanFiles without recursing. File.delete fails on a non-empty
     * subdirectory, so only files and empty folders are removed. A missing folder is simply
     * skipped.
     */
    private void deleteOldFilesIfAny() {
        File folderFile = new File(getActivity().getFilesDir().getAbsolutePath(), "/QrScanFiles/");
        String[] entries;
        if (folderFile.isDirectory()) {
            entries = folderFile.list();

            if (entries != null) {
                for (String s : entries) {
                    File currentFile = new File(folderFile, s);
                    currentFile.delete();
                }
            }
        }
    }

    private void createDirectory() {
        // Creates QrScanFiles when it is missing. A failure is only logged, and later writes into
        // the folder then fail inside their own try blocks.
        File folder = new File(getActivity().getFilesDir().getAbsolutePath(), "/QrScanFiles");
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        if (success) {
        } else {
            Log.d("MainActivity", "Oops! Failed create  directory");
        }
    }

    /**
     * The order of addFragment calls fixes the page positions 0, 1 and 2 that
     * updateSpecificFragment casts against. Reordering these calls would break those casts.
     */
    public void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new ScanHistoryFragment(), "History");
        adapter.addFragment(new ScanHistoryFavouriteFragment(), "Favourite");
        adapter.addFragment(new SelectQrCodeTypeFragment(), "Generate");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments created once in setupViewPager and hands back those same instances. The two
     * lists are filled together by addFragment, so the title at index i always belongs to the
     * fragment at index i.
     */
    class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);

        }

        @Override
        public int getCount() {
            // The pager asks only for positions below this count, so getItem and getPageTitle
            // never index past either list.
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}

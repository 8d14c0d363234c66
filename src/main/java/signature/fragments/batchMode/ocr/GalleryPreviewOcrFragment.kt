/*
 * Shows every file in CamSignatureActivity.outputDirectory as a swipeable page in a ViewPager and
 * lets the user edit, erase, compress, share or delete the page on screen. The list of paths lives
 * in the companion object, so it is shared by all instances, and the current ViewPager item is the
 * index into it for every action. onViewCreated must run before anything else, because it sets
 * mViewPager and pageIndex, which later code dereferences with !!. Changes made by other screens
 * come back through onActivityResult or onResume, and both call setAdapter, which reads the
 * directory again and rebuilds the pages.
 */
package signature.fragments.batchMode.ocr

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.Navigation
import androidx.print.PrintHelper
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scanlibrary.ScanActivity
import com.scanlibrary.Utils
import com.scanlibrary.common.BaseFragment
import com.scanlibrary.utils.BitmapUtils
import com.scanlibrary.utils.Common
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TreeMap

import org.renvavel.docscanner.CommonBaseActivity
import org.renvavel.docscanner.CommonBaseActivityOCR
import org.renvavel.docscanner.DocumentsListActivity
import org.renvavel.docscanner.EraseContentActivity
import org.renvavel.docscanner.MainActivity
import org.renvavel.docscanner.PreviewImageActivity
import org.renvavel.docscanner.R
import org.renvavel.docscanner.RemoveBackgroundPreviewActivity
import org.renvavel.docscanner.adapter.CustomPagerAdapter
import org.renvavel.docscanner.amazepicture.SignatureLayout
import org.renvavel.docscanner.fragment.ShareBottomSheetDialog
import org.renvavel.docscanner.fragment.SignatureBottomSheetFragment
import org.renvavel.docscanner.helper.CreatePdfAndPreview
import org.renvavel.docscanner.helper.CreateZipFile
import org.renvavel.docscanner.stickerview.NewSignatureStickerActivity

import signature.CamSignatureActivity

/**
 * Fragment that pages through the output directory's images. Most actions start another activity
 * with request code 4022, and onActivityResult reloads the list when it returns.
 */
class GalleryPreviewOcrFragment : BaseFragment(), View.OnClickListener {
    /**
     * Updated only by onPageSelected. It stays 0 until the user first swipes, so an early tap on
     * the result button passes page 0.
     */
    var selectedViewPagerIndex: Int = 0
    /**
     * Replaced with a new adapter each time the list is rebuilt.
     */
    var mCustomPagerAdapter: CustomPagerAdapter? = null
    var mViewPager: ViewPager? = null
    var ocrEditButton: Button? = null
    var ocrResultButton: Button? = null

    /**
     * Both helpers are created in setContext at the start of onViewCreated.
     */
    var createZipFile: CreateZipFile? = null
    var createPdfAndPreview: CreatePdfAndPreview? = null

    /**
     * Shows the 1-based current page and the total, for example "3  /  5".
     */
    var pageIndex: TextView? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.batch_mode_ocr_image_preview_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One try covers the whole setup. An exception at any step prints its stack trace, and
        // every step after it is skipped.
        try {
            // Runs first. requireContext and requireActivity throw unless the fragment is
            // attached.
            setContext()
            mViewPager = view.findViewById(R.id.pager)

            ocrEditButton = view.findViewById(R.id.ocrEditButton)
            ocrEditButton!!.setOnClickListener {
                try {
                    // The path for the page on screen. The same index is then passed to
                    // ScanActivity.
                    val file = File(imagesListGalleryPreview[mViewPager!!.currentItem])
                    Utils(context)
                    Utils.fileSize(file)
                    Common.newDirectoryName = CamSignatureActivity.createdFolderName + ""
                    // ScanActivity.position is 1-based, so page index 0 gives 1.
                    ScanActivity.position = mViewPager!!.currentItem + 1
                    val intent = Intent(getActivity(), ScanActivity::class.java)
                    intent.putExtra("selectContent", imagesListGalleryPreview[mViewPager!!.currentItem])
                    // A 4022 result with RESULT_OK reloads the list in onActivityResult.
                    startActivityForResult(intent, 4022)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            ocrResultButton = view.findViewById(R.id.ocrResultButton)
            ocrResultButton!!.setOnClickListener {
                try {
                    // Passes the last swiped-to index to PreviewImageActivity through its static
                    // field.
                    PreviewImageActivity.selectedPos = selectedViewPagerIndex
                    // Click handlers already run on the main thread, so runOnUiThread runs this
                    // block at once.
                    requireActivity().runOnUiThread(

                        ) {
                            // Navigates with Safe Args directions, passing the output directory's
                            // absolute path and the string "0".
                            Navigation.findNavController(requireActivity(), R.id.fragment_container).navigate(
                                GalleryPreviewOcrFragmentDirections.actionToOcrPreview(
                                CamSignatureActivity.outputDirectory.absolutePath,
                                "0"))
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            pageIndex = view.findViewById(R.id.pageIndex)

            // The list is static and may still hold paths from an earlier view, so it is emptied
            // before refilling.
            imagesListGalleryPreview.clear()
            // listFiles returns null when the directory is missing. files.size then throws, and
            // the outer catch skips the rest of the setup.
            val files = CamSignatureActivity.outputDirectory.listFiles()

            // newest files first
            run {
                // Walks from the last index down to 0, so a listing [a, b, c] becomes [c, b, a].
                var i = files.size - 1
                while (i >= 0) {
                    imagesListGalleryPreview.add(files[i].absolutePath)
                    i--
                }
            }

            mCustomPagerAdapter = CustomPagerAdapter(getActivity(), imagesListGalleryPreview)
            mViewPager!!.setAdapter(mCustomPagerAdapter)

            mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                ) { 
                }

                override fun onPageSelected(position: Int) {
                    // The label is 1-based. For position 2 with 5 paths it reads "3  /  5".
                    pageIndex!!.setText("${position + 1}  /  ${imagesListGalleryPreview.size}")
                    // Saved for the result button.
                    selectedViewPagerIndex = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            // The listener is a property initializer, so it is already set by the time
            // onViewCreated runs.
            val navigation = view.findViewById<View>(R.id.navigation_menu_top) as BottomNavigationView
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerTop)

            // A view gets key events only while it has focus, so it is made focusable and given
            // focus before the key listener is attached.
            view.isFocusableInTouchMode = true
            view.requestFocus()

            // Back is handled only on ACTION_UP. The matching ACTION_DOWN returns false, and
            // returning true on the up event consumes it.
            view.setOnKeyListener { v, keyCode, event ->
                return@setOnKeyListener if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    requireActivity().onBackPressed()
                    true
                } else {
                    false

                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Dispatches the top menu by item id and returns true for each id it handles. An unknown id,
     * or an exception thrown outside the inner try blocks, returns false.
     */
    private val mOnNavigationItemSelectedListenerTop = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        try {
            // Stored in the static selectedPosition so that setAdapter can return to this page
            // after a reload.
            selectedPosition = mViewPager!!.currentItem
            // Guards the lookup. With an empty list, index 0 is not below size 0, so
            // selectedImagePath keeps its old value.
            if (selectedPosition < imagesListGalleryPreview.size) {
                CamSignatureActivity.selectedImagePath = imagesListGalleryPreview[selectedPosition]
            }

            if (item.itemId == renvavel.scanlibrary.R.id.navigation_back) {
                requireActivity().onBackPressed()
                return@OnNavigationItemSelectedListener true
            } else if (item.itemId == renvavel.scanlibrary.R.id.navigation_erase) {
                try {
                    // A single-choice dialog preselected at index MainActivity.folderSortOrder.
                    // The callback picks the action by comparing the chosen text with string
                    // resources.
                    MaterialDialog.Builder(requireActivity()).title(requireActivity().getResources().getString(R.string.select_title))
                            .items(renvavel.scanlibrary.R.array.sort_erase_option)
                            .itemsCallbackSingleChoice(
                                    MainActivity.folderSortOrder
                            ) { dialog, itemView, which, text ->
                                if (text == requireActivity().getResources().getString(
                                            renvavel.scanlibrary.R.string.erase_text
                                    )
                                ) {
                                    val i = Intent(getActivity(), EraseContentActivity::class.java)
                                    i.putExtra(
                                            "selectContent",
                                            imagesListGalleryPreview[mViewPager!!.currentItem])
                                    // Returns through the 4022 branch of onActivityResult.
                                    startActivityForResult(i, 4022)
                                    requireActivity().overridePendingTransition(
                                            renvavel.scanlibrary.R.anim.slide_in_right,
                                            renvavel.scanlibrary.R.anim.slide_out_left
                                    )
                                } else if (text == requireActivity().getResources().getString(R.string.text_and_background_erase)) {
                                    val i = Intent(context, RemoveBackgroundPreviewActivity::class.java)
                                    // Sends PreviewImageActivity.selectedPos, which the result
                                    // button sets. Without a tap on that button it is whatever the
                                    // static field already holds.
                                    i.putExtra("selectedPos", PreviewImageActivity.selectedPos)
                                    i.putExtra(
                                            "selectedImage",
                                            imagesListGalleryPreview[mViewPager!!.currentItem]
                                    )
                                    // No branch matches 7022, so its result reaches the final else
                                    // in onActivityResult, which reloads the list whatever the
                                    // result code is.
                                    startActivityForResult(i, 7022)
                                    requireActivity().overridePendingTransition(
                                            renvavel.scanlibrary.R.anim.slide_in_right,
                                            renvavel.scanlibrary.R.anim.slide_out_left
                                    )
                                }
                                true
                            }.positiveText(R.string.choose).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return@OnNavigationItemSelectedListener true
            }else if (item.itemId == renvavel.scanlibrary.R.id.navigation_compress) {
                val getImageCompressFlow = Intent(activity, CommonBaseActivity::class.java)
                // Starts CommonBaseActivity with flowType 6 and the current page's path.
                getImageCompressFlow.putExtra("flowType", 6)
                getImageCompressFlow.putExtra("imagePath", imagesListGalleryPreview[mViewPager!!.currentItem])
                startActivityForResult(getImageCompressFlow, 4022)
                return@OnNavigationItemSelectedListener true
            }else if (item.itemId == renvavel.scanlibrary.R.id.navigation_share) {
                try {
                    val path = imagesListGalleryPreview[mViewPager!!.currentItem]
                    // The sheet is given the path of the page on screen.
                    val shareBottomSheetDialog = ShareBottomSheetDialog(1, "Batch Image Share", path, true)
                    shareBottomSheetDialog.show(requireActivity().supportFragmentManager, shareBottomSheetDialog.tag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return@OnNavigationItemSelectedListener true
            }else if (item.itemId == renvavel.scanlibrary.R.id.navigation_delete) {
                // Confirmation dialog. cancelable(false) means it closes only through OK or
                // Cancel.
                MaterialDialog.Builder(requireActivity()).content(
                        requireActivity().getResources().getString(
                                R.string.are_you_sure_to_delete_this_image
                        )
                ).positiveText(R.string.OK).negativeText(
                        R.string.CANCEL
                ).cancelable(false).iconRes(
                        R.drawable.ic_dialog_alert
                ).positiveColorRes(com.divyanshu.draw.R.color.ytl_theme_blue_color).onPositive(
                        object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(
                                    dialog: MaterialDialog,
                                    action: DialogAction
                            ) {
                                try {
                                    dialog.cancel()

                                    // Deleting with an empty list shows the no-file toast instead
                                    // of indexing.
                                    if (imagesListGalleryPreview.size > 0) {
                                        val path = imagesListGalleryPreview[mViewPager!!.currentItem]
                                        val file: File = File(path)
                                        // If the file is already gone, nothing is shown and the
                                        // pages are not rebuilt.
                                        if (file.exists()) {
                                            val deleted: Boolean = file.delete()
                                            if (deleted) {
                                                Toast.makeText(
                                                        context,
                                                        requireActivity().getResources().getString(
                                                                renvavel.scanlibrary.R.string.file_deleted_success
                                                        ),
                                                        Toast.LENGTH_LONG
                                                ).show()
                                                // Reloads from disk and restores selectedPosition.
                                                // Deleting page 5 of 5 leaves selectedPosition at 4,
                                                // and ViewPager clamps that to the new last index,
                                                // 3.
                                                setAdapter()
                                            } else {
                                                Toast.makeText(
                                                        context,
                                                        requireActivity().getResources().getString(
                                                                renvavel.scanlibrary.R.string.error_please_try_again
                                                        ),
                                                        Toast.LENGTH_LONG
                                                ).show()
                                            }
                                        }
                                    } else {
                                        Toast.makeText(
                                                context,
                                                requireActivity().getResources().getString(
                                                        R.string.no_file_found_please_create_a_file_first
                                                ),
                                                Toast.LENGTH_LONG
                                        ).show()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                ).onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(
                            dialog: MaterialDialog,
                            action: DialogAction
                    ) {
                        dialog.cancel()

                    }
                }).show()
                return@OnNavigationItemSelectedListener true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached for ids that match no branch, or after a caught exception.
        return@OnNavigationItemSelectedListener false
    }


    /**
     * Rebuilds the page list from disk in the same reversed order as onViewCreated. It then
     * installs a new adapter, returns to selectedPosition and refreshes the counter.
     */
    private fun setAdapter() {
        // Like the setup code, a null listing makes files.size throw here. Callers in
        // onActivityResult catch it, while onResume does not wrap the call.
        val files = CamSignatureActivity.outputDirectory.listFiles()

        imagesListGalleryPreview.clear()

        var i = files.size - 1
        while (i >= 0) {
            imagesListGalleryPreview.add(files[i].absolutePath)
            i--
        }

        mCustomPagerAdapter = CustomPagerAdapter(getActivity(), imagesListGalleryPreview)
        mViewPager!!.setAdapter(mCustomPagerAdapter)
        mViewPager!!.setCurrentItem(selectedPosition)
        // The total uses files.size, which equals the list size because every file was added.
        pageIndex!!.text = "${(mViewPager!!.currentItem + 1)}  /  ${files.size}"
    }

    /**
     * Both helpers take the context and the activity, so this must run while the fragment is
     * attached.
     */
    private fun setContext() {
        createZipFile = CreateZipFile(requireContext(), requireActivity())
        createPdfAndPreview = CreatePdfAndPreview(requireContext(), requireActivity())
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {

    }

    /**
     * Static state shared by every instance of the fragment for the life of the process.
     */
    companion object {
        /**
         * Written by the navigation listener and read by setAdapter to restore the page.
         */
        var selectedPosition = 0
        var imagesListGalleryPreview: ArrayList<String> = ArrayList()

        fun newInstance(): GalleryPreviewOcrFragment {
            return GalleryPreviewOcrFragment()
        }

    }

    /**
     * Runs after onViewCreated, so mViewPager and pageIndex are set. Reloading here picks up files
     * changed while the fragment was not visible.
     */
    override fun onResume() {
        super.onResume()
        setAdapter()
    }

    override fun setTAG(TAG: String) {

    }

    override fun onClick(v: View) {

    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Result 999 carries an image Uri, which goes to UCrop with a 16:9 ratio and a maximum
            // size of 1024 x 300. The copy is saved under filesDir/PdfConverter/Signatures.
            if (resultCode == RESULT_OK && requestCode == 999) {
                val croppedImageUri = data!!.data

                val d = Calendar.getInstance().time
                val mImageMon: String = BitmapUtils.getMonth(d).toString()
                val mImageDays: String = BitmapUtils.getDay(d).toString()
                var mImageTimes: String =
                        SimpleDateFormat("HH:mm:ss").format(d).toString()
                // Strips the colons, so a time of 14:05:09 becomes 140509 and the name becomes
                // "IMG_" + month + day + "140509".
                mImageTimes = mImageTimes.replace(":", "")
                val mImageName = "IMG_$mImageMon$mImageDays$mImageTimes"

                val output = File(requireActivity().filesDir!!.absoluteFile.toString()+ "/PdfConverter/Signatures/" + mImageName + ".jpg")

                // Starting UCrop with this fragment sends its result back here with
                // UCrop.REQUEST_CROP.
                UCrop.of(croppedImageUri!!, Uri.fromFile(output))

                        // Set target aspect ratio to 16:9
                        .withAspectRatio(16f, 9f)

                        // Set maximum size of the result to (1024 x 300)
                        .withMaxResultSize(1024, 300)

                        // Add to intent, and start the Image Crop Activity
                        .start(requireContext(), this)
            } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {// Get an Uri for the cropped file
                // The Uri of the cropped file that UCrop wrote.
                val imageUri: Uri? = UCrop.getOutput(data!!)

                try {
                    val imageStream: InputStream? = requireActivity().contentResolver.openInputStream(imageUri!!)
                    // use closes the stream after the block, also when the block throws.
                    imageStream.use {
                        val selectedImage: Bitmap? = BitmapFactory.decodeStream(imageStream)
                        // The decoded bitmap is handed over in a static field before
                        // NewSignatureStickerActivity starts. decodeStream gives null for data it
                        // cannot decode.
                        SignatureLayout.bitmapTransparent = selectedImage
                        val i = Intent(getActivity(), NewSignatureStickerActivity::class.java)
                        i.putExtra(
                                "selectContent",
                                imagesListGalleryPreview[mViewPager!!.currentItem])
                        startActivityForResult(i, 4022)
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {// Handle cropping error
                val cropError: Throwable? = UCrop.getError(data!!)
            } else if (requestCode == 6022 && resultCode == RESULT_OK) {
                setAdapter()
            } else if (requestCode == 4022 && resultCode == RESULT_OK) {
                setAdapter()
            } else {
                setAdapter()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Decodes the image at the path and prints it scaled to fit the page. Any exception shows the
     * retry toast instead.
     */
    private fun doPrint(path:String) {
        try {
            PrintHelper(requireActivity()).also { printHelper ->
                // Sets the scale mode of this helper, which can be SCALE_MODE_FIT or SCALE_MODE_FILL.
                printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT

                val bitmap = BitmapFactory.decodeFile(path)

                printHelper.printBitmap("A-One Scanner Print", bitmap) // the name of the job.
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireActivity(), requireActivity().getString(renvavel.scanlibrary.R.string.error_please_try_again), Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Rebuilds MainActivity.directoryList from filesDir/PdfConverter. When folderSortOrder is 1 it
     * uses the DescOrder comparator, otherwise the natural key order.
     */
    private fun updateRootDirectory() {
        try
        {
            val mRootDirectoryUtils = org.renvavel.docscanner.helper.Utils(getActivity())
            if (MainActivity.folderSortOrder == 1) {
                MainActivity.directoryList =
                        TreeMap<String, ArrayList<String>>(org.renvavel.docscanner.helper.Utils.DescOrder())
            } else {
                MainActivity.directoryList =
                        TreeMap<String, ArrayList<String>>()
            }
            mRootDirectoryUtils.displayDirectoryContents(
                    File(
                            requireActivity().filesDir.path,
                            "/PdfConverter"
                    ), false
            )
            // TreeMap.get returns null when DocumentsListActivity.key is not a key, so imagesList
            // can become null.
            DocumentsListActivity.imagesList =
                    MainActivity.directoryList.get(
                            DocumentsListActivity.key
                    )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes each entry in Common.IMAGE_DIR_PATH whose name contains Common.IMAGE_NAME as a
     * substring, then removes the directory if nothing is left in it.
     */
    private fun deleteImage() {
        // delete from device
        val delImgDir = File(Common.IMAGE_DIR_PATH)
        if (delImgDir.isDirectory) {
            val listFiles = delImgDir.list()
            // list() returns null on an I/O error, and then nothing is deleted.
            if (listFiles != null) {
                for (i in listFiles.indices) {
                    if (listFiles[i].contains(Common.IMAGE_NAME)) {
                        File(delImgDir, listFiles[i]).delete()
                    }
                }
            }
        }

        // if the directory is now empty then delete it
        val delDocsDir = File(Common.IMAGE_DIR_PATH)
        if (delDocsDir.isDirectory) {
            val listFiles = delDocsDir.list()
            // File.delete removes only empty directories, so the removal is tried only when the
            // listing is null or empty. A failure shows a toast.
            if (listFiles == null || listFiles.size == 0) {
                if (!delDocsDir.delete()) {
                    Toast.makeText(
                            activity,
                            requireActivity().resources.getString(R.string.delete_failed),
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Opens the signature sheet for the page on screen. An empty list makes the index throw, and
     * the catch prints the error.
     */
    fun showBottomSheetDialogFragment() {
        try {
            val path = imagesListGalleryPreview[mViewPager!!.currentItem]
            val signatureBottomSheetFragment = SignatureBottomSheetFragment(false, "GalleryPreview", path)
            signatureBottomSheetFragment.show(requireActivity().supportFragmentManager, signatureBottomSheetFragment.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Starts CommonBaseActivityOCR with flowType 7, then hides the ScanActivity loader.
     */
    private fun ShowHorizontalLineActivity() {
        try {
            val horizontalLineGetImageIntent = Intent(requireActivity(), CommonBaseActivityOCR::class.java)
            horizontalLineGetImageIntent.putExtra("flowType", 7)
            startActivity(horizontalLineGetImageIntent)
            // overridePendingTransition applies to the transition of the startActivity call just
            // before it, so it must follow that call directly.
            requireActivity().overridePendingTransition(
                    renvavel.scanlibrary.R.anim.slide_in_right,
                    renvavel.scanlibrary.R.anim.slide_out_left
            )
            ScanActivity.hideLoader()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Shows the images of a scanned document-copy folder in a swipeable pager with a page counter, and
 * lets the user delete or re-edit the image on screen. File paths are read from
 * CamSignatureActivity.outputIDScanDocCopyDirectory into the shared companion list, which
 * CustomPagerAdapter displays. Deleting removes the current file there and then the file with the
 * same name in the root directory passed in the navigation arguments. Editing starts ScanActivity,
 * and onActivityResult rebuilds the list and copies the edited file into
 * CamSignatureActivity.outputDirectory. onViewCreated must prepare the helpers and the
 * root-directory list before the buttons are used, and onResume then rebuilds the pager through
 * setAdapter.
 */
package signature.fragments.batchMode.scanIc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.fragment.navArgs
import androidx.print.PrintHelper
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.scanlibrary.ScanActivity
import com.scanlibrary.common.BaseFragment
import com.scanlibrary.utils.BitmapUtils
import com.scanlibrary.utils.Common
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.renvavel.docscanner.R
import org.renvavel.docscanner.adapter.CustomPagerAdapter
import org.renvavel.docscanner.amazepicture.SignatureLayout
import org.renvavel.docscanner.helper.CreatePdfAndPreview
import org.renvavel.docscanner.helper.CreateZipFile
import org.renvavel.docscanner.stickerview.NewSignatureStickerActivity

import signature.CamSignatureActivity
import signature.fragments.EXTENSION_WHITELIST
import signature.fragments.icScan.IcImagesViewFragment

/**
 * this is to preview the ic file from the scanned ic result
 */
class ScanIcImagesViewFragment : BaseFragment(), View.OnClickListener {

    /**
     * Navigation arguments: index is the page to open on and rootDirectory is the folder scanned
     * by setUpRootDirList; reading either without arguments supplied through navigation fails.
     */
    private val args: ScanIcImagesViewFragmentArgs by navArgs()
    var hostActivity: Activity? = null

    var mViewPager: ViewPager? = null
    var mCustomPagerAdapter: CustomPagerAdapter? = null
    /**
     * Whitelisted files from the root directory, newest name first; deleteIcPdfPreviewScreenImage
     * matches against it by file name only.
     */
    private lateinit var mediaList: MutableList<File>
    var createZipFile: CreateZipFile? = null
    var createPdfAndPreview: CreatePdfAndPreview? = null

    companion object {
        /**
         * Held in the companion object, so every instance of this fragment shares and overwrites
         * the same list, and the pager adapter reads it directly.
         */
        var imagesListGalleryPreview = ArrayList<String>()
        fun newInstance(): ScanIcImagesViewFragment {
            return ScanIcImagesViewFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ic_scan_duplicate_image_preview, container, false)
    }

    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            setContext()
            // Fills mediaList here so the delete handler below can search it.
            setUpRootDirList()

            val backButtonPreview = view.findViewById<ImageButton>(R.id.backbutton)
            backButtonPreview.setOnClickListener {
                requireActivity().onBackPressed()
            }


            mViewPager = view.findViewById(R.id.pager)
            // Cleared before refilling so that a reopened screen does not append to paths left by
            // an earlier instance.
            imagesListGalleryPreview.clear()
            val files = CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()
            for (i in files.indices) {
                imagesListGalleryPreview.add(files[i].absolutePath)
            }
            mCustomPagerAdapter = CustomPagerAdapter(requireActivity(), imagesListGalleryPreview)
            this.mViewPager!!.adapter = mCustomPagerAdapter
            // The counter starts from the index argument, shown 1-based: index 0 with 5 files
            // reads "1  /  5".
            view.findViewById<TextView>(R.id.pageIndex).text =
                "${args.index.toInt() + 1}" + "  /  " + "${files.size}"

            mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Keeps the counter in step with swipes, again 1-based against the current list
                // size.
                override fun onPageSelected(position: Int) {
                    view.findViewById<TextView>(R.id.pageIndex).text =
                        "${position + 1}" + "  /  " + "${imagesListGalleryPreview.size}"
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })


            // Delete asks for confirmation first; the dialog cannot be dismissed by tapping
            // outside it.
            view.findViewById<Button>(R.id.deleteBtn).setOnClickListener {
                MaterialDialog.Builder(requireActivity() as Context)
                    .content(
                        requireActivity().resources.getString(R.string.are_you_sure_to_delete_this_image)
                    )
                    .positiveText(R.string.OK)
                    .negativeText(R.string.CANCEL)
                    .cancelable(false)
                    .iconRes(R.drawable.ic_dialog_alert)
                    .positiveColorRes(com.divyanshu.draw.R.color.ytl_theme_blue_color)
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            try {
                                dialog.cancel()
                                if (imagesListGalleryPreview.size > 0) {
                                    // Indexes with the pager's current item, which matches the
                                    // list because the adapter is built from this same list.
                                    val out = imagesListGalleryPreview[mViewPager!!.currentItem]
                                    val selectedFile = File(out)
                                    if (selectedFile.exists()) {
                                        if (!selectedFile.delete()) {
                                            Toast.makeText(
                                                context,
                                                requireActivity().resources.getString(renvavel.scanlibrary.R.string.error_please_try_again),
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    }
                                } else {
                                    Toast.makeText(
                                        context,
                                        requireActivity().resources.getString(R.string.no_file_found_please_create_a_file_first),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                // Runs after the first delete without rebuilding the list in
                                // between, so the same current index still names the same file
                                // when its copy in the root directory is looked up.
                                deleteIcPdfPreviewScreenImage()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                    .onNegative(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            dialog.cancel()
                        }
                    }).show()
            }

            view.findViewById<Button>(R.id.cropBtn).setOnClickListener {
                val runnable = Runnable {

                    Common.newDirectoryName = "${CamSignatureActivity.createdFolderName}"
                    // ScanActivity receives a 1-based position, so the third page (currentItem 2)
                    // is passed as 3.
                    ScanActivity.position =
                        mViewPager!!.currentItem.plus(1)
                    val editIntent =
                        Intent(requireActivity(), ScanActivity::class.java)
                    editIntent.putExtra(
                        "selectContent",
                        imagesListGalleryPreview[mViewPager!!.currentItem]
                    )

                    // Remembered statically because the result arrives later in onActivityResult,
                    // which copies this exact path once editing succeeds.
                    IcImagesViewFragment.selectedImageForEditing =
                        imagesListGalleryPreview[mViewPager!!.currentItem].toString()

                    // Started from the host activity with request code 3212, the code the 3212
                    // branch of onActivityResult responds to.
                    requireActivity().startActivityForResult(editIntent, 3212)

                }
                requireActivity().runOnUiThread(runnable)
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {

    }

    override fun setTAG(TAG: String) {

    }

    fun setUpRootDirList() {
        // Keeps only files whose upper-cased extension is in EXTENSION_WHITELIST, so "scan.jpg" is
        // tested as "JPG". A missing or unreadable directory gives null from listFiles and ends as
        // an empty list.
        mediaList = File(args.rootDirectory)
            .listFiles { file -> file.extension.uppercase(Locale.ROOT) in EXTENSION_WHITELIST }
            ?.sortedDescending()
            ?.toMutableList() ?: mutableListOf()
    }

    override fun onClick(v: View) {
    }

    /**
     * Rebuilds the list newest-last-listed first and reopens the pager at the index argument; it
     * is called on resume and after most activity results.
     */
    @SuppressLint("SetTextI18n")
    private fun setAdapter() {
        try {
            imagesListGalleryPreview.clear()
            val files = CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()
            // Walks the listing backwards, so for a listing a, b, c the pages show c, b, a.
            for (i in files.indices.reversed()) {
                imagesListGalleryPreview.add(files[i].absolutePath)
            }
            mCustomPagerAdapter = CustomPagerAdapter(requireActivity(), imagesListGalleryPreview)
            this.mViewPager!!.adapter = mCustomPagerAdapter
            // Jumps to the index argument on every rebuild, not to the page last viewed.
            mViewPager!!.currentItem = args.index.toInt()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the zip and PDF helpers against the activity supplied by BaseFragment.
     */
    private fun setContext() {
        hostActivity = baseActivity
        createZipFile = CreateZipFile(context, hostActivity)
        createPdfAndPreview = CreatePdfAndPreview(context, hostActivity)
    }

    override fun onResume() {
        super.onResume()
        // Runs after onViewCreated, so the reversed order built here replaces the forward order
        // loaded there.
        setAdapter()
    }


    /**
     * Request 999 is handled in the first branch; every other request code, and 999 with a failed
     * result, falls to the else chain below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 999) {
            try {
                val fullPhotoUri = data!!.data
                val calendar = Calendar.getInstance()
                val getCurrentTime = calendar.time
                val monthNo = BitmapUtils.getMonth(getCurrentTime)
                val day = BitmapUtils.getDay(getCurrentTime)
                // Removes the colons from the time, so 14:05:09 becomes "140509" in the file name.
                val timeIs: String =
                    SimpleDateFormat("HH:mm:ss").format(getCurrentTime).replace(":", "")
                val patternImageName = "IMG_$monthNo$day$timeIs"
                val DynamicOutputImagePath =
                    requireActivity().filesDir.absoluteFile.toString() + "/PdfConverter/Signatures/" + "${patternImageName}.jpg"

                val destinationUri = Uri.fromFile(File(DynamicOutputImagePath))
                // Crops the picked image to a 16:9 ratio, at most 1024 by 300 pixels, writing it
                // to the generated path under filesDir.
                UCrop.of(fullPhotoUri!!, destinationUri)
                    .withAspectRatio(16f, 9f)
                    .withMaxResultSize(1024, 300)
                    .start(requireActivity())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                    val resultUri: Uri? = UCrop.getOutput(data!!)
                    try {
                        val inputStream: InputStream? =
                            requireActivity().contentResolver.openInputStream(resultUri!!)
                        // The decoded crop is handed over through a static field on
                        // SignatureLayout, not through the intent.
                        SignatureLayout.bitmapTransparent = BitmapFactory.decodeStream(inputStream)
                        requireActivity().let {
                            val intent = Intent(it, NewSignatureStickerActivity::class.java)
                            intent.putExtra("selectContent",

                                    imagesListGalleryPreview[mViewPager!!.currentItem]

                            )
                            // Uses request code 3212 again, so a successful return from the
                            // sticker screen also reaches the copy branch below.
                            requireActivity().startActivityForResult(intent, 3212)
                        }


                        inputStream!!.close()
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // Reads the crop error, but the result is not used.
                    UCrop.getError(data!!)
                } else if (requestCode == 6022 && resultCode == Activity.RESULT_OK) {
                    setAdapter()
                } else if (requestCode == 3212 && resultCode == Activity.RESULT_OK) {
                    // Reloads the pager first, then copies the edited file recorded when editing
                    // began.
                    setAdapter()
                    val inputPath = IcImagesViewFragment.selectedImageForEditing
                    val pathSelect = IcImagesViewFragment.selectedImageForEditing

                    val file = File(pathSelect)
                    // Keeps the source file name, so the copy replaces any file of the same name
                    // in the output directory.
                    val outputPathFullOne = file.name
                    copyFileToDummyFolder(inputPath, outputPathFullOne)
                } else {
                    setAdapter()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Copies imagePath into CamSignatureActivity.outputDirectory under imageName; a missing source
     * or folder is caught and logged.
     */
    private fun copyFileToDummyFolder(imagePath: String, imageName: String) {
        try {
            val destinationPath = CamSignatureActivity.outputDirectory.absolutePath + "/" + imageName
            val out = FileOutputStream(File(destinationPath))
            // Open the bytestream to the file
            val fis = FileInputStream(imagePath)
            // Transfer bytes from in to out
            val buf = ByteArray(1024)
            var len: Int
            // Reads in 1024-byte chunks until read returns -1; a 2500-byte file is written as
            // 1024, 1024 and 452 bytes.
            while (fis.read(buf).also { len = it } != -1) {
                out.write(buf, 0, len)
            }
            fis.close()
            out.flush()
            out.close()
        } catch (e: FileNotFoundException) {
            Log.e("tag", e.message!!)
        } catch (e: java.lang.Exception) {
            Log.e("tag", e.message!!)
        }
    }

    /**
     * Prints one image file scaled to fit the page, showing a short error toast if decoding or
     * printing throws.
     */
    private fun doPrint(pik: String) {
        try {
            val printHelper = PrintHelper(requireActivity())
            printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT
            val bitmap = BitmapFactory.decodeFile(pik)
            printHelper.printBitmap("A-One Scanner Print", bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                requireActivity() as Context,
                "Error! Please try Again!", Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * This function deletes the preview images
     */
    private fun deleteIcPdfPreviewScreenImage() {
        // Matches by file name alone, so a file in the root directory with the same name as the
        // shown copy is the one removed.
        val currentName = File(imagesListGalleryPreview[mViewPager!!.currentItem]).name
        val selectedFile = mediaList.firstOrNull { it.name == currentName }
        if (selectedFile != null && selectedFile.exists()) {
            // The pager is rebuilt only when this deletion succeeds.
            if (selectedFile.delete()) {
                setAdapter()
            } else {
                Toast.makeText(
                    context,
                    requireActivity().resources.getString(renvavel.scanlibrary.R.string.error_please_try_again), Toast.LENGTH_LONG
                ).show()
            }
        }

        // Re-reads the root directory so the emptiness check below reflects the deletion.
        setUpRootDirList()
        // With no whitelisted files left in the root directory, the screen closes by going back.
        if (mediaList.size == 0) {
            requireActivity().onBackPressed()
        }
    }


}

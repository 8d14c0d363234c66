/*
 * A swipeable preview of the image files in CamSignatureActivity.outputIDScanDocCopyDirectory,
 * with delete and crop actions for the page on screen. Paths live in the companion's shared
 * imagesListGalleryPreview list. The pager adapter and the page counter both read that list.
 * onResume rebuilds the list through setAdapter, so it also refreshes the pager after any other
 * screen changes the files. Deleting removes the current file and then a same-named file in
 * args.rootDirectory. Crop and sticker edits use request code 3212; that branch of
 * onActivityResult copies the edited file into CamSignatureActivity.outputDirectory.
 */
package signature.fragments.icScan

import android.app.Activity
import android.content.ContentResolver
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

class IcImagesViewFragment : BaseFragment(), View.OnClickListener {
    /**
     * Renames the JVM getter so this property does not clash with Fragment.getActivity();
     * setContext fills it with baseActivity.
     */
    @get:JvmName("getActivity_2")
    var activity: Activity? = null
    var createZipFile: CreateZipFile? = null
    var createPdfAndPreview: CreatePdfAndPreview? = null
    var mCustomPagerAdapter: CustomPagerAdapter? = null
    var mViewPager: ViewPager? = null
    /**
     * Files from args.rootDirectory that pass the extension whitelist; setUpRootDirList must run
     * before deleteIcPdfPreviewScreenImage reads it.
     */
    private lateinit var mediaList: MutableList<File>

    // Data class of nav arguments
    private val args: IcImagesViewFragmentArgs by navArgs()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ic_scan_duplicate_image_preview, container, false)
    }

    fun setUpRootDirList() {
        // The extension is uppercased before the whitelist check, so "a.jpg" is tested as "JPG"; a
        // missing directory (null from listFiles) gives an empty list; sortedDescending orders
        // File objects by path, highest first.
        mediaList = File(args.rootDirectory).listFiles { file ->
            EXTENSION_WHITELIST.contains(file.extension.toUpperCase(Locale.ROOT))
        }?.sortedDescending()?.toMutableList() ?: mutableListOf()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            setContext()
            setUpRootDirList()
            view.findViewById<ImageButton>(R.id.backbutton).setOnClickListener {
                requireActivity().onBackPressed()
            }
            mViewPager = view.findViewById(R.id.pager)
            // The list lives in the companion and outlives this instance, so it is emptied before
            // refilling.
            imagesListGalleryPreview.clear()
            // Fills in listFiles order, unlike setAdapter's reversed order; onResume runs
            // afterwards and replaces this list anyway.
            val images = CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()
            for (i in images.indices) {
                imagesListGalleryPreview.add(images[i].absolutePath)
            }
            mCustomPagerAdapter = CustomPagerAdapter(
                requireActivity(),
                imagesListGalleryPreview
            )
            mViewPager!!.adapter = mCustomPagerAdapter
            // The counter starts from args.index, which is zero-based, so an index of 0 shows "1
            // /  N".
            view.findViewById<TextView>(R.id.pageIndex).text =
                "${args.index.toInt() + 1}  /  ${images.size}"
            mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    view.findViewById<TextView>(R.id.pageIndex).text =
                        "${position + 1}  /  ${imagesListGalleryPreview.size}"
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            view.findViewById<Button>(R.id.deleteBtn).setOnClickListener {
                MaterialDialog.Builder(requireActivity())
                    .content(requireActivity().resources.getString(R.string.are_you_sure_to_delete_this_image))
                    .positiveText(R.string.OK)
                    .negativeText(R.string.CANCEL)
                    .cancelable(false)
                    .iconRes(R.drawable.ic_dialog_alert)
                    .positiveColorRes(com.divyanshu.draw.R.color.ytl_theme_blue_color)
                    .onPositive { dialog, _ ->
                        try {
                            dialog.cancel()
                            // Guards the index lookup on an empty list.
                            if (imagesListGalleryPreview.size > 0) {
                                val file = File(imagesListGalleryPreview[mViewPager!!.currentItem])
                                if (file.exists()) {
                                    if (!file.delete()) {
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
                            // Runs even on the empty-list path; there its index lookup throws and
                            // lands in the catch below.
                            deleteIcPdfPreviewScreenImage()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    .onNegative { dialog, _ -> dialog.cancel() }
                    .show()
            }
            view.findViewById<Button>(R.id.cropBtn).setOnClickListener {
                requireActivity().runOnUiThread {
                    // ScanActivity reads these shared statics rather than intent extras; appending
                    // "" turns the folder name into a String.
                    Common.newDirectoryName = CamSignatureActivity.createdFolderName + ""
                    // ScanActivity.position is one-based, so the first page (item 0) becomes 1.
                    ScanActivity.position = mViewPager?.currentItem!! + 1
                    val intent =
                        Intent(requireActivity(), ScanActivity::class.java).apply {
                            putExtra(
                                "selectContent",
                                imagesListGalleryPreview[mViewPager!!.currentItem]
                            )
                            // Remembered so that the 3212 result branch knows which file to copy
                            // after editing.
                            selectedImageForEditing =
                                imagesListGalleryPreview[mViewPager!!.currentItem].toString()
                        }
                    // The result comes back with code 3212, which onActivityResult matches to
                    // refresh and copy the edited file.
                    requireActivity().startActivityForResult(intent, 3212)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lists the copy directory in reversed listFiles order, rebinds a new adapter and jumps to
     * args.index. Each refresh therefore returns to the starting page rather than the page last
     * viewed.
     */
    private fun setAdapter() {
        try {
            imagesListGalleryPreview.clear()
            val images = CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()
            for (i in images.indices.reversed()) {
                imagesListGalleryPreview.add(images[i].absolutePath)
            }
            mCustomPagerAdapter = CustomPagerAdapter(
                requireActivity(),
                imagesListGalleryPreview
            )
            mViewPager!!.adapter = mCustomPagerAdapter
            mViewPager!!.setCurrentItem(args.index.toInt())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Must run before the zip and PDF helpers are used, since it creates them with the current
     * context and activity.
     */
    private fun setContext() {
        activity = baseActivity
        createZipFile = CreateZipFile(context, activity)
        createPdfAndPreview = CreatePdfAndPreview(context, activity)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {}

    override fun onClick(view: View) {}
    /**
     * Rebuilding here picks up files that the scan or sticker activities changed while this screen
     * was hidden.
     */
    override fun onResume() {
        super.onResume()
        setAdapter()
    }

    override fun setTAG(TAG: String) {}

    /**
     * Static state shared by every instance and read by other screens; it keeps the last values
     * written until something overwrites them.
     */
    companion object {
        fun newInstance() = IcImagesViewFragment()
        var selectedImageForEditing = ""
        var imagesListGalleryPreview = ArrayList<String>()
    }

    /**
     * Dispatches on request code: 999 starts a UCrop of the picked image, UCrop.REQUEST_CROP opens
     * the sticker editor, and 3212 refreshes and copies. Every other result, including a cancel,
     * only refreshes the pager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 999) {
            try {
                val uri = data!!.data
                val date = Calendar.getInstance().time
                val month = BitmapUtils.getMonth(date)
                val day = BitmapUtils.getDay(date)
                val time_str = SimpleDateFormat("HH:mm:ss").format(date)
                // "HH:mm:ss" with the colons removed gives six digits, for example 14:05:09
                // becomes "140509"; the name is then IMG_ plus the month, day and those digits.
                val time = time_str.replace(":", "")
                val imageName = "IMG_" + month + day + time
                var uCropFile =
                    File(requireActivity().filesDir.absoluteFile.toString() + "/PdfConverter/Signatures/" + imageName + ".jpg")
                // Crops to a 16:9 frame, caps the output at 1024x300 pixels and writes it to the
                // signatures folder under filesDir.
                UCrop.of(uri!!, Uri.fromFile(uCropFile))
                    .withAspectRatio(16F, 9F)
                    .withMaxResultSize(1024, 300)
                    .start(requireActivity())
            } catch (e: Exception) {
                try {
                    e.printStackTrace()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        } else {
            try {
                if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                    val resultUri: Uri? = UCrop.getOutput(data!!)
                    val inputStream: InputStream?
                    try {
                        val contentResolver: ContentResolver =
                            requireActivity().contentResolver
                        inputStream = contentResolver.openInputStream(resultUri!!)
                        // The cropped bitmap goes through this static field rather than the
                        // intent; NewSignatureStickerActivity receives only the current page path.
                        SignatureLayout.bitmapTransparent = BitmapFactory.decodeStream(inputStream)
                        val intent = Intent(
                            requireActivity(), NewSignatureStickerActivity::class.java
                        ).apply {
                            putExtra(
                                "selectContent",
                                imagesListGalleryPreview[mViewPager!!.currentItem]
                            )
                        }
                        // Reuses code 3212, so a successful sticker edit takes the same
                        // refresh-and-copy branch as a crop.
                        requireActivity().startActivityForResult(intent, 3212)
                        // The bitmap is already decoded, so closing the stream after starting the
                        // activity does not affect it.
                        inputStream!!.close()
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    val cropError: Throwable? = UCrop.getError(data!!)
                } else if (requestCode == 6022 && resultCode == Activity.RESULT_OK) {
                    setAdapter()
                } else if (requestCode == 3212 && resultCode == Activity.RESULT_OK) {
                    setAdapter()
                    // selectedImageForEditing was set when the crop was launched; the copy keeps
                    // the file's own name.
                    copyFileToDummyFolder(
                        selectedImageForEditing,
                        File(selectedImageForEditing).name
                    )
                } else {
                    setAdapter()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * outputPathFull is only a file name: the target is CamSignatureActivity.outputDirectory plus
     * "/" plus that name. FileOutputStream truncates any existing file of that name, so repeated
     * edits overwrite the copy.
     */
    private fun copyFileToDummyFolder(inputPath: String, outputPathFull: String) {
        try {
            val filePath = CamSignatureActivity.outputDirectory.absolutePath + "/" + outputPathFull
            val destFile = File(filePath)
            FileOutputStream(
                destFile
            ).use { out ->
            FileInputStream(inputPath).use { input ->
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at end of stream; also captures the count so that only the bytes
            // filled are written, for example 300 on a final short read.
            while (input.read(buf).also { len = it } != -1) {
                out.write(buf, 0, len)
            }
            out.flush()
            }
            }
        } catch (e: FileNotFoundException) {
            Log.e("tag", e.message!!)
        } catch (e: Exception) {
            Log.e("tag", e.message!!)
        }
    }

    /**
     * Decodes the file into a bitmap and hands it to PrintHelper, which scales it to fit the page.
     * Any failure shows a short error toast instead.
     */
    private fun doPrint(TempImageA: String) {
        try {
            val mHelper =
                PrintHelper(requireActivity())
            mHelper.scaleMode = PrintHelper.SCALE_MODE_FIT
            val bitmap = BitmapFactory.decodeFile(TempImageA)
            mHelper.printBitmap("A-One Scanner Print", bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireActivity(), "Error! Please try Again!", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun deleteIcPdfPreviewScreenImage() {
        // The current file was already deleted from disk, but its path is still in the list, so
        // its name can be read; matching is by name only, for example ".../copy/IMG_1.jpg" pairs
        // with "IMG_1.jpg" in the root folder.
        val currentName = File(imagesListGalleryPreview[mViewPager?.currentItem!!]).name
        val file = mediaList.firstOrNull { it.name == currentName }
        if (file != null && file.exists()) {
            if (file.delete()) {
                // The refresh runs only when the root copy was found and deleted.
                setAdapter()
            } else {
                Toast.makeText(
                    context,
                    requireActivity().resources.getString(renvavel.scanlibrary.R.string.error_please_try_again),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // Rereads the root folder so the size check below reflects disk after the delete.
        setUpRootDirList()
        // Once the root folder holds no whitelisted images, the screen closes itself.
        if (mediaList.size == 0) {
            requireActivity().onBackPressed()
        }
    }
}

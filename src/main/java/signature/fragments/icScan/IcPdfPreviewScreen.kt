/*
 * A screen that shows the scanned images found in the directory named by the navigation argument:
 * the first as the front and the second as the back. From there the user can edit, print or save
 * them. setUpRootDirList fills mediaList in onCreate, and it runs again before each print or save,
 * so those actions see the files currently on disk. Both print and save render the parent
 * LinearLayout onto a white bitmap through getBitmapFromView. Print writes that bitmap to a
 * temporary file and passes it to PrintHelper. Save overwrites the first media file with it,
 * deletes the second, and finishes the activity.
 */
package signature.fragments.icScan

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import androidx.print.PrintHelper
import com.scanlibrary.common.BaseFragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import org.renvavel.docscanner.R
import signature.CamSignatureActivity
import signature.fragments.EXTENSION_WHITELIST
import signature.utils.ImageHelper

class IcPdfPreviewScreen : BaseFragment(), View.OnClickListener {
    private val args: IcPdfPreviewScreenArgs by navArgs()
    /**
     * Holds the whitelisted files of the root directory in the order listFiles returns them; index
     * 0 is treated as the front and index 1 as the back. It is lateinit, so it must be filled by
     * setUpRootDirList before initView reads it.
     */
    private lateinit var mediaList: MutableList<File>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ic_pdf_preview_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With retaining off, a configuration change recreates the fragment, and onCreate rebuilds
        // mediaList from disk.
        retainInstance = false
        // This has to run here because onViewCreated, which comes later, calls initView, and
        // initView reads mediaList.
        setUpRootDirList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Decodes the image at filePath and sends it to the system print flow. Any exception, such as
     * a missing context or a failed decode, ends in a retry toast instead of a crash.
     */
    private fun doPrint(filePath: String) {
        try {
            val printHelper = PrintHelper(requireContext())
            printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT
            val bitmap = BitmapFactory.decodeFile(filePath)
            printHelper.printBitmap("A-One Scanner Print", bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                requireContext(),
                getString(renvavel.scanlibrary.R.string.error_please_try_again),
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    private fun initView(view: View) {
        try {

            // This layout holds both ID images, and it is the view that gets rendered into the
            // printed or saved picture.
            val parent = view.findViewById<View>(com.divyanshu.draw.R.id.parent) as LinearLayout
            view.findViewById<ImageButton>(R.id.backbutton).setOnClickListener {
                requireActivity().onBackPressed()
            }

            view.findViewById<Button>(R.id.editBottomBtn).setOnClickListener {
                // listFiles returns null when the directory is missing. Comparing with true turns
                // that null into false, so navigation happens only when the copy directory holds
                // at least one file.
                if (true == CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()?.run {
                        (size != 0)
                    }) {
                    Navigation.findNavController(requireActivity(), R.id.fragment_container).navigate(
                        IcPdfPreviewScreenDirections.actionEachImageGalleryScanIc(
                            CamSignatureActivity.outputDirectory.absolutePath, "0"
                        )
                    )
                }
            }

            view.findViewById<Button>(R.id.printBtn).setOnClickListener {

                try {
                    // The list is reloaded so that files added or deleted since the screen opened
                    // are counted before printing.
                    mediaList.clear()
                    setUpRootDirList()
                    if (mediaList.size > 0) {

                        // saveTempImage returns an empty path on failure, and that skips printing.
                        val path = saveTempImage(parent)
                        if (path != "") {
                            doPrint(path)
                        }
                    } else {
                        Toast.makeText(
                            context,
                            getString(R.string.no_file_found_please_create_a_file_first),
                            Toast.LENGTH_LONG
                        ).show()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            // With two or more files, only the first two are shown and any extra files are
            // ignored.
            if (mediaList.size > 1) {

                val mainItem = mediaList[0]
                val selectedItem = mediaList[1]

                if (mainItem.exists()) {//main
                    var bitmap = BitmapFactory.decodeFile(mainItem.absolutePath)
                    bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 50)
                    view.findViewById<ImageView>(R.id.frontImageIc).setImageBitmap(bitmap)
                }

                if (selectedItem.exists()) {
                    var bitmap = BitmapFactory.decodeFile(selectedItem.absolutePath)
                    bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 50)
                    view.findViewById<ImageView>(R.id.backImageIc).setImageBitmap(bitmap)
                }

                // Tapping the front passes "1" to the action, and tapping the back passes "0",
                // which is the same value the edit button passes.
                view.findViewById<ImageView>(R.id.frontImageIc).setOnClickListener {
                    if (true == CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()?.run {
                            (size != 0)
                        }) {
                        Navigation.findNavController(requireActivity(), R.id.fragment_container).navigate(
                            IcPdfPreviewScreenDirections.actionEachImageGalleryScanIc(
                                CamSignatureActivity.outputDirectory.absolutePath, "1"
                            )
                        )
                    }
                }

                view.findViewById<ImageView>(R.id.backImageIc).setOnClickListener {
                    if (true == CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()?.run {
                            (size != 0)
                        }) {
                        Navigation.findNavController(requireActivity(), R.id.fragment_container).navigate(
                            IcPdfPreviewScreenDirections.actionEachImageGalleryScanIc(
                                CamSignatureActivity.outputDirectory.absolutePath, "0"
                            )
                        )

                    }
                }

            } else if (mediaList.size == 1) {
                val mainItem = mediaList[0]

                if (mainItem.exists()) {//main
                    var bitmap = BitmapFactory.decodeFile(mainItem.absolutePath)
                    bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 50)
                    view.findViewById<ImageView>(R.id.frontImageIc).setImageBitmap(bitmap)
                }

                view.findViewById<ImageView>(R.id.frontImageIc).setOnClickListener {
                    if (true == CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()?.run {
                            (size != 0)
                        }) {
                        Navigation.findNavController(requireActivity(), R.id.fragment_container).navigate(
                            IcPdfPreviewScreenDirections.actionEachImageGalleryScanIc(
                                CamSignatureActivity.outputDirectory.absolutePath, "1"
                            )
                        )
                    }
                }
            }


            view.findViewById<Button>(R.id.saveOptionBtn).setOnClickListener {

                try {
                    mediaList.clear()
                    setUpRootDirList()
                    if (mediaList.size > 0) {

                        // The rendered layout replaces the contents of mediaList[0]. The second
                        // file is then deleted, so for a list like [front, back], only front is
                        // left and it holds the combined picture.
                        saveNewImage(parent)

                        if (mediaList.size > 1) {//delete the second image
                            mediaList[1].delete()
                        }

                        showToast("Files saved at - " + CamSignatureActivity.createdFolderName)
                        // The activity closes right after the toast, so it is not possible to come
                        // back to this screen with a stale list.
                        requireActivity().finish()

                    } else {
                        Toast.makeText(
                            context, "Please scan some file first!.", Toast.LENGTH_LONG
                        ).show()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // The root view needs focus in touch mode, or its key listener would never receive the
            // back key.
            view.isFocusableInTouchMode = true
            view.requestFocus()
            view.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP) {
                    // Only ACTION_UP is handled, so one back press calls onBackPressed once rather
                    // than once for down and once for up.
                    return@setOnKeyListener when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            requireActivity().onBackPressed()
                            true
                        }
                        else -> false
                    }
                } else {
                    return@setOnKeyListener false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Collects the files in args.rootDirectory whose extension, uppercased with Locale.ROOT, is in
     * EXTENSION_WHITELIST, so "jpg" and "JPG" are treated alike. If the directory is missing or
     * unreadable, listFiles gives null and mediaList becomes an empty list.
     */
    private fun setUpRootDirList() {
        // Get root directory of media from navigation arguments
        File(args.rootDirectory)
            .listFiles { file ->
                EXTENSION_WHITELIST.contains(file.extension.uppercase(Locale.ROOT))
            }?.toMutableList().also {
                mediaList = it ?: mutableListOf()
            }
    }

    /**
     * Copies the view at its current laid-out size. A view that has not been measured yet has a
     * width or height of zero, and Bitmap.createBitmap throws for that.
     */
    fun getBitmapFromView(view: View): Bitmap {
        //Define a bitmap with the same size as the view
        val returnedBitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        // draw the view on the canvas
        view.draw(canvas)
        //return the bitmap
        return returnedBitmap
    }

    fun getBitmapFromView(view: View, defaultColor: Int): Bitmap {
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        // The background is painted before the view is drawn, so transparent parts of the layout
        // come out in defaultColor instead of staying transparent in the output.
        canvas.drawColor(defaultColor)
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * Clicks are handled by the lambdas that initView attaches to each view, so this interface
     * method and the empty overrides below do nothing.
     */
    override fun onClick(v: View?) {
    }

    override fun setTAG(TAG: String) {
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {

    }

    private fun saveNewImage(v: View) {
        try {
            // The white background means areas outside the rounded image corners are saved as
            // white pixels.
            val bitmap = getBitmapFromView(v, Color.WHITE)
            val mainItem = mediaList[0]
            if (mainItem.exists().not()) {
                mainItem.createNewFile()
            }

            // PNG bytes are written into the existing file whatever its extension is, and the old
            // contents are replaced. The quality value of 100 has no effect for PNG, which is
            // lossless.
            FileOutputStream(mainItem).use { os ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                    throw IOException("Could not write image")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    private fun saveTempImage(v: View): String {
        try {
            val bitmap = getBitmapFromView(v, Color.WHITE)
            // Uses one fixed file in the app's private files directory, overwritten on every
            // print. BitmapFactory detects the format from the file's bytes, so the PNG data still
            // decodes.
            val mainItem = File(requireActivity().filesDir.absolutePath + "/ImageTemp.jpg")
            if (mainItem.exists().not()) {
                mainItem.createNewFile()
            }
            FileOutputStream(mainItem).use { os ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
            }
            return mainItem.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when an exception was caught, and the empty string tells the print handler
        // not to print.
        return ""
    }
}

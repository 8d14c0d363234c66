/*
 * Shows a preview of up to two scanned images, taken from the first two allowed files in the root
 * directory passed as a navigation argument, and lets the user print or save that preview.
 * onCreate fills mediaList before the view exists, and initView then reads it to fill the front
 * and back image slots. The print and save buttons both refill mediaList and render the whole
 * preview layout onto a white bitmap. Save overwrites the first file with that bitmap and deletes
 * the second, while print writes it to a temporary file that is then sent to PrintHelper.
 */
package signature.fragments.batchMode.scanIc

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

class ScanIcPdfPreviewScreen  : BaseFragment(), View.OnClickListener {

    private val args: ScanIcPdfPreviewScreenArgs by navArgs()

    /**
     * Holds the allowed files of the root directory. It is lateinit, so it must be filled by
     * setUpRootDirList in onCreate before initView reads it in onViewCreated.
     */
    private lateinit var mediaList: MutableList<File>
    
    override fun setTAG(TAG: String) {
    
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ic_pdf_preview_layout, container, false)
    }

    override fun onClick(v: View?) {

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {

    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With retainInstance off, the fragment is rebuilt on a configuration change, so onCreate
        // runs again and mediaList is re-read from disk.
        retainInstance = false
        setUpRootDirList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }
    
    /**
     * Decodes the rendered image at path and hands it to PrintHelper, scaled to fit the page. Any
     * exception is caught and shown as a short retry toast.
     */
    private fun doPrint(path: String) {
        try {
            val printHelper = PrintHelper(requireContext())
            printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT
            val bitmap = BitmapFactory.decodeFile(path)
            printHelper.printBitmap("A-One Scanner Print", bitmap)

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(),getString(renvavel.scanlibrary.R.string.error_please_try_again), Toast.LENGTH_SHORT).show()
        }

    }
    

    /**
     * Wires every control on the preview. It fills the image slots from mediaList as it stands
     * when the view is created, so a change on disk after that shows only when the view is
     * rebuilt.
     */
    private fun initView(view: View) {
        try {
            val frameRel = view.findViewById<View>(R.id.parent) as LinearLayout
            val backButton: ImageButton = view.findViewById(R.id.backbutton)
            val bottomEditNavBtn: Button = view.findViewById(R.id.editBottomBtn)
            val printBtn: Button = view.findViewById(R.id.printBtn)
            backButton.setOnClickListener {
                requireActivity().onBackPressed()
            }
    
            bottomEditNavBtn.setOnClickListener {
                // The button does nothing when the copy directory is missing or empty, because
                // listFiles returns null or an empty array. Otherwise it opens the gallery for
                // outputDirectory with "0".
                val mediaList = CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()
                if(mediaList!= null && mediaList.isNotEmpty()){
                    val nav = Navigation.findNavController(requireActivity(),R.id.fragment_container)
                    nav.navigate(ScanIcPdfPreviewScreenDirections.actionEachImageGallery(CamSignatureActivity.outputDirectory.absolutePath,"0"))
                }
               
            }
    
            printBtn.setOnClickListener {
                try {
                    // Re-reads the directory on each press, so a file removed since the view was
                    // built counts as gone. The preview is rendered only when at least one allowed
                    // file remains.
                    mediaList.clear()
                    setUpRootDirList()
                    if (mediaList.size > 0) {
                        val tempPath = saveTempImage(frameRel)
                        // An empty string from saveTempImage means rendering or writing failed, so
                        // nothing is printed.
                        if (tempPath != "") {
                            doPrint(tempPath)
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
            // With two or more files, only the first two are shown: index 0 goes to the front slot
            // and index 1 to the back slot. Any further files are ignored here.
            if (mediaList.size > 1) {
                val file = mediaList[0]
                val file2 = mediaList[1]
                if (file.exists()) {
                    var myBitmap = BitmapFactory.decodeFile(file.absolutePath)
                    // The decoded bitmap is passed to ImageHelper.getRoundedCornerBitmap with 50
                    // before display.
                    myBitmap = ImageHelper.getRoundedCornerBitmap(myBitmap, 50)
                    val previewImageView = view.findViewById<View>(R.id.frontImageIc) as ImageView
                    previewImageView.setImageBitmap(myBitmap)
                }

                if (file2.exists()) {
                    var myBitmap = BitmapFactory.decodeFile(file2.absolutePath)
                    myBitmap = ImageHelper.getRoundedCornerBitmap(myBitmap, 50)
                    val previewImageView = view.findViewById<View>(R.id.backImageIc) as ImageView
                    previewImageView.setImageBitmap(myBitmap)
                }
    
                view.findViewById<ImageView>(R.id.frontImageIc).setOnClickListener {
                    val mediaList = CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()
                    if(mediaList!= null && mediaList.isNotEmpty()){
                        val nav = Navigation.findNavController(requireActivity(),R.id.fragment_container)
                        // The front image opens the gallery with "1" and the back image with "0",
                        // the same value the edit button uses.
                        nav.navigate(ScanIcPdfPreviewScreenDirections.actionEachImageGallery(CamSignatureActivity.outputDirectory.absolutePath,"1"))
                    }
                }
    
                view.findViewById<ImageView>(R.id.backImageIc).setOnClickListener {
                    val mediaList = CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()
                    if(mediaList!= null && mediaList.isNotEmpty()){
                        val nav = Navigation.findNavController(requireActivity(),R.id.fragment_container)
                        nav.navigate(ScanIcPdfPreviewScreenDirections.actionEachImageGallery(CamSignatureActivity.outputDirectory.absolutePath,"0"))
                    }
                }
    
            } else if (mediaList.size == 1) {
                // With exactly one file, only the front slot is filled and given a click action.
                // The back slot keeps whatever the layout sets.
                val file = mediaList[0]
    
    
                if (file.exists()) {
                    var myBitmap = BitmapFactory.decodeFile(file.absolutePath)
                    myBitmap = ImageHelper.getRoundedCornerBitmap(myBitmap, 50)
                    val previewImageView = view.findViewById<View>(R.id.frontImageIc) as ImageView
                    previewImageView.setImageBitmap(myBitmap)
                }
    
    
                view.findViewById<ImageView>(R.id.frontImageIc).setOnClickListener {
                    val mediaList = CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()
                    if(mediaList!= null && mediaList.isNotEmpty()){
                        val nav = Navigation.findNavController(requireActivity(),R.id.fragment_container)
                        nav.navigate(ScanIcPdfPreviewScreenDirections.actionEachImageGallery(CamSignatureActivity.outputDirectory.absolutePath,"1"))
                    }
                }
            }
            view.findViewById<Button>(R.id.saveOptionBtn).setOnClickListener {
                try {
                    // Example: if the directory holds a.png and b.png, the preview is written over
                    // a.png and b.png is deleted, leaving one file. The activity then finishes.
                    // With no files, only a toast is shown.
                    mediaList.clear()
                    setUpRootDirList()
                    if (mediaList.size > 0) {
                        saveNewImage(frameRel)
                        if (mediaList.size > 1) {
                            val file = mediaList[1]
                            file.delete()
                        }
                        showToast("Files saved at - "+ CamSignatureActivity.createdFolderName)
                        requireActivity().finish()
                    } else {
                        Toast.makeText(context, "Please scan some file first!.", Toast.LENGTH_LONG)
                            .show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    
    
            // The root view must be focusable and focused, or it never receives the hardware key
            // events handled below.
            view.isFocusableInTouchMode = true
            view.requestFocus()
            // Hardware back key (on release) behaves like the back button
            view.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    requireActivity().onBackPressed()
                    return@setOnKeyListener true
                } else {
                    return@setOnKeyListener false
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * A null listing, such as a missing directory, gives an empty list instead of an exception.
     * Extensions are upper-cased with Locale.ROOT so that "jpg" and "JPG" match the same whitelist
     * entry in any device locale.
     */
    private fun setUpRootDirList() {
        mediaList = File(args.rootDirectory).listFiles()?.filter {
            EXTENSION_WHITELIST.contains(it.extension.toUpperCase(Locale.ROOT))
        }?.toMutableList() ?: mutableListOf()
    }

    /**
     * Copies what the view currently draws into a new ARGB_8888 bitmap of the same size. A view
     * that has not been laid out has zero width or height, and Bitmap.createBitmap then throws.
     */
    fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap: Bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }
    
    fun getBitmapFromView(view: View, defaultColor: Int): Bitmap {
        val returnedBitmap: Bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        // Filling the canvas first means transparent parts of the view come out in defaultColor
        // rather than transparent.
        canvas.drawColor(defaultColor)
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * Renders v on white and writes it as PNG over mediaList[0]. The caller must make sure the
     * list is not empty, and any failure is logged and thrown again to the caller.
     */
    private fun saveNewImage(v: View) {
    
        try {
            val bmp = getBitmapFromView(v, Color.WHITE)
            val file = mediaList[0]
            if (!file.exists()) {
                file.createNewFile()
            }
    
            // Opening the stream truncates the existing file, so the old image is replaced, not
            // appended to.
            val fOut = FileOutputStream(file)
    
    
            fOut.use {
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                    throw IOException("Could not write image")
                }
            }
    
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
    
    
    /**
     * Renders v on white and writes it to a fixed name in the app's files directory, so each print
     * overwrites the previous temporary image. It returns the absolute path, or an empty string if
     * any step threw.
     */
    private fun saveTempImage(v: View): String {
        var name = ""
        try {
            val bmp = getBitmapFromView(v, Color.WHITE)
            val file = File(requireActivity().filesDir.absolutePath + "/ImageTemp.jpg")
    
            if (!file.exists()) {
                file.createNewFile()
            }
    
            val fOut = FileOutputStream(file)
            fOut.use { bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut) }
            name = file.absolutePath
    
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return name
    }

}

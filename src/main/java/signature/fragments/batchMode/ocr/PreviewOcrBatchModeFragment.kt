/*
 * Shows one scanned image from a directory, runs on-device text recognition on it, and lets the
 * user switch between the image and the recognized text and act on either. onViewCreated builds
 * mediaList with setUpRootDirList, picks the file at PreviewImageActivity.selectedPos, loads it
 * with Glide and starts runTextRecognition. The recognizer calls back asynchronously into
 * processTextRecognitionResult, which writes the joined block text into textEt. The top navigation
 * listener uses the same mediaList and selectedPos pair for PDF creation and deletion, and reads
 * textEt for copy and share, so both must be set up before any menu item is used.
 */
package signature.fragments.batchMode.ocr

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.fragment.navArgs
import androidx.print.PrintHelper

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.bratabex.inappbilling.view.activity.StoreActivity
import com.scanlibrary.ScanActivity
import com.scanlibrary.Utils
import com.scanlibrary.common.BaseFragment

import java.io.File
import java.util.Locale

import org.renvavel.docscanner.PreviewImageActivity
import org.renvavel.docscanner.R
import org.renvavel.docscanner.fragment.PreviewFragment
import org.renvavel.docscanner.helper.CreatePdfAndPreview
import org.renvavel.docscanner.helper.CreateZipFile
import org.renvavel.docscanner.helper.SwitchMultiButton

import signature.CamSignatureActivity
import signature.fragments.EXTENSION_WHITELIST
import signature.fragments.icScan.IcImagesViewFragmentArgs

class PreviewOcrBatchModeFragment : BaseFragment(), View.OnClickListener {
    var regSwitchBtn: SwitchMultiButton? = null
    var textEt: EditText? = null
    var imagePreviewIv: ImageView? = null
    var filename: String? = null
    /**
     * Filled by setUpRootDirList. Every lookup indexes it with PreviewImageActivity.selectedPos,
     * so that position must fall inside the list as it is built and sorted here.
     */
    private lateinit var mediaList:MutableList<File>
    // Initialize Zip Method.
    var createZipFile: CreateZipFile? = null
    // Initialize Pdf and Preview Method.
    var createPdfAndPreview: CreatePdfAndPreview? = null
    /**
     * Navigation arguments for this fragment; only rootDirectory is read, to locate the images.
     */
    private val args: IcImagesViewFragmentArgs by navArgs()
    var mSelectedImage: Bitmap?=null
    // Refresh Again.
    var refreshAgain: ImageView? = null
    /**
     * Recognized text joined from all blocks; reset at the start of each result so reruns do not
     * append.
     */
    var numberString=""
    var free_quota_tv: TextView? = null
    // Set Up Rooting Directory List.
    fun setUpRootDirList() {
        try{
            // Keeps files whose extension, upper-cased with Locale.ROOT so case mapping does not
            // depend on the device language, is in EXTENSION_WHITELIST. For example, "scan.jpg" is
            // checked as "JPG". sortedDescending orders Files by path, so "b.jpg" comes before
            // "a.jpg". A null from listFiles, such as for a path that is not a directory, gives an
            // empty list.
            mediaList = File(args.rootDirectory).listFiles { file ->
                EXTENSION_WHITELIST.contains(file.extension.uppercase(Locale.ROOT))
            }?.sortedDescending()?.toMutableList() ?: mutableListOf()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.image_preview_ocr_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception here, such as an index out of range when the directory has no matching
        // files, skips all remaining setup steps.
        try {
            setContext()
            setUpRootDirList()
            imagePreviewIv=view.findViewById(R.id.imagePreviewIv)
            val file = mediaList[PreviewImageActivity.selectedPos]
            val uri = Uri.fromFile(file)
            filename=file.name
            // Skipping the memory cache as well as the disk cache makes Glide read the file again,
            // so an image rewritten under the same path is not shown stale.
            val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE) // because file name is always same
                .skipMemoryCache(true)
            Glide.with(requireActivity())
                .load(uri).apply(options)
                .into(imagePreviewIv!!)

            view.findViewById<BottomNavigationView>(R.id.navigation_menu_top).setOnNavigationItemSelectedListener(
                mOnNavigationItemSelectedListenerTop
            )
            refreshAgain=view.findViewById(R.id.refreshAgain)
            // Refresh clears the text to a single space and reruns recognition, but only when
            // Utils.isNetworkConnected returns true.
            refreshAgain!!.setOnClickListener{
                if(Utils.isNetworkConnected(activity, true, R.style.AppCompatAlertDialogStyle)){
                    textEt!!.setText(" ")
                    runTextRecognition()
                }
            }
            regSwitchBtn = view.findViewById(R.id.regSwitchBtn)
            textEt = view .findViewById(R.id.textEt)
            // The switch listener compares the tapped tab's text with the same two label strings
            // to toggle visibility. INVISIBLE keeps each view's layout space, so the hidden view
            // does not shift the other.
            regSwitchBtn!!.setText(getString(R.string.img_lable), getString(R.string.text_lable))
                .setOnSwitchListener { position: Int, tabText: String ->
                    if(tabText==getString(R.string.img_lable)){
                        textEt!!.visibility = View.INVISIBLE
                        imagePreviewIv!!.visibility = View.VISIBLE
                    }else if(tabText==getString(R.string.text_lable)){
                        textEt!!.visibility = View.VISIBLE
                        imagePreviewIv!!.visibility = View.INVISIBLE
                    }
                }
            regSwitchBtn!!.setSelectedTab(1)
            // Recognition on first display is gated on the same connectivity check as the refresh
            // button.
            if(Utils.isNetworkConnected(activity, true, R.style.AppCompatAlertDialogStyle)){
                runTextRecognition()
            }
            // The root view must be focusable in touch mode and hold focus, or it receives no key
            // events. Back is handled only on ACTION_UP; returning true consumes it, and other
            // keys or actions return false to pass through.
            view.isFocusableInTouchMode = true
            view.requestFocus()
            view.setOnKeyListener { _, keyCode, event ->
                if (event!!.action == KeyEvent.ACTION_UP) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            requireActivity().onBackPressed()
                            true
                        }
                        else -> false
                    }
                } else false
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    // Run Text Recognition Method Detect Text From Image.
    private fun runTextRecognition() {
        try {
            // The loader is shown first. The success, empty-result, failure and exception paths
            // each call hideLoader.
            ScanActivity.showLoader(requireActivity().resources.getString(R.string.detecting_text))
            // decodeFile returns null for an unreadable or undecodable file. The !! below then
            // throws, and the catch hides the loader.
            val bitmap: Bitmap? = BitmapFactory.decodeFile(mediaList[PreviewImageActivity.selectedPos].absolutePath)
            mSelectedImage = bitmap
            val image = FirebaseVisionImage.fromBitmap(mSelectedImage!!)
            val recognizer = FirebaseVision.getInstance().onDeviceTextRecognizer
            // processImage is asynchronous, so this method returns before either listener runs.
            recognizer.processImage(image)
                .addOnSuccessListener { processTextRecognitionResult(it) }
                .addOnFailureListener {
                    it.printStackTrace()
                    ScanActivity.hideLoader()
                    MaterialDialog.Builder(requireActivity())
                        .title(requireActivity().resources.getString(R.string.alert))
                        .content(requireActivity().resources.getString(R.string.no_text_found))
                        .positiveText(R.string.OK)
                        .cancelable(false)
                        .iconRes(R.drawable.ic_dialog_alert)
                        .onPositive { dialog: MaterialDialog, _: DialogAction ->
                            ScanActivity.hideLoader()
                        }
                        .show()
                }

        }catch (e:Exception){
            e.printStackTrace()
            ScanActivity.hideLoader()
        }
    }
    // Process Text Recognition Result.
    private fun processTextRecognitionResult(texts: FirebaseVisionText) {
        try {
            val blocks = texts.textBlocks
            numberString = ""
            // With zero blocks a dialog is shown and the method returns early, leaving textEt with
            // its previous content (a single space after a refresh).
            if (blocks.size == 0)
            {
                MaterialDialog.Builder(requireActivity()).title("Alert").content("No text found.")
                    .positiveText(R.string.OK)
                    .cancelable(false)
                    .iconRes(R.drawable.ic_dialog_alert)
                    .onPositive { dialog: MaterialDialog, _: DialogAction ->  }
                    .show()
                ScanActivity.hideLoader()
                return


            }
            // Blocks are separated by a newline with none at the end. For example, blocks "A", "B"
            // and "C" give "A\nB\nC".
            for (i in blocks.indices)
            {
                numberString += (if (i > 0) "\n" else "") + blocks[i].text
            }


            textEt!!.setText(numberString)
            ScanActivity.hideLoader()
            hideKeyboard()
        }catch (e:Exception){
            e.printStackTrace()
            ScanActivity.hideLoader()
        }

    }
 
 
    /**
     * Positive opens StoreActivity with FLAG_ACTIVITY_CLEAR_TOP, so if that activity already runs
     * in the task, the activities above it are finished. Negative just cancels the dialog.
     */
    private fun showUpgradeDialog()
    {  
        MaterialDialog.Builder(requireActivity())

            .customView(R.layout.free_quota_over_layout, true)
            .positiveColorRes(com.divyanshu.draw.R.color.green)
            .positiveText("Upgrade")
            .negativeText("MayBe Later")
            .negativeColorRes(com.divyanshu.draw.R.color.red_text)
            .onPositive { dialog: MaterialDialog, _: DialogAction ->
                val storeIntent = Intent(activity, StoreActivity::class.java)
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(storeIntent)
            }
            .onNegative { dialog: MaterialDialog, _: DialogAction -> dialog.cancel() }
            .show()
         
    }
 
    // Private Method For setting context to Zip and Pdf.
    private fun setContext() {
        // Runs first in onViewCreated, because the PDF menu action dereferences
        // createPdfAndPreview with !!.
        createZipFile= CreateZipFile(requireContext(),requireActivity())
        createPdfAndPreview=CreatePdfAndPreview(requireContext(),requireActivity())
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Do Nothing.
    }

    override fun onClick(v: View) {
        // Do Nothing.
    }

    override fun onResume() {
        super.onResume()
    }

    private fun doPrint(filePath: String) {
        // Create a PrintHelper instance
        try {
            val printHelper = PrintHelper(requireActivity())
            // SCALE_MODE_FIT scales the whole bitmap to fit within the page without cropping.
            printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT

            // Define the image to be printed (Bitmap or file path)
            val imageBitmap = BitmapFactory.decodeFile(filePath)

            // Start the print process
            printHelper.printBitmap("A-One Scanner Print", imageBitmap)
        }catch (e:Exception){
            // Any exception while decoding or starting the print job is reported to the user only
            // as a short toast.
            e.printStackTrace()
            Toast.makeText(activity, "Error! Please try Again!", Toast.LENGTH_SHORT).show()
        }

    }

    // Bottom Menu Navigation
    private val mOnNavigationItemSelectedListenerTop =
        BottomNavigationView.OnNavigationItemSelectedListener { menuItem ->
            try {
                when (menuItem.itemId) {
                    renvavel.scanlibrary.R.id.navigation_back -> {
                        requireActivity().onBackPressed()
                        return@OnNavigationItemSelectedListener true
                    }
                    renvavel.scanlibrary.R.id.navigation_pdf -> {
                        // Create PDF.
                        val list=ArrayList<String>()
                        // The PDF is built from a one-element list holding only the image
                        // currently shown.
                        list.add(mediaList[PreviewImageActivity.selectedPos].absolutePath)
                        try {
                            // Output goes under the app's internal filesDir in "PdfFiles/".
                            // Failures are only printed.
                            createPdfAndPreview!!.createPdf("${requireActivity().filesDir}/PdfFiles/",0,list,
                                CamSignatureActivity.createdFolderName,true)
                        }
                        catch (e:Exception){
                            e.printStackTrace()
                        }

                    }

                    renvavel.scanlibrary.R.id.navigation_copy -> {
                        // Copies the current contents of textEt, including any user edits, under
                        // the clip label "Ocr Result".
                        val myClipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val myClip = ClipData.newPlainText("Ocr Result", textEt!!.text.toString())
                        myClipboard.setPrimaryClip(myClip)
                        showToast("Ocr Data copied to Clipboard.")
                    }
                    renvavel.scanlibrary.R.id.navigation_share -> {
                        // Shares the same editable text as plain text, letting the user pick the
                        // target app through a chooser.
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Ocr Result")
                        intent.putExtra(Intent.EXTRA_TEXT, textEt!!.text.toString())
                        startActivity(
                            Intent.createChooser(
                                intent,
                                resources.getString(R.string.share_using)
                            )
                        )
                        return@OnNavigationItemSelectedListener true
                    }
                    renvavel.scanlibrary.R.id.navigation_delete -> {
                        MaterialDialog.Builder(requireActivity())
                            .content("Are you sure to delete this Image!")
                            .positiveText(R.string.OK)
                            .negativeText(R.string.CANCEL)
                            .cancelable(false)
                            .iconRes(R.drawable.ic_dialog_alert)
                            .positiveColorRes(com.divyanshu.draw.R.color.ytl_theme_blue_color)
                            .onPositive { dialog: MaterialDialog, _: DialogAction ->
                                dialog.cancel()
                                // The file is deleted only after confirmation. The Boolean result
                                // of delete is not checked, and mediaList is not updated before
                                // leaving the screen.
                                mediaList[PreviewImageActivity.selectedPos].delete()
                                requireActivity().onBackPressed()

                            }
                            .onNegative { dialog: MaterialDialog, _: DialogAction -> dialog.cancel() }
                            .show()
                        return@OnNavigationItemSelectedListener true
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            false
        }
    /**
     * No-op override required by BaseFragment.
     */
    override fun setTAG(TAG: String) {
        // Do Nothing.
    }

    // Preview Fragment.
    companion object {
        /**
         * Returns a PreviewFragment, not an instance of this class.
         */
        fun newInstance() = PreviewFragment()
    }
}

/*
 * Hosts a tabbed pager and a navigation host whose start screen is picked by the "from" launch
 * extra, and prepares folders under the app's private files directory for that flow. Launch extras
 * and created folder names live in companion fields shared by every instance. An image picked with
 * request 999 is cropped by UCrop into the Signatures folder. The cropped image is then decoded
 * into SignatureLayout's static bitmap, and the sticker activity is opened. Volume-down presses
 * are rebroadcast locally rather than passed to the system.
 */
package signature.fragments.batchMode

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.scanlibrary.common.BaseActivity
import com.scanlibrary.utils.BitmapUtils
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import org.renvavel.docscanner.R
import org.renvavel.docscanner.amazepicture.SignatureLayout
import org.renvavel.docscanner.stickerview.NewSignatureStickerActivity
import signature.fragments.batchMode.main.SectionsPagerAdapter

class GlobalBatchModeActivity : BaseActivity() {

    private lateinit var container: FrameLayout
    private lateinit var navController: NavController
    var toolbar : Toolbar? = null
    /**
     * These are process-wide statics, so they keep values across launches. The lateinit ones throw
     * if read before onCreate assigns them, and which ones get assigned depends on from and
     * folder.
     */
    companion object{
        lateinit var outputDirectory: File
        lateinit var createdFolderName: String
        var createdIdDocScanCopyFolderName: String =""
        lateinit var outputIDScanDocCopyDirectory: File
        lateinit var outputScanSignDirectory: File
        lateinit var selectedImagePath: String
        var folder: String? =""
        var path: String? = ""
        var selectedSignature: String? =""
        /**
         * Starts at 0. If a later launch carries no extras bundle, the value left by the previous
         * launch stays in place.
         */
        var from: Int? =0
    }

    /**
     * Assigned only when a pick result arrives. If a crop is cancelled before that, reading it
     * throws, and the outer catch in onActivityResult swallows the error.
     */
    lateinit var uCropFile: File
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_global_batch_mode)

        val appSectionsPagerAdapter =
            SectionsPagerAdapter(this, supportFragmentManager)
        // Set up the ViewPager with the sections adapter.
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = appSectionsPagerAdapter

        val tabs: TabLayout = findViewById(R.id.tabs)
        tabs.setupWithViewPager(viewPager)

        // Any failure below, such as the action bar assertion or a missing NavHostFragment, is
        // printed and ignored, and the remaining setup is skipped.
        try {

            toolbar = findViewById(R.id.toolbar)
            setSupportActionBar(toolbar)

            supportActionBar!!.hide()
            val bundle = intent.extras
            if (bundle != null) {
                path = bundle.getString("path")
                // getInt returns 0 when the key is absent, which selects the crop start
                // destination below.
                from = bundle.getInt("from")
                folder = bundle.getString("folder")
                selectedSignature = bundle.getString("selectedSignature")
            }

            container = findViewById(R.id.fragment_container)

            val navHost =
                supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
            navController = navHost.navController

            val inflater = navController.navInflater
            val graph = inflater.inflate(R.navigation.nav_graph_main)

            // The mapping is 0 to crop, 5 to global batch mode, 2 to ID scan, and any other value,
            // for example 1, to batch mode.
            if (from==0){
                graph.setStartDestination(R.id.crop)
            }else if (from==5){
                graph.setStartDestination(R.id.global_batch_mode)
            }else if (from==2){
                graph.setStartDestination(R.id.scan_ic)
            }else{
                graph.setStartDestination(R.id.batch_mode)
            }
            // The launch extras also become the start destination's arguments.
            navController.setGraph(graph, intent.extras)
            // A non-null folder with from 1 or 2 gets a timestamped document folder, and from 2
            // also gets a freshly emptied IdDocScanCopy folder. Every other case only ensures the
            // Signatures folder exists.
            if (folder != null && from == 1) {
                outputDirectory = getOutputDirectory(this)
            } else if (folder != null && from == 2) {
                outputDirectory = getOutputDirectory(this)
                outputIDScanDocCopyDirectory = getOutputIDScanDocCopyDirectory(this)
            } else {
                outputScanSignDirectory = getCamSignOutputDirectory(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun deleteExistingImages(folderName: String) {
        // Only direct children are removed. Deleting a non-empty subdirectory fails, and the false
        // return is ignored.
        val dir = File(filesDir!!.path + "/" + folderName)
        if (dir.isDirectory) {
            val children: Array<String>? = dir.list()
            if (children != null) {
                for (i in children.indices) {
                    File(dir, children[i]).delete()
                }
            }
        }
    }
    //Delete Folder
    fun deleteFolder(folderName: String) {
        // After the children go, the folder itself is deleted, which fails silently if a nested
        // directory remained. The activity finishes even when the folder does not exist.
        val dir = File(filesDir!!.path + "/PdfConverter/" + folderName)
        if (dir.isDirectory) {
            val children: Array<String>? = dir.list()
            if (children != null) {
                for (i in children.indices) {
                    File(dir, children[i]).delete()
                }
            }
            dir.delete()
        }
        finish()
    }

    override fun onClick(v: View?) {

    }

    override fun onFragmentInteraction(uri: Uri?) {

    }

    override fun onResume() {
        super.onResume()
    }

    override fun replaceView() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Volume down is consumed here and never changes the volume. Listeners registered for
        // "key_event_action" receive the key code instead.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            val intent = Intent("key_event_action")
            intent.putExtra("key_event_extra", keyCode)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    private fun getOutputIDScanDocCopyDirectory(activity: GlobalBatchModeActivity): File {
        val context = activity.applicationContext
        val mediaDir = File(context.filesDir.absolutePath+"/IdDocScanCopy")
        createdIdDocScanCopyFolderName = "IdDocScanCopy"
        // A folder that already exists is emptied rather than recreated, so each ID scan launch
        // starts with no leftover images.
        if (!mediaDir.exists()) {
            mediaDir.mkdirs()
        }else{
            deleteExistingImages("IdDocScanCopy")
        }
        return mediaDir
    }

    fun getOutputDirectory(context: Context): File {
        val appContext = context.applicationContext
        val time = Calendar.getInstance().time
        // The pattern has no date, so 14:05:09 becomes 140509 and folder "Invoice" gives "New Doc
        // Invoice 140509". Two launches in the same second with the same folder share one
        // directory.
        val formatter = SimpleDateFormat("HH:mm:ss")
        val rightNow = formatter.format(time)
        val timeStr = rightNow.replace(":", "")
        val mediaDir = File(appContext.filesDir.absolutePath + "/PdfConverter/New Doc $folder $timeStr/")
        createdFolderName = "New Doc $folder $timeStr"
        if (!mediaDir.exists()) {
            mediaDir.mkdirs()
        }
        return mediaDir
    }
    //Camera Sign Path
    fun getCamSignOutputDirectory(context: Context): File {
        val appContext = context.applicationContext
        val mediaDir = File(appContext.filesDir.absolutePath + "/PdfConverter/Signatures/")
        if (!mediaDir.exists()) {
            mediaDir.mkdirs()
        }
        return mediaDir
    }
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == RESULT_OK && requestCode == 999) {
                // The name joins IMG_, the month and day pieces from BitmapUtils, and HHmmss with
                // the colons stripped. Each piece reads the clock separately.
                val fileName = "IMG_" + BitmapUtils.getMonth(Calendar.getInstance().time) + BitmapUtils.getDay(Calendar.getInstance().time)+
                        SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().time).replace(":","")

                val selectedImage = data!!.data
                uCropFile = File(this.filesDir.absoluteFile.toString()+"/PdfConverter/Signatures/"+fileName+".jpg")

                // The crop is locked to 16:9 and capped at 1024 by 300 pixels, so height is the
                // binding limit. For example, 300 high gives about 533 wide.
                UCrop.of(selectedImage!!, Uri.fromFile(uCropFile))
                    .withAspectRatio(16f, 9f)
                    .withMaxResultSize(1024, 300)
                    .start(this)
            }
            else if (resultCode == RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP){

                // A cancelled crop leaves only the placeholder target, which is removed here.
                if (uCropFile.exists()){
                    uCropFile.delete()
                }
            }
            else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP){
                val resultUri = UCrop.getOutput(data!!)
                try {
                    // getting the selected image
                    // Get InputStream using Content Resolver
                    val imageStream = this.contentResolver.openInputStream(
                        resultUri!!
                    )
                    // The decoded bitmap is handed over through a static field rather than the
                    // intent. The sticker activity gets path as selectContent and request 4022, a
                    // request code that no branch here handles.
                    SignatureLayout.bitmapTransparent = BitmapFactory.decodeStream(imageStream)
                    val intent = Intent(this, NewSignatureStickerActivity::class.java)
                    intent.putExtra("selectContent",path)
                    startActivityForResult(intent, 4022)
                    // The stream is closed only after the sticker activity has been started.
                    imageStream!!.close()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            else if (resultCode == UCrop.RESULT_ERROR){

                UCrop.getError(data!!)?.printStackTrace()
                Toast.makeText(this, R.string.error_please_try_again, Toast.LENGTH_LONG).show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openImagePicIntent() {

        // The chosen image comes back to onActivityResult under request 999, with read permission
        // requested for its URI.
        val i = Intent(Intent.ACTION_PICK)
        i.type = "image/*"
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(i, 999)

    }

}

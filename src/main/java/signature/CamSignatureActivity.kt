/*
 * Hosts the camera-scan and signature screens in one navigation graph and prepares the folders
 * that those screens write into. onCreate copies the launch extras into companion-object fields
 * and picks the graph's start screen from "from". It then creates a timestamped document folder
 * under filesDir/PdfConverter, the IdDocScanCopy folder, or the shared Signatures folder.
 * Fragments share those static fields and start activities whose results arrive in
 * onActivityResult, which copies, splits, crops or deletes files according to the request code.
 * The signature chain runs openImagePicIntent (or a shot of the signature camera), then a uCrop
 * crop, then NewSignatureStickerActivity.
 */
package signature

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.scanlibrary.Utils
import com.scanlibrary.common.BaseActivity
import com.scanlibrary.common.Constants
import com.scanlibrary.utils.BitmapUtils
import com.yalantis.ucrop.UCrop

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

import org.renvavel.docscanner.R
import org.renvavel.docscanner.amazepicture.SignatureLayout
import org.renvavel.docscanner.stickerview.NewSignatureStickerActivity

import signature.fragments.bookMode.DivideUtils
import signature.fragments.icScan.IcImagesViewFragment

class CamSignatureActivity : BaseActivity() {

    /**
     * Target file of the running uCrop session. It is set when a picked image is sent to uCrop and
     * is deleted if that crop is cancelled; it stays uninitialized until an image has been picked
     * in this instance.
     */
    lateinit var uCropFile:File

    /**
     * Builds filesDir/PdfConverter/"New Doc <folder> <HHmmss>"/ and records the bare folder name
     * in createdFolderName. For folder "3" at 14:05:09 the name is "New Doc 3 140509". Two calls
     * in the same second with the same folder give the same path, so the existing directory is
     * reused rather than a new one made.
     */
    fun getOutputDirectory(context: Context): File {


        val appContext = context.applicationContext
        val instanceOfCal = Calendar.getInstance().time
        val dateformat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss")
        var date = dateformat.format(instanceOfCal)
        // Colons are removed so the time can be part of a directory name.
        date = date.replace(":", "")
        val mediaFile = File(
            appContext.filesDir.absolutePath + "/PdfConverter" + "/New Doc " + folder + " " + date + "/"
        )
        createdFolderName = "New Doc " + folder + " " + date
        if (!mediaFile.exists()) {
            mediaFile.mkdirs()
        }
        return mediaFile
    }


    var toolbar: Toolbar? = null


    private lateinit var container: FrameLayout
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cam_sign_main_activity)
        try {
            toolbar = findViewById(R.id.toolbar)
            setSupportActionBar(toolbar)
            supportActionBar!!.hide()
            // Set back to true in onDestroy, so the flag is false only while this activity is
            // alive.
            Constants.isDestroyed = false
            // The companion object outlives the activity, so these shared values are reset on
            // every launch. path, from, folder and selectedSignature are overwritten only when
            // extras are present; without extras they keep the previous launch's values.
            manualCropSelected = false
            commonGlobalBatchModeSelectedIndex = 0
            val extras: Bundle? = intent.extras
            if (extras != null) {
                path = extras.getString("path")
                from = extras.getInt("from")
                folder = extras.getString("folder")
                selectedSignature = extras.getString("selectedSignature")
            }
            container = findViewById(R.id.fragment_container)
            // fragment_container must hold a NavHostFragment. Otherwise the cast throws, the catch
            // logs it, and none of the folder setup below runs.
            navController = (supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment).navController
            val inflater = (supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment).navController.navInflater
            // The start destination has to be changed before setGraph is called. For any "from"
            // value not listed below, for example 1, the graph's own start destination is used.
            val graph = inflater.inflate(R.navigation.nav_graph_main)

            //Redirecting
            if (from == 0) {
                graph.startDestination = R.id.crop
            } else if (from == 2) {
                graph.startDestination = R.id.scan_ic
            } else if (from == 5) {
                graph.startDestination = R.id.global_batch_mode
            } else if (from == 6) {
                graph.startDestination = R.id.nav_book
            } else if (from == 7) {
                graph.startDestination = R.id.timestamp
            }

            // The intent extras become the start destination's arguments, so the first fragment
            // receives the same path and folder values.
            navController.setGraph(graph, intent.extras)
            // With a folder, from 1 gets only the document folder, and from 2, 5 or 6 also gets a
            // freshly emptied IdDocScanCopy folder. from 7 always gets the document folder.
            // Anything else, including 0 or a missing folder with 2, 5 or 6, gets the Signatures
            // folder.
            if (folder != null && from == 1) {
                outputDirectory = getOutputDirectory(this)
            } else {
                if (folder != null && from == 2 || folder != null && from == 5 || folder != null && from == 6) {
                    outputDirectory = getOutputDirectory(this)
                    outputIDScanDocCopyDirectory = getOutputIDScanDocCopyDirectory(this)
                } else if (from == 7) {
                    outputDirectory = getOutputDirectory(this)
                } else {
                    outputScanSignDirectory = getCamSignOutputDirectory(this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFragmentInteraction(uri: Uri) {

    }

    override fun onClick(v: View?) {

    }

    override fun replaceView() {

    }


    /**
     * Process-wide state shared with the fragments and with later launches of this activity. The
     * lateinit File fields throw if they are read before onCreate has assigned them for the
     * current "from" value; for example, outputIDScanDocCopyDirectory is set only for 2, 5 and 6
     * with a folder.
     */
    companion object {
        lateinit var outputDirectory: File
        lateinit var outputIDScanDocCopyDirectory: File
        lateinit var createdFolderName: String
        var path: String? = ""
        var folder: String? = ""
        var selectedSignature: String? = ""
        lateinit var selectedImagePath: String
        lateinit var outputScanSignDirectory: File
        var from: Int? = 0
        var manualCropSelected = false
        /**
         * photoFile is the temporary capture that is deleted after a request 2023 result, and
         * photoFile1 and photoFile2 receive the two halves. Both halves must be set before request
         * 2023 returns, or the !! throws and the catch path deletes the capture.
         */
        var photoFile: File? = null
        var photoFile1: File? = null
        var photoFile2: File? = null
        var createdIdDocScanCopyFolderName = ""
        var commonGlobalBatchModeSelectedIndex: Int? = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        Constants.isDestroyed = true
    }

    /**
     * Deletes each direct child of filesDir/<folderName> but keeps the folder itself. A child that
     * is a non-empty directory stays, because File.delete fails on it.
     */
    private fun deleteExistingImages(folderName: String) {
        val pictureFolder = File("$filesDir/" + folderName)
        if (pictureFolder.isDirectory) {
            val children = pictureFolder.list()
            children?.let {
                var i = 0
                while (i < it.size) {
                    File(pictureFolder, it[i]).delete()
                    i++
                }
            }
        }
    }

    /**
     * Removes the children of filesDir/PdfConverter/<folderName> and then the folder itself. It
     * finishes the activity whether or not the folder existed.
     */
    fun deleteFolder(folderName: String) {
        val folder = File(filesDir.path + "/PdfConverter/" + folderName)
        if (folder.isDirectory) {
            val children = folder.list()
            children?.let {
                var i = 0
                while (i < it.size) {
                    File(folder, it[i]).delete()
                    i++
                }
            }
            folder.delete()
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Volume-down becomes a local broadcast with the action "key_event_action" and the key code
     * under "key_event_extra". Returning true consumes the press, so the system volume does not
     * change; other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            val intent = Intent("key_event_action")
            intent.putExtra("key_event_extra", keyCode)
            LocalBroadcastManager.getInstance(this@CamSignatureActivity).sendBroadcast(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Always returns filesDir/IdDocScanCopy. An existing folder is emptied first, so each session
     * starts without earlier copies.
     */
    private fun getOutputIDScanDocCopyDirectory(mainActivity2: CamSignatureActivity): File {
        val appContext = mainActivity2.applicationContext
        val mediaFile = File(appContext.filesDir.absolutePath + "/IdDocScanCopy")
        createdIdDocScanCopyFolderName = "IdDocScanCopy"
        if (!mediaFile.exists()) {
            mediaFile.mkdirs()
        } else {
            deleteExistingImages(createdIdDocScanCopyFolderName)
        }
        return mediaFile
    }

    /**
     * Returns null instead of throwing when Utils.getBitmap fails.
     */
    private fun getBitmap(imageUri: Uri): Bitmap? {
        return try {
            Utils.getBitmap(this, imageUri)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    /**
     * A single folder without a timestamp that holds every signature; the crop target of request
     * 999 is also written here.
     */
    fun getCamSignOutputDirectory(context: Context): File {
        val appContext = context.applicationContext
        val mediaFile = File(
            appContext.filesDir.absolutePath + "/PdfConverter" + "/Signatures/"
        )
        if (!mediaFile.exists()) {
            mediaFile.mkdirs()
        }
        return mediaFile
    }

    /**
     * Streams inputPath into outputDirectory/<outputPathFull> in 1 KB chunks, so outputDirectory
     * must already be assigned. Failures are logged and not rethrown, so the caller cannot tell
     * whether the copy happened.
     */
    private fun copyFileToDummyFolder(inputPath: String, outputPathFull: String) {
        try {
            val outputPath: String = outputDirectory.absolutePath + "/" + outputPathFull
            val out = FileOutputStream(outputPath)
            val `in` = FileInputStream(inputPath)
            val buffer = ByteArray(1024)
            var read: Int
            while (`in`.read(buffer).also { read = it } != -1) {
                out.write(buffer, 0, read)
            }
            `in`.close()
            out.flush()
            out.close()
        } catch (e: FileNotFoundException) {
            Log.e("tag", e.message!!)
        } catch (e: Exception) {
            Log.e("tag", e.message!!)
        }
    }

    /**
     * Single-method callback type for asking an implementer to refresh its gallery.
     */
    interface callBookModeRefresh {
        fun refreshGallery()
    }


    /**
     * Dispatches on the request code, and at most one branch runs. The outer catch keeps any
     * failure inside this method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == Activity.RESULT_OK && requestCode == 3212) {
                try {
                    // Request 3212 copies the image chosen in IcImagesViewFragment into the
                    // document folder under its own file name.
                    val selectedFilePath =
                        IcImagesViewFragment.selectedImageForEditing
                    var SelectedFile: File =File(selectedFilePath)
                    val name: String = SelectedFile.getName()
                    copyFileToDummyFolder(
                        selectedFilePath,
                        name
                    );
                }catch (e:Exception){
                    e.printStackTrace()
                }

            } else if (resultCode == Activity.RESULT_OK && requestCode == 2023) {
                try {

                    // Request 2023 receives the scanned image's URI in the "scannedResult" extra.
                    // A missing URI only discards the capture and refreshes through onResume.
                    val extras = data!!.getParcelableExtra<Uri>("scannedResult")
                    if (extras != null) {
                        val finalImage = MediaStore.Images.Media.getBitmap(contentResolver, extras)
                        // Element 1 of the split is saved to photoFile2 and element 0 to
                        // photoFile1.
                        val splitedBitmapsr = DivideUtils().splitBitmap(finalImage)
                        val matrix1 = Matrix()
                        // The -90 rotation turns each half a quarter turn counterclockwise and
                        // swaps its sides, so a 1000x700 half is saved as 700x1000.
                        matrix1.postRotate(-90f)
                        val byteArrayOutputStream = ByteArrayOutputStream()
                        val left = Bitmap.createScaledBitmap(
                            splitedBitmapsr[1],
                            splitedBitmapsr[1].getWidth(),
                            splitedBitmapsr[1].getHeight(),
                            true
                        )
                        val leftIc = Bitmap.createBitmap(
                            left, 0, 0, left.width, left.height, matrix1, true
                        )
                        // Each half is encoded as a quality-100 JPEG into memory and then written
                        // to its file in one call.
                        leftIc.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                        val fos = FileOutputStream(photoFile2!!)
                        fos.write(byteArrayOutputStream.toByteArray())
                        fos.flush()
                        fos.close()
                        val byteArrayOutputStream2 = ByteArrayOutputStream()
                        val right = Bitmap.createScaledBitmap(
                            splitedBitmapsr[0],
                            splitedBitmapsr[0].getWidth(),
                            splitedBitmapsr[0].getHeight(),
                            true
                        )
                        val rightIc = Bitmap.createBitmap(
                            right, 0, 0, right.width, right.height, matrix1, true
                        )
                        rightIc.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream2)
                        val fos1 = FileOutputStream(photoFile1!!)
                        fos1.write(byteArrayOutputStream2.toByteArray())
                        fos1.flush()
                        fos1.close()
                        // Both files are already written at this point, so these bitmaps are no
                        // longer needed.
                        try {
                            left?.recycle()
                            leftIc?.recycle()
                            right?.recycle()
                            rightIc?.recycle()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            val photoUri1 = Uri.fromFile(photoFile1!!)
                            Log.d(
                                "BookModeFragment.TAG",
                                "Photo1 capture succeeded: $photoUri1"
                            )
                            // The original capture is removed only after both halves are on disk,
                            // and then onResume is called directly.
                            photoFile?.delete()
                        } catch (ei: Exception) {
                            ei.printStackTrace()
                            onResume()
                        }
                        onResume()
                        return
                    } else {
                        try {
                            photoFile?.delete()
                            onResume()
                        } catch (et: Exception) {
                            et.printStackTrace()
                        }
                        return
                    }
                } catch (e: Exception) {
                    // A failure anywhere in the split also deletes the capture. photoFile1 and
                    // photoFile2 keep whatever was written before the failure.
                    try {
                        e.printStackTrace()
                        try {
                            photoFile?.delete()
                        } catch (et: Exception) {
                            et.printStackTrace()
                        }
                        onResume()
                        return
                    } catch (ex: Exception) {
                        ex.printStackTrace()

                    }
                }

            } else if ((resultCode == Activity.RESULT_CANCELED) && (requestCode == 2023) || (resultCode == Activity.RESULT_CANCELED) && (requestCode == 5023)) {
                // Cancelling request 2023 or 5023 discards the pending capture.
                photoFile?.delete()
                onResume()
            } else if(requestCode==123){
                    // Request 123 is handled for any result code. The data string of the returned
                    // Intent is compared with the CANCEL string resource: on a match, the first
                    // entry that listFiles returns from the document folder is deleted; otherwise
                    // the activity finishes.
                    var value:String="${data!!.data}"
                    if(value==resources.getString(R.string.CANCEL)){

                        var dummy: File = outputDirectory.listFiles()!!.get(0);
                        dummy.delete()
                    }
                    else{
                        finish()
                    }
                }
               else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                   // On crop success, the decoded crop is stored in the static
                   // SignatureLayout.bitmapTransparent. NewSignatureStickerActivity is then
                   // started with path under "selectContent" and request code 4022.
                   val resultUri = UCrop.getOutput(data!!)
                   try {
                       val targetImg = contentResolver.openInputStream(resultUri!!)
                       SignatureLayout.bitmapTransparent = BitmapFactory.decodeStream(targetImg)
                       val in1 = Intent(this, NewSignatureStickerActivity::class.java)
                       in1.putExtra("selectContent", path)
                       startActivityForResult(in1,4022)
                       targetImg!!.close()
                   } catch (e: FileNotFoundException) {
                       e.printStackTrace()
                   } catch (e: IOException) {
                       e.printStackTrace()
                   }
               } else if (resultCode == Activity.RESULT_OK && requestCode == 999) {
                   cropSignature(data!!.data!!)
               }
               else if (resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {
                   try{
                       // uCropFile is lateinit, so a cancel without an earlier pick in this
                       // instance throws here, and the catch logs it.
                       if (uCropFile.exists()) {
                           uCropFile.delete()
                       }
                   }catch (e: Exception) {
                       e.printStackTrace()
                   }

               } else if (resultCode == UCrop.RESULT_ERROR) {
                   try{
                       UCrop.getError(data!!)?.printStackTrace()
                       Toast.makeText(this, R.string.error_please_try_again, Toast.LENGTH_LONG).show()
                   }catch (e: Exception) {
                       e.printStackTrace()
                   }

               }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the picture at uri (a gallery pick or a signature shot) to uCrop. The crop target is
     * IMG_<month><day><HHmmss>.jpg in the Signatures folder, with the month and day text coming
     * from BitmapUtils; names are unique only to the second.
     */
    fun cropSignature(uri: Uri) {
        try{
            val currentInstance = Calendar.getInstance().time
            val monthName = BitmapUtils.getMonth(currentInstance)
            val dayOfMonth = BitmapUtils.getDay(currentInstance)
            val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
            val currentTime = simpleDateFormat.format(currentInstance)
            val currentTimeWithoutColon = currentTime.replace(":", "")
            val fileName = "IMG_" + monthName + dayOfMonth + currentTimeWithoutColon

            val file = File(
                filesDir.absoluteFile
                    .toString() + "/PdfConverter/Signatures/"+ fileName + ".jpg")

            uCropFile=file

            // The crop is fixed at 16:9 and capped at 1024x300. A 16:9 crop 1024 pixels wide
            // would be 576 pixels tall, so the 300-pixel height cap limits large crops to about
            // 533x300.
            UCrop.of(uri, Uri.fromFile(file))
                .withAspectRatio(16f, 9f)
                .withMaxResultSize(1024, 300)
                .start(this)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the signature chain with a gallery pick under request 999; that result is then sent
     * to uCrop.
     */
    fun openImagePicIntent(){
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, 999)
    }


}

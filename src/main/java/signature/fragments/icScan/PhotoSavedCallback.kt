/*
 * Handles the result of a CameraX photo capture. On success it locks the capture button, copies
 * the saved photo, crops it to the reference frame and writes the crop back over photoFile. It
 * then publishes the image to the gallery thumbnail and media store. Finally it uses the number of
 * files in CamSignatureActivity.outputDirectory to choose between the PDF preview and the
 * back-side prompt. All work goes through the shared scanIDdocument fragment and its views.
 */
package signature.fragments.icScan

import android.content.Intent
import android.hardware.Camera
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageButton
import android.widget.TextView

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.core.net.toFile

import java.io.File
import java.io.FileOutputStream

import org.renvavel.docscanner.R

import signature.CamSignatureActivity

import timber.log.Timber

class PhotoSavedCallback(
    private val scanIDdocument: ScanIDdocument,
    private val photoFile: File
) : ImageCapture.OnImageSavedCallback {

  /**
   * A failure is only logged; the capture button state is left as it is.
   */
  override fun onError(exc: ImageCaptureException) {
    Timber.e("Photo capture failed: ${exc.message}", exc)
  }

  override fun onImageSaved(output: ImageCapture.OutputFileResults) {


    try {

      // Locks the button so a second capture cannot start while this one is processed; it is
      // unlocked at the end or in the catch.
      scanIDdocument.container.findViewById<ImageButton>(R.id.camera_capture_button).isClickable = false
      // When the result has no URI, the photoFile URI is used instead; a URI without a path makes
      // path!! throw into the catch.
      val savedUri = output.savedUri ?: Uri.fromFile(photoFile)
      val path = File(savedUri.path!!).absolutePath
      // Called before the crop overwrites photoFile.
      scanIDdocument.copyFileToDummyFolder(path, photoFile.name)


      val mainBox = scanIDdocument.view?.findViewById<View>(R.id.view_finder)
      var smallBox = scanIDdocument.view?.findViewById<View>(R.id.refrenceView)

      // Keep only the part of the photo inside the reference frame
      val byteArray = scanIDdocument.cropImage(savedUri, mainBox!!, smallBox!!)

      // The cropped bytes replace the full photo in photoFile.
      FileOutputStream(photoFile).use {
        it.write(byteArray)
        it.flush()
      }
      val msg = "Photo capture succeeded: ${Uri.fromFile(photoFile)}"
      Timber.d(msg)

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        scanIDdocument.setGalleryThumbnail(savedUri)
      }
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        // Deprecated broadcast, only sent below API level 24
        scanIDdocument.requireActivity().sendBroadcast(
                Intent(Camera.ACTION_NEW_PICTURE, savedUri)
        )
      }
      // Scan the image so that other apps can access it through the media store
      val mime = MimeTypeMap.getSingleton()
              .getMimeTypeFromExtension(savedUri.toFile().extension)
      MediaScannerConnection.scanFile(
              scanIDdocument.context,
              arrayOf(savedUri.toFile().absolutePath),
              arrayOf(mime)
      ) { _, uri ->
        Timber.d("Image capture scanned into media store: $uri")
      }
      // The file count picks the next step, e.g. one file shows the back_side prompt and two files
      // open the preview.
      val fileCount = CamSignatureActivity.outputDirectory.listFiles()
      if(fileCount.size>1){
        scanIDdocument.moveToIcPdfPreviewScreen()
      }else{
        // The text change is posted through runOnUiThread so it runs on the main thread.
        scanIDdocument.requireActivity().runOnUiThread {
          scanIDdocument.scanInfo!!.text=scanIDdocument.resources.getString(R.string.back_side)

        }

      }

      scanIDdocument.requireActivity().runOnUiThread {
        scanIDdocument.container.findViewById<TextView>(R.id.captureIndex).visibility = View.VISIBLE
        // Shows the same fileCount as the capture index.
        scanIDdocument.container.findViewById<TextView>(R.id.captureIndex)
                .text = fileCount.size.toString()
      }
      scanIDdocument.container.findViewById<ImageButton>(R.id.camera_capture_button).setClickable(true)
    } catch (e: Exception) {
      e.printStackTrace()
      Timber.e(e, "Processing the captured photo failed")
      // Unlocks the button after any failure so the user can try again.
      scanIDdocument.container.findViewById<ImageButton>(R.id.camera_capture_button).isClickable = true
    }
  }
}

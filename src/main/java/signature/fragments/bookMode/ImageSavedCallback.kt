package signature.fragments.bookMode

import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Switch
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import java.io.FileOutputStream
import org.renvavel.docscanner.R
import signature.CamSignatureActivity.Companion.photoFile
import signature.CamSignatureActivity.Companion.photoFile1
import signature.CamSignatureActivity.Companion.photoFile2
import timber.log.Timber

/**
 * Camera X image save callback
 */
class ImageSavedCallback(bookModeFragment: BookModeFragment) :
    ImageCapture.OnImageSavedCallback {

    val bookModeFragment=bookModeFragment

    /*
        When the image could not be captured
     */
    override fun onError(exc: ImageCaptureException) {
        Timber.d("Photo capture failed: ${exc.message}", exc)
    }

    /*
        When the image is saved by CameraX
     */
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        try {
            var savedUri = output.savedUri
            if (savedUri == null) {
                savedUri = Uri.fromFile(photoFile)
            }
            if (bookModeFragment.container.findViewById<Switch>(R.id.singlePageScan).isChecked) {
                if (bookModeFragment.container.findViewById<Switch>(R.id.autoCropPage).isChecked) {

                    val bitmap = MediaStore.Images.Media.getBitmap(
                        bookModeFragment.requireActivity().contentResolver,
                        savedUri
                    )
                    val byteArray = bookModeFragment.cropImageManually(
                        savedUri,
                        bookModeFragment.view?.findViewById<View>(R.id.view_finder)!!,
                        bookModeFragment.view?.findViewById<View>(R.id.refrenceViewBook)!!,
                        bitmap,true
                    )

                    val outputStream1 = FileOutputStream(photoFile1)
                    outputStream1.write(byteArray)
                    outputStream1.flush()
                    outputStream1.close()
                    Timber.d("Photo1 capture succeeded: ${Uri.fromFile(photoFile1)}")

                    bookModeFragment.moveToCropScanner(photoFile1!!.absolutePath, 5023)
                } else {

                    val bitmap = MediaStore.Images.Media.getBitmap(
                        bookModeFragment.requireActivity().contentResolver,
                        savedUri
                    )
                    val byteArray = bookModeFragment.cropImageBookMode(
                        savedUri,
                        bookModeFragment.view?.findViewById<View>(R.id.view_finder)!!, bookModeFragment.view?.findViewById<View>(R.id.blockA)!!, bitmap,true
                    )

                    val outputStream1 = FileOutputStream(photoFile1)
                    outputStream1.write(byteArray)
                    outputStream1.flush()
                    outputStream1.close()
                    Timber.d("Photo1 capture succeeded: ${Uri.fromFile(photoFile1)}")

                }
                if (photoFile != null) {
                    photoFile!!.delete()
                }
            } else {
                if (bookModeFragment.container.findViewById<Switch>(R.id.autoCropPage).isChecked) {

                    val bitmap = MediaStore.Images.Media.getBitmap(
                        bookModeFragment.requireActivity().contentResolver,
                        savedUri
                    )
                    val byteArray = bookModeFragment.cropImageManually(
                        savedUri,
                        bookModeFragment.view?.findViewById<View>(R.id.view_finder)!!,
                        bookModeFragment.view?.findViewById<View>(R.id.refrenceViewBook)!!,
                        bitmap,true
                    )

                    val outputStream1 = FileOutputStream(photoFile)
                    outputStream1.write(byteArray)
                    outputStream1.flush()
                    outputStream1.close()
                    bookModeFragment.moveToCropScanner(photoFile!!.absolutePath, 2023)


                } else {
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        bookModeFragment.requireActivity().contentResolver,
                        savedUri
                    )

                    val bitmap1 = MediaStore.Images.Media.getBitmap(
                        bookModeFragment.requireActivity().contentResolver,
                        savedUri
                    )

                    var byteArray = bookModeFragment.cropImageBookMode(
                        savedUri,
                        bookModeFragment.view?.findViewById<View>(R.id.view_finder)!!,
                        bookModeFragment.view?.findViewById<View>(R.id.blockA)!!,
                        bitmap,false
                    )

                    var outputStream1 = FileOutputStream(photoFile1)
                    outputStream1.write(byteArray)
                    outputStream1.flush()
                    outputStream1.close()
                    byteArray = bookModeFragment.cropImageSecond(
                        savedUri,
                        bookModeFragment.view?.findViewById<View>(R.id.view_finder)!!,
                        bookModeFragment.view?.findViewById<View>(R.id.blockB)!!,
                        bookModeFragment.view?.findViewById<View>(R.id.middleView)!!,
                        bitmap1
                    )
                    outputStream1 = FileOutputStream(photoFile2)
                    outputStream1.write(byteArray)
                    outputStream1.flush()
                    outputStream1.close()
                    Timber.d("Photo2 capture succeeded: ${Uri.fromFile(photoFile2)}")

                    if (photoFile != null) {
                        photoFile!!.delete()
                    }
                }
            }
            // Update the gallery thumbnail with latest picture taken
            bookModeFragment.refreshGalleryThumbnailAndCount()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Handles the result of one CameraX capture on the book-mode screen. Two switches on the fragment
 * choose the path. With singlePageScan on, a single crop goes to photoFile1; with it off,
 * autoCropPage on writes one crop back over photoFile, while autoCropPage off cuts the photo into
 * photoFile1 and photoFile2. The auto-crop paths crop to the refrenceViewBook frame and then open
 * the crop scanner; the others cut along the fixed blockA and blockB frames. The files are the
 * shared ones in CamSignatureActivity's companion, so they must be set before a capture completes.
 */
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

    /**
     * Supplies the switches, the frame views and the crop helpers each branch uses.
     */
    val bookModeFragment=bookModeFragment

    /*
        When the image could not be captured
     */
    override fun onError(exc: ImageCaptureException) {
        // Only logged: no file is written and the thumbnail and count are not refreshed.
        Timber.d("Photo capture failed: ${exc.message}", exc)
    }

    /*
        When the image is saved by CameraX
     */
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // Any exception below is caught at the end of this method, including a missing view found
        // through !!. The gallery refresh is then skipped.
        try {
            // When CameraX reports no Uri, the shared photoFile is taken as the file it wrote.
            var savedUri = output.savedUri
            if (savedUri == null) {
                savedUri = Uri.fromFile(photoFile)
            }
            // The same two switches are read again in the other branch, so their state at save
            // time decides the path, not their state at capture time.
            if (bookModeFragment.container.findViewById<Switch>(R.id.singlePageScan).isChecked) {
                if (bookModeFragment.container.findViewById<Switch>(R.id.autoCropPage).isChecked) {

                    val bitmap = MediaStore.Images.Media.getBitmap(
                        bookModeFragment.requireActivity().contentResolver,
                        savedUri
                    )
                    // Crops to the refrenceViewBook frame over view_finder, passing true as the
                    // last argument.
                    val byteArray = bookModeFragment.cropImageManually(
                        savedUri,
                        bookModeFragment.view?.findViewById<View>(R.id.view_finder)!!,
                        bookModeFragment.view?.findViewById<View>(R.id.refrenceViewBook)!!,
                        bitmap,true
                    )

                    // use closes the stream even if the write fails.
                    FileOutputStream(photoFile1).use { outputStream1 ->
                        outputStream1.write(byteArray)
                        outputStream1.flush()
                    }
                    Timber.d("Photo1 capture succeeded: ${Uri.fromFile(photoFile1)}")

                    // Request code 5023 sets this single-page path apart from 2023, which the
                    // two-page auto-crop path uses below.
                    bookModeFragment.moveToCropScanner(photoFile1!!.absolutePath, 5023)
                } else {

                    val bitmap = MediaStore.Images.Media.getBitmap(
                        bookModeFragment.requireActivity().contentResolver,
                        savedUri
                    )
                    // Without auto-crop the single page is cut along the blockA frame, again with
                    // true as the last argument, and no crop scanner follows.
                    val byteArray = bookModeFragment.cropImageBookMode(
                        savedUri,
                        bookModeFragment.view?.findViewById<View>(R.id.view_finder)!!, bookModeFragment.view?.findViewById<View>(R.id.blockA)!!, bitmap,true
                    )

                    FileOutputStream(photoFile1).use { outputStream1 ->
                        outputStream1.write(byteArray)
                        outputStream1.flush()
                    }
                    Timber.d("Photo1 capture succeeded: ${Uri.fromFile(photoFile1)}")

                }
                // In single-page mode the full photo is removed once its crop has been written to
                // photoFile1.
                if (photoFile != null) {
                    photoFile!!.delete()
                }
            } else {
                if (bookModeFragment.container.findViewById<Switch>(R.id.autoCropPage).isChecked) {

                    val bitmap = MediaStore.Images.Media.getBitmap(
                        bookModeFragment.requireActivity().contentResolver,
                        savedUri
                    )
                    // Same crop as the single-page auto-crop path, but the result goes back into
                    // photoFile itself.
                    val byteArray = bookModeFragment.cropImageManually(
                        savedUri,
                        bookModeFragment.view?.findViewById<View>(R.id.view_finder)!!,
                        bookModeFragment.view?.findViewById<View>(R.id.refrenceViewBook)!!,
                        bitmap,true
                    )

                    // This overwrites the original photo with its crop, so photoFile is not
                    // deleted on this path. The crop scanner receives its path with code 2023.
                    FileOutputStream(photoFile).use { outputStream1 ->
                        outputStream1.write(byteArray)
                        outputStream1.flush()
                    }
                    bookModeFragment.moveToCropScanner(photoFile!!.absolutePath, 2023)


                } else {
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        bookModeFragment.requireActivity().contentResolver,
                        savedUri
                    )

                    // The same Uri is decoded a second time, so each page crop works on its own
                    // bitmap.
                    val bitmap1 = MediaStore.Images.Media.getBitmap(
                        bookModeFragment.requireActivity().contentResolver,
                        savedUri
                    )

                    // First page: cut along blockA with false as the last argument, unlike the
                    // single-page call.
                    var byteArray = bookModeFragment.cropImageBookMode(
                        savedUri,
                        bookModeFragment.view?.findViewById<View>(R.id.view_finder)!!,
                        bookModeFragment.view?.findViewById<View>(R.id.blockA)!!,
                        bitmap,false
                    )

                    FileOutputStream(photoFile1).use { outputStream1 ->
                        outputStream1.write(byteArray)
                        outputStream1.flush()
                    }
                    // Second page: cut along blockB, with middleView also passed, and written to
                    // photoFile2.
                    byteArray = bookModeFragment.cropImageSecond(
                        savedUri,
                        bookModeFragment.view?.findViewById<View>(R.id.view_finder)!!,
                        bookModeFragment.view?.findViewById<View>(R.id.blockB)!!,
                        bookModeFragment.view?.findViewById<View>(R.id.middleView)!!,
                        bitmap1
                    )
                    FileOutputStream(photoFile2).use { outputStream1 ->
                        outputStream1.write(byteArray)
                        outputStream1.flush()
                    }
                    Timber.d("Photo2 capture succeeded: ${Uri.fromFile(photoFile2)}")

                    // The full photo is removed only after both page files have been written.
                    if (photoFile != null) {
                        photoFile!!.delete()
                    }
                }
            }
            // Update the gallery thumbnail with latest picture taken
            bookModeFragment.refreshGalleryThumbnailAndCount()
        } catch (e: Exception) {
            // The failure is printed and dropped. Files already written stay, and the thumbnail
            // refresh after the branches does not run.
            e.printStackTrace()
        }
    }
}

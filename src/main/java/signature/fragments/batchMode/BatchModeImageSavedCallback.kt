/*
 * Handles each shot the batch camera of GlobalBatchModeFragment saves. It shows the processing
 * loader, turns the saved picture into page bytes according to
 * CamSignatureActivity.commonGlobalBatchModeSelectedIndex, and writes them into the shared photo
 * files on CamSignatureActivity. It then refreshes the owner's gallery count and, in some modes,
 * opens the next screen. Modes 0, 1 and 4 crop to view_finder_global, mode 2 also copies the shot
 * and crops against the owner's reference view, mode 3 cuts one or two book pages depending on two
 * switches, and modes 5 and 6 only refresh the gallery. The two outer try blocks print the trace
 * and hide the loader on failure.
 */
package signature.fragments.batchMode

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.scanlibrary.ScanActivity
import com.scanlibrary.utils.Common
import java.io.File
import java.io.FileOutputStream
import org.renvavel.docscanner.R
import signature.CamSignatureActivity
import timber.log.Timber

/**
 * owner supplies every crop helper, view lookup and navigation step; the files themselves are
 * shared statics on CamSignatureActivity.
 */
class BatchModeImageSavedCallback(private val owner: GlobalBatchModeFragment) :
    ImageCapture.OnImageSavedCallback {

    /**
     * A failed capture is only logged; onImageSaved does not run for it, so no loader is shown and
     * nothing is written.
     */
    override fun onError(exc: ImageCaptureException) {
        val msg = "Photo capture failed: ${exc.message}"
        Log.e("TAG", msg, exc)
    }

    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        try {
            // activity!! throws when the fragment is detached, and the outer catch then hides the
            // loader.
            ScanActivity.showLoader(owner.activity!!.resources.getString(R.string.processing))
            // CameraX may report no Uri; the shot is then taken to be
            // CamSignatureActivity.photoFile.
            val savedUri = output.savedUri
                ?: Uri.fromFile(CamSignatureActivity.photoFile)

            owner.changeDesignAccToSize()

            // Crop step, chosen by the shared mode index; an index outside 0 to 6 matches no
            // branch and goes straight to the refresh step.
            when (CamSignatureActivity.commonGlobalBatchModeSelectedIndex) {
                0 -> {
                    // cropImage returns the cropped picture as bytes, with view_finder_global
                    // given as both views; the bytes replace photoFile's contents.
                    owner.cropImage(
                        savedUri,
                        owner.requireView().findViewById(R.id.view_finder_global),
                        owner.requireView().findViewById(R.id.view_finder_global)
                    ).also {
                        // use closes the stream even when write throws, and the exception then
                        // reaches the outer catch.
                        FileOutputStream(CamSignatureActivity.photoFile).use { out ->
                            out.write(it)
                            out.flush()
                        }
                    }
                }

                // Same crop as mode 0; mode 1 differs only in the second step, which opens
                // ScanActivity on the result.
                1 -> {
                    owner.cropImage(
                        savedUri,
                        owner.requireView().findViewById(R.id.view_finder_global),
                        owner.requireView().findViewById(R.id.view_finder_global)
                    ).also {
                        FileOutputStream(CamSignatureActivity.photoFile).use { out ->
                            out.write(it)
                            out.flush()
                        }
                    }
                }

                2 -> {
                    // copyFileToDummyFolder gets the shot's full path but only the bare name of
                    // photoFile, such as IMG_1.jpg without its folder.
                    val inputPath = File(savedUri.path!!).absolutePath
                    val outputPath = CamSignatureActivity.photoFile!!.name
                    owner.copyFileToDummyFolder(inputPath, outputPath)
                    // refrenceView!! throws if the owner has no reference view yet; the outer
                    // catch then hides the loader and the refresh step is skipped.
                    owner.cropICImage(
                        savedUri,
                        owner.requireView().findViewById(R.id.view_finder_global),
                        owner.refrenceView!!
                    ).also {
                        FileOutputStream(CamSignatureActivity.photoFile).use { out ->
                            out.write(it)
                            out.flush()
                        }
                    }
                    val msg = "Photo capture succeeded: ${Uri.fromFile(CamSignatureActivity.photoFile)}"
                    Timber.d(msg)
                }

                // Book mode: singlePageScan and autoCropPage pick one of four paths. With both on,
                // one page is cropped with refrenceViewBook into photoFile1 and the crop scanner
                // opens with 5023. With only singlePageScan, one page is cut by blockA into
                // photoFile1. With only autoCropPage, the page is cropped into photoFile and the
                // crop scanner opens with 2023. With neither, two pages are cut: blockA into
                // photoFile1 and blockB into photoFile2.
                3 -> {
                    if (owner.container.findViewById<Switch>(R.id.singlePageScan).isChecked) {
                        if (owner.container.findViewById<Switch>(R.id.autoCropPage).isChecked) {
                            try {
                                // The saved shot is decoded again from its Uri through the content
                                // resolver and handed to the crop helper.
                                val bitmap = MediaStore.Images.Media.getBitmap(
                                    owner.requireActivity().contentResolver, savedUri
                                )
                                owner.cropImageManually(
                                    savedUri,
                                    owner.requireView().findViewById(R.id.view_finder_global),
                                    owner.requireView().findViewById(R.id.refrenceViewBook),
                                    bitmap,
                                    true
                                ).also {
                                    FileOutputStream(CamSignatureActivity.photoFile1).use { out ->
                                        out.write(it)
                                        out.flush()
                                    }
                                    Log.d("TAG", "Photo1 capture succeeded: ${Uri.fromFile(CamSignatureActivity.photoFile1)}")
                                }
                                // Request code 5023 marks a single book page, as against 2023 for
                                // the automatic crop with singlePageScan off.
                                owner.moveToCropScanner(CamSignatureActivity.photoFile1!!.absolutePath, 5023)
                            } catch (ex: Exception) {
                                // A single-page failure hides the loader and returns, so photoFile
                                // is not deleted and the gallery is not refreshed.
                                ex.printStackTrace()
                                ScanActivity.hideLoader()
                                return
                            }
                        } else {
                            try {
                                val bitmap = MediaStore.Images.Media.getBitmap(
                                    owner.requireActivity().contentResolver, savedUri
                                )
                                owner.cropImageBookMode(
                                    savedUri,
                                    owner.requireView().findViewById(R.id.view_finder_global),
                                    owner.requireView().findViewById(R.id.blockA),
                                    bitmap,
                                    true
                                ).also {
                                    FileOutputStream(CamSignatureActivity.photoFile1).use { out ->
                                        out.write(it)
                                        out.flush()
                                    }
                                    Log.d("TAG", "Photo1 capture succeeded: ${Uri.fromFile(CamSignatureActivity.photoFile1)}")
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                ScanActivity.hideLoader()
                                return
                            }
                        }
                        // Both single-page paths end here: only photoFile1 is kept, so the full
                        // shot in photoFile is removed.
                        CamSignatureActivity.photoFile?.delete()
                    } else {
                        try {
                            if (owner.container.findViewById<Switch>(R.id.autoCropPage).isChecked) {
                                try {
                                    val bitmap = MediaStore.Images.Media.getBitmap(
                                        owner.requireActivity().contentResolver, savedUri
                                    )
                                    owner.cropImageManually(
                                        savedUri,
                                        owner.requireView().findViewById(R.id.view_finder_global),
                                        owner.requireView().findViewById(R.id.refrenceViewBook),
                                        bitmap,
                                        true
                                    ).also {
                                        FileOutputStream(CamSignatureActivity.photoFile).use { out ->
                                            out.write(it)
                                            out.flush()
                                        }
                                        Log.d("TAG", "Photo1 capture succeeded: ${Uri.fromFile(CamSignatureActivity.photoFile)}")
                                    }
                                    // The crop scanner opens only when photoFile was set and still
                                    // exists.
                                    if (CamSignatureActivity.photoFile != null && CamSignatureActivity.photoFile!!.exists()) {
                                        owner.moveToCropScanner(CamSignatureActivity.photoFile!!.absolutePath, 2023)
                                    }
                                } catch (ex: Exception) {
                                    // This failure is only printed: the loader stays up and the
                                    // refresh step still runs.
                                    ex.printStackTrace()
                                }
                            } else {
                                try {
                                    // Each page gets its own decode of the same shot, so the two
                                    // crops work on separate bitmaps.
                                    val bitmapFirst = MediaStore.Images.Media.getBitmap(
                                        owner.requireActivity().contentResolver, savedUri
                                    )
                                    val bitmapSecond = MediaStore.Images.Media.getBitmap(
                                        owner.requireActivity().contentResolver, savedUri
                                    )
                                    // Left page goes to photoFile1, right page to photoFile2
                                    owner.cropImageBookMode(
                                        savedUri,
                                        owner.requireView().findViewById(R.id.view_finder_global),
                                        owner.requireView().findViewById(R.id.blockA),
                                        bitmapFirst,
                                        false
                                    ).also {
                                        FileOutputStream(CamSignatureActivity.photoFile1).use { out ->
                                            out.write(it)
                                            out.flush()
                                        }
                                        Log.d("TAG", "Photo1 capture succeeded: ${Uri.fromFile(CamSignatureActivity.photoFile1)}")
                                    }
                                    // Unlike the first page, this crop also receives middleView
                                    // besides blockB.
                                    owner.cropImageSecond(
                                        savedUri,
                                        owner.requireView().findViewById(R.id.view_finder_global),
                                        owner.requireView().findViewById(R.id.blockB),
                                        owner.requireView().findViewById(R.id.middleView),
                                        bitmapSecond
                                    ).also {
                                        FileOutputStream(CamSignatureActivity.photoFile2).use { out ->
                                            out.write(it)
                                            out.flush()
                                        }
                                        Log.d("TAG", "Photo2 capture succeeded: ${Uri.fromFile(CamSignatureActivity.photoFile2)}")
                                    }
                                    // The full shot is dropped once both pages are written; a
                                    // failure above skips this and leaves it in place.
                                    CamSignatureActivity.photoFile?.delete()
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }

                // Mode 4 crops like mode 0; its second step opens the OCR preview.
                4 -> {
                    owner.cropImage(
                        savedUri,
                        owner.requireView().findViewById(R.id.view_finder_global),
                        owner.requireView().findViewById(R.id.view_finder_global)
                    ).also {
                        FileOutputStream(CamSignatureActivity.photoFile).use { out ->
                            out.write(it)
                            out.flush()
                        }
                    }
                }

                // Modes 5 and 6 write nothing and only go on to the gallery refresh.
                5, 6 -> {}
            }

            // Second step: gallery refresh and per-mode follow-up, guarded on its own so a failure
            // here still hides the loader.
            try {
                when (CamSignatureActivity.commonGlobalBatchModeSelectedIndex) {
                    // Book mode refreshes thumbnail and count; every other index, 5 and 6
                    // included, refreshes with the saved Uri.
                    3 -> owner.refreshGalleryThumbnailAndCount()
                    else -> owner.refreshGalleryNormal(savedUri)
                }

                when (CamSignatureActivity.commonGlobalBatchModeSelectedIndex) {
                    // The counter update is posted to the UI thread and shows how many files
                    // outputDirectory holds, so three saved shots show 3.
                    0 -> owner.requireActivity().runOnUiThread {
                        val dataFile = CamSignatureActivity.outputDirectory.listFiles()
                        owner.container.findViewById<TextView>(R.id.captureIndex).visibility = View.VISIBLE
                        owner.container.findViewById<TextView>(R.id.captureIndex).text = dataFile.size.toString()
                    }

                    1 -> {
                        owner.requireActivity().runOnUiThread {
                            // Common.newDirectoryName takes the created folder's name and
                            // ScanActivity.position is set to 1 before ScanActivity opens on
                            // photoFile; request code 123 returns to the activity's
                            // onActivityResult.
                            Common.newDirectoryName = CamSignatureActivity.createdFolderName + ""
                            ScanActivity.position = 1
                            val intent = Intent(owner.activity, ScanActivity::class.java)
                            intent.putExtra("selectContent", CamSignatureActivity.photoFile!!.absolutePath)
                            owner.requireActivity().startActivityForResult(intent, 123)
                        }
                    }

                    2 -> {
                        // More than one file in outputDirectory means both sides are in. After the
                        // first shot the count is 1 and the hint asks for the back side; after the
                        // second shot it is 2 and the preview opens.
                        if (CamSignatureActivity.outputDirectory.listFiles().size > 1) {
                            owner.moveToIcPdfPreviewScreen()
                        } else {
                            owner.requireActivity().runOnUiThread {
                                owner.scanInfo!!.text = owner.resources.getString(R.string.back_side)
                            }
                        }
                        owner.requireActivity().runOnUiThread {
                            // The counter counts outputIDScanDocCopyDirectory, not the
                            // outputDirectory checked above.
                            val dataFile = CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()
                            owner.container.findViewById<TextView>(R.id.captureIndex).visibility = View.VISIBLE
                            owner.container.findViewById<TextView>(R.id.captureIndex).text = dataFile.size.toString()
                        }
                    }

                    3 -> {
                        // Here the counter is set directly, not through runOnUiThread, and only
                        // when the folder has at least one file.
                        val directoryListing = CamSignatureActivity.outputDirectory.listFiles()
                        if (directoryListing.size > 0) {
                            owner.container.findViewById<TextView>(R.id.captureIndex).visibility = View.VISIBLE
                            owner.container.findViewById<TextView>(R.id.captureIndex).text = directoryListing.size.toString()
                        }
                    }

                    4 -> {
                        owner.requireActivity().runOnUiThread {
                            val dataFile = CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()
                            owner.container.findViewById<TextView>(R.id.captureIndex).visibility = View.VISIBLE
                            owner.container.findViewById<TextView>(R.id.captureIndex).text = dataFile.size.toString()
                        }
                        // The counter update is posted before the OCR preview is opened.
                        owner.moveToIcOCRPreviewScreen()
                    }

                    5, 6 -> {}
                }
            } catch (ex: Exception) {
                // Hides the loader on a refresh or navigation failure; a null from listFiles would
                // land here through its size.
                ex.printStackTrace()
                ScanActivity.hideLoader()
            }

        } catch (ex: Exception) {
            // Any failure in the crop step, or a missing activity or view, ends here and hides the
            // loader; the refresh step is then skipped.
            ex.printStackTrace()
            ScanActivity.hideLoader()
        }
    }
}

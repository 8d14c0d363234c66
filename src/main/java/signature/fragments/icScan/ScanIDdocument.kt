/*
 * The ID-card capture screen (start screen for "from" 2): the camera preview with a card-shaped
 * frame. Each shot is saved into the document folder, a copy of the full photo goes to the
 * IdDocScanCopy folder, and PhotoSavedCallback keeps only the part inside the frame. The first
 * shot is the front, the second the back; with both taken the front/back preview opens.
 */
package signature.fragments.icScan

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.scanlibrary.Utils
import org.renvavel.docscanner.R
import signature.CamSignatureActivity
import signature.fragments.EXTENSION_WHITELIST
import signature.fragments.PermissionsFragment
import signature.fragments.bindBackCamera
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The page count is never kept in a field. Each decision lists the document folder again through
 * pages(), so files added or removed elsewhere count on the next call.
 */
class ScanIDdocument : Fragment() {

    lateinit var container: ConstraintLayout
    var scanInfo: TextView? = null
    /**
     * Set in onViewCreated; it hosts the preview and supplies the size that crop boxes are scaled
     * from.
     */
    private lateinit var viewFinder: PreviewView
    /**
     * A single thread runs both the capture save callback and the frame analyzer, so they never
     * run at the same time.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Null until setUpCamera runs after layout, so a capture tap before that does nothing through
     * the ?.let below.
     */
    private var imageCapture: ImageCapture? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.scan_id_document, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout root must be a ConstraintLayout, or this cast throws.
        container = view as ConstraintLayout
        viewFinder = view.findViewById(R.id.view_finder)
        scanInfo = view.findViewById(R.id.scanInfo)
        // Created for each view and shut down in onDestroyView, so the two stay paired across view
        // recreation.
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Runs once on creation; it sets the badge and chooses the front or back hint from the
        // files already present.
        showCaptureCount()
        view.findViewById<ImageButton>(R.id.backbutton).setOnClickListener { requireActivity().onBackPressed() }
        view.findViewById<ImageButton>(R.id.photo_view_button).setOnClickListener {
            // The preview opens only when at least one page exists.
            if (pages().isNotEmpty()) moveToIcPdfPreviewScreen()
        }
        view.findViewById<ImageButton>(R.id.camera_capture_button).setOnClickListener {
            // With two or more pages already saved, the capture button opens the preview instead
            // of taking a third shot.
            if (pages().size > 1) {
                moveToIcPdfPreviewScreen()
                return@setOnClickListener
            }
            // The name carries the next page number: with one page saved, the file is IMG_2_
            // followed by the millis and .jpg.
            imageCapture?.let { capture ->
                val photoFile = File(
                    CamSignatureActivity.outputDirectory,
                    "IMG_" + (pages().size + 1) + "_" + System.currentTimeMillis() + ".jpg"
                )
                val options = ImageCapture.OutputFileOptions.Builder(photoFile).build()
                // The callback gets both the fragment and the target file, so it can crop, copy
                // and navigate for this shot.
                capture.takePicture(options, cameraExecutor, PhotoSavedCallback(this, photoFile))
            }
        }
        // Queued on the view's thread, so camera setup runs after this method returns and the view
        // is attached.
        viewFinder.post { setUpCamera() }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a permission revoked while paused sends the user to the
        // permissions screen.
        if (!PermissionsFragment.hasPermissions(requireContext())) {
            Navigation.findNavController(requireActivity(), R.id.fragment_container)
                .navigate(ScanIDdocumentDirections.actionCameraToPermissions())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops new tasks; tasks already queued on the executor still run.
        cameraExecutor.shutdown()
    }

    /**
     * listFiles gives null for a missing or unreadable folder, which becomes an empty array here.
     * Only files whose upper-cased extension is in EXTENSION_WHITELIST count, so jpg is compared
     * as JPG.
     */
    private fun pages(): Array<File> = CamSignatureActivity.outputDirectory.listFiles { file ->
        EXTENSION_WHITELIST.contains(file.extension.uppercase(Locale.ROOT))
    } ?: arrayOf()

    private fun showCaptureCount() {
        val count = pages().size
        container.findViewById<TextView>(R.id.captureIndex).apply {
            // The count badge is hidden at zero and shows the number otherwise.
            visibility = if (count > 0) View.VISIBLE else View.GONE
            text = count.toString()
        }
        // No pages means the front hint; one or more means the back hint.
        scanInfo?.setText(if (count == 0) R.string.front_scan else R.string.back_side)
    }

    private fun setUpCamera() {
        // Favours speed over quality for each shot.
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
        val analyzer = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
        analyzer.setAnalyzer(cameraExecutor) { image ->
            val buffer = image.planes[0].buffer
            val data = ByteArray(buffer.remaining()).also { buffer.get(it) }
            luminosityLogger(data.map { it.toInt() and 0xFF }.average())
            // Closing the frame lets the analyzer deliver the next one.
            image.close()
        }
        // imageCapture was assigned just above, so !! cannot fail here.
        bindBackCamera(this, viewFinder, imageCapture!!, analyzer)
    }

    /** Shows the saved photo as the round thumbnail of the preview button. */
    fun setGalleryThumbnail(uri: Uri) {
        val thumbnail = container.findViewById<ImageButton>(R.id.photo_view_button)
        // Posted to the button's thread, so this can be called from the capture executor.
        thumbnail.post {
            Glide.with(thumbnail).load(uri).apply(RequestOptions.circleCropTransform()).into(thumbnail)
        }
    }

    /** Copies the full photo into the IdDocScanCopy folder under [name]. */
    fun copyFileToDummyFolder(inputPath: String, name: String) {
        try {
            // overwrite is true, so a file of the same name in the copy folder is replaced.
            File(inputPath).copyTo(File(CamSignatureActivity.outputIDScanDocCopyDirectory, name), true)
        } catch (e: Exception) {
            // The error is logged and not rethrown, so a failed copy does not stop the capture
            // flow.
            Timber.e(e, "Copy failed")
        }
    }

    /**
     * The part of the saved photo inside [reference], as JPEG bytes: the photo is turned upright
     * from its EXIF orientation, and the reference frame is scaled from [frame]'s size (the
     * preview) to the photo's size. Null when the photo cannot be read.
     */
    fun cropImage(savedUri: Uri, frame: View, reference: View): ByteArray? {
        return try {
            var bitmap: Bitmap = Utils.getBitmap(requireContext(), savedUri)
            // The EXIF data is read from a second stream of the same Uri. If no stream opens, !!
            // throws and the catch returns null.
            val degrees = requireContext().contentResolver.openInputStream(savedUri)!!.use {
                ExifInterface(it).rotationDegrees
            }
            if (degrees != 0) {
                val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
                // The upright bitmap replaces the decoded one before any coordinates are scaled.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
            // Multiplying before dividing keeps integer precision. With a 1080×1440 frame, a
            // 3000×4000 photo and a reference at left 90 and top 300: left = 90·3000/1080 = 250
            // and top = 300·4000/1440 = 833, truncated.
            val left = reference.left * bitmap.width / frame.width
            val top = reference.top * bitmap.height / frame.height
            // The size is clamped to the photo's edge. A 900-wide reference gives 2500, below 3000
            // − 250 = 2750, so 2500 is kept. A zero-sized frame throws and ends in the catch
            // below.
            val width = minOf(reference.width * bitmap.width / frame.width, bitmap.width - left)
            val height = minOf(reference.height * bitmap.height / frame.height, bitmap.height - top)
            val stream = ByteArrayOutputStream()
            // JPEG quality is 90; the bytes are returned for the caller to write.
            Bitmap.createBitmap(bitmap, left, top, width, height).compress(Bitmap.CompressFormat.JPEG, 90, stream)
            stream.toByteArray()
        } catch (e: Exception) {
            Timber.e(e, "Crop failed")
            // Any failure, from decoding, EXIF or an out-of-range crop, yields null rather than an
            // exception.
            null
        }
    }

    /** Opens the front/back preview of the document folder. */
    fun moveToIcPdfPreviewScreen() {
        // Navigation goes through the UI thread, so this can be called from any thread.
        requireActivity().runOnUiThread {
            Navigation.findNavController(requireActivity(), R.id.fragment_container).navigate(
                ScanIDdocumentDirections.actionCameraToPdfView(CamSignatureActivity.outputDirectory.absolutePath)
            )
        }
    }
}

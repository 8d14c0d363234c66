/*
 * The signature camera (start screen for "from" 0): the camera preview, a shutter and a gallery
 * button. The shot is saved in the Signatures folder and, like a picture picked from the gallery,
 * goes to CamSignatureActivity's signature crop and from there to the sticker screen.
 */
package signature.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView
import androidx.fragment.app.Fragment
import org.renvavel.docscanner.R
import signature.CamSignatureActivity
import timber.log.Timber
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SignatureCamera : Fragment(), ImageCapture.OnImageSavedCallback {

    /**
     * A single capture use case, built with the fragment. bindBackCamera binds this same instance,
     * so the shutter's takePicture captures from the bound camera.
     */
    private val imageCapture = ImageCapture.Builder().build()
    /**
     * Runs the capture callbacks; it is created in onViewCreated and shut down in onDestroyView,
     * so it lives as long as the view.
     */
    private lateinit var cameraExecutor: ExecutorService

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.signature_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()
        // The host is cast to CamSignatureActivity, so on any other activity this click throws.
        view.findViewById<ImageButton>(R.id.gallery_button).setOnClickListener {
            (requireActivity() as CamSignatureActivity).openImagePicIntent()
        }
        view.findViewById<ImageButton>(R.id.camera_capture_button).setOnClickListener {
            // Named by the current time in milliseconds, as IMG_<millis>.jpg, inside
            // CamSignatureActivity.outputScanSignDirectory.
            val photoFile = File(CamSignatureActivity.outputScanSignDirectory, "IMG_" + System.currentTimeMillis() + ".jpg")
            imageCapture.takePicture(ImageCapture.OutputFileOptions.Builder(photoFile).build(), cameraExecutor, this)
        }
        val viewFinder = view.findViewById<PreviewView>(R.id.view_finder)
        // Posted so the camera is bound only once the view finder is attached.
        viewFinder.post { bindBackCamera(this, viewFinder, imageCapture) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cameraExecutor.shutdown()
    }

    override fun onError(exc: ImageCaptureException) {
        Timber.e(exc, "Photo capture failed")
    }

    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // as? yields null once the fragment is detached or hosted elsewhere, and then the saved
        // shot is left uncropped.
        val activity = this.activity as? CamSignatureActivity ?: return
        // The callback arrives on cameraExecutor, so the crop is moved to the UI thread; !! throws
        // if CameraX reports no Uri.
        activity.runOnUiThread { activity.cropSignature(output.savedUri!!) }
    }
}

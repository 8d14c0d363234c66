/*
 * The camera start of the small camera screens: the back camera bound to the screen's lifecycle,
 * with a preview shown in the screen's view finder and the screen's own use cases.
 */
package signature.fragments

import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import timber.log.Timber

/** Binds the back camera to [fragment] with a preview in [viewFinder] and [useCases]; a failure is logged. */
fun bindBackCamera(fragment: Fragment, viewFinder: PreviewView, vararg useCases: UseCase) {
    val providerFuture = ProcessCameraProvider.getInstance(fragment.requireContext())
    providerFuture.addListener({
        try {
            val provider = providerFuture.get()
            val preview = Preview.Builder().build()
            provider.unbindAll()
            provider.bindToLifecycle(fragment, CameraSelector.DEFAULT_BACK_CAMERA, preview, *useCases)
            preview.setSurfaceProvider(viewFinder.surfaceProvider)
        } catch (e: Exception) {
            Timber.e(e, "Camera could not be started")
        }
    }, ContextCompat.getMainExecutor(fragment.requireContext()))
}

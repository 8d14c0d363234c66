/*
 * Drives a CameraX book-scanning screen. It binds a preview, a still-capture use case and a
 * brightness-analysis use case to the fragment, and lets the user switch between single-page and
 * two-page layout, torch and crop mode. Setup runs in a fixed order: onViewCreated wires views and
 * listeners; a post on the viewfinder records the display id, builds the controls and requests the
 * camera provider; the provider callback binds the use cases. Each shot goes to a temporary file,
 * while numbered page files are reserved in the shared output folder held by
 * CamSignatureActivity's companion fields. The public refresh, crop-scanner and crop methods work
 * on an already saved capture: they read its EXIF rotation, scale the overlay rectangle from view
 * to bitmap pixels and return JPEG bytes.
 */
package signature.fragments.bookMode

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.window.layout.WindowMetricsCalculator

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.scanlibrary.ScanActivity
import com.scanlibrary.Utils
import com.scanlibrary.common.Constants
import com.scanlibrary.utils.Common

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.renvavel.docscanner.R

import signature.CamSignatureActivity
import signature.CamSignatureActivity.Companion.createdFolderName
import signature.CamSignatureActivity.Companion.manualCropSelected
import signature.CamSignatureActivity.Companion.outputDirectory
import signature.CamSignatureActivity.Companion.outputIDScanDocCopyDirectory
import signature.CamSignatureActivity.Companion.photoFile
import signature.CamSignatureActivity.Companion.photoFile1
import signature.CamSignatureActivity.Companion.photoFile2
import signature.fragments.EXTENSION_WHITELIST
import signature.fragments.PermissionsFragment
import signature.fragments.icScan.IcImagesViewFragment
import signature.utils.simulateClick

import timber.log.Timber

/**
 * Keeps the camera use cases in nullable fields that bindCameraUseCases replaces on every bind, so
 * the flash button and the display listener always act on the latest binding.
 */
class BookModeFragment : Fragment() {

    /**
     * Static constants and helpers shared by all instances. croppedBitmap is a process-wide slot
     * that any code can read or replace. The file builders read the current contents of
     * outputDirectory each time they are called.
     */
    companion object {
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
        private const val TAG = "MainFragment"
        private const val REQUEST_CODE_PERMISSIONS = 10
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
        private const val PHOTO_EXTENSION = ".jpg"
        private const val FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS"
        var croppedBitmap: Bitmap? = null
        const val DESIRED_WIDTH_CROP_PERCENT = 8
        const val DESIRED_HEIGHT_CROP_PERCENT = 74

        /**
         * Builds the capture's temporary target without creating it. The name is always IMG_TEMP
         * plus the extension, so each capture overwrites the previous one in baseFolder.
         */
        private fun createFile(baseFolder: File, format: String, extension: String) =
            File(
                baseFolder,  "IMG_TEMP" + extension
            )


        /**
         * Names a reserved page file IMG_<n>_<n><HHmmss><ext>, where n is one more than the number
         * of entries in outputDirectory, or 1 if listing returns null. Example: with 3 files at
         * 14:05:09 the name is IMG_4_4140509.jpg.
         */
        private fun createFirstFile(baseFolder: File, format: String, extension: String) = File(
            baseFolder,
            "IMG_" + ((outputDirectory.listFiles()?.size ?: 0) + 1) + "_" + ((outputDirectory.listFiles()?.size
                ?: 0) + 1) + SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().time)
                .replace(":", "") + extension
        )

        /**
         * Uses the same naming as createFirstFile. The two names differ only because the caller
         * creates the first file before calling this: once IMG_4_4140509.jpg exists, the count is
         * 4, so within the same second this yields IMG_5_5140509.jpg.
         */
        private fun createSecondFile(baseFolder: File, format: String, extension: String) = File(
            baseFolder,
            "IMG_" + ((outputDirectory.listFiles()?.size ?: 0) + 1) + "_" + ((outputDirectory.listFiles()?.size
                ?: 0) + 1) + SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().time)
                .replace(":", "") + extension
        )
    }

    /**
     * Stays -1 until the viewfinder is attached; the display listener ignores every display whose
     * id does not match.
     */
    private var displayId: Int = -1
    /**
     * Default used until setUpCamera replaces it; the capture metadata mirrors the image only when
     * this is the front lens.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalysis? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Mirrors the torch state last requested by the flash button; bindCameraUseCases does not
     * reset it.
     */
    var isTorchEnabled = false

    private lateinit var windowManager: WindowMetricsCalculator
    private lateinit var broadcastManager: LocalBroadcastManager

    /**
     * Degrees taken from the last EXIF orientation read by a crop method; 0 for other orientations.
     */
    private var rotation: Int = 0
    /**
     * EXIF reader of the last opened capture. When opening fails, the crop method clears it and
     * returns null.
     */
    private var exifInterface: ExifInterface? = null

    /**
     * Resolved on first use, after the fragment is attached, because requireContext throws before
     * that.
     */
    private val displayManager by lazy {
        requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }


    /** Volume down button receiver  to  trigger the shutter */
    private val volumeDownReceiver = object : BroadcastReceiver() {
        // Reacts to the local 'key_event_action' broadcast. Only the volume-down key code in
        // 'key_event_extra' has an effect; any other value, or a missing extra, is ignored.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra("key_event_extra", KeyEvent.KEYCODE_UNKNOWN)) {
                // When the volume down button is pressed, simulate a shutter button click
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    // Reuses the shutter's click handler, so a volume press runs the same capture
                    // path, including file reservation and the flash animation.
                    val shutter = container.findViewById<ImageButton>(R.id.camera_capture_button)
                    shutter.simulateClick()
                }
            }
        }
    }

    /**
     * Keeps the target rotation of capture and analysis in step with this fragment's screen; the
     * preview's rotation is set only when bindCameraUseCases runs.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Returns Unit whether or not the view exists, so a change that arrives without a view is
        // ignored.
        override fun onDisplayChanged(displayId: Int) = view?.let { view ->
            if (displayId == this@BookModeFragment.displayId) {
                Log.d(TAG, "Rotation changed: ${view.display.rotation}")
                // The display's Surface.ROTATION_* value is passed as is; new captures and
                // analysis frames take their rotation metadata from it.
                imageCapture?.targetRotation = view.display.rotation
                imageAnalyzer?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    /**
     * Assigned in onViewCreated; most click handlers look their views up through it on each call
     * instead of caching them.
     */
    lateinit var container: ConstraintLayout
    private lateinit var viewFinder: PreviewView
    /**
     * Single background thread that runs both the luminosity analyzer and the capture callback; it
     * is shut down in onDestroyView.
     */
    private lateinit var cameraExecutor: ExecutorService

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Only inflates here; all wiring waits for onViewCreated, when the view tree exists.
        return inflater.inflate(R.layout.book_mode_fragment, container, false)
    }


    /**
     * Loads the given image as a circular thumbnail. post moves the work onto the UI thread, which
     * is why updateCameraUi can call this from an IO coroutine. Padding of stroke_small on every
     * side shrinks the image inside the button.
     */
    private fun setGalleryThumbnail(uri: Uri) {
        try {
            val thumbnail = container.findViewById<ImageButton>(R.id.photo_view_button)
            thumbnail.post {
                val stroke =
                    resources.getDimension(R.dimen.stroke_small).toInt()

                thumbnail.setPadding(stroke, stroke, stroke, stroke)


                Glide.with(thumbnail)
                    .load(uri)
                    .apply(RequestOptions.circleCropTransform())
                    .into(thumbnail)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // The layout root must be a ConstraintLayout; otherwise the cast throws and the outer
            // catch skips all remaining setup.
            container = view as ConstraintLayout
            viewFinder = container.findViewById(R.id.view_finder)
            // Created before setUpCamera can run, since the analyzer and the capture callback are
            // dispatched on it.
            cameraExecutor = Executors.newSingleThreadExecutor()

            val singlePageScan =
                container.findViewById<Switch>(R.id.singlePageScan)
            val autoCropPage =
                container.findViewById<Switch>(R.id.autoCropPage)
            val blockA = container.findViewById<View>(R.id.blockA)
            val blockB = container.findViewById<View>(R.id.blockB)
            val middleView = container.findViewById<View>(R.id.middleView)
            val scanModeInfo = container.findViewById<TextView>(R.id.scan_mode_info)
            try {
                // Hides the mode hint 4 seconds after the screen opens. The flag is checked both
                // when the task is scheduled and when it fires. The change is posted to the UI
                // thread because Timer runs its task on its own thread.
                if (!Constants.isDestroyed) {
                    Timer(false).schedule(object : TimerTask() {
                        override fun run() {
                            if (!Constants.isDestroyed) {
                                requireActivity().runOnUiThread {
                                    scanModeInfo.visibility = View.GONE
                                }
                            }
                        }
                    }, 4000L)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // Checked means single-page: only blockA stays, at weight 2 and upright, and the
            // divider and blockB are hidden. Unchecked shows both blocks at weight 1, with blockA
            // turned 90 degrees. Either way the hint text is shown again, and a timer task
            // receives it after 4 seconds.
            singlePageScan.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    container.findViewById<Switch>(R.id.singlePageScan).text =
                        resources.getString(R.string.singlePageScan)
                    scanModeInfo.visibility = View.VISIBLE
                    scanModeInfo.text =
                        resources.getString(R.string.hold_phone_upgright)
                    middleView.visibility = View.GONE
                    blockB.visibility = View.GONE
                    (blockA as TextView).layoutParams =
                        (blockA.layoutParams as LinearLayout.LayoutParams).apply {
                            weight = 2f
                        }
                    (blockA as TextView).rotation = 0f
                    try {
                        if (!Constants.isDestroyed) {
                            Timer(false).schedule(
                                SingleModeInfoTimerTask(
                                    this,
                                    scanModeInfo
                                ), 4000L
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    container.findViewById<Switch>(R.id.singlePageScan).text =
                        resources.getString(R.string.bothPageScan)
                    scanModeInfo.visibility = View.VISIBLE
                    scanModeInfo.text =
                        resources.getString(R.string.bothPageScanInfo)
                    (blockA as TextView).layoutParams =
                        (blockA.layoutParams as LinearLayout.LayoutParams).apply {
                            weight = 1f
                        }
                    (blockA as TextView).rotation = 90f
                    middleView.visibility = View.VISIBLE
                    blockB.visibility = View.VISIBLE
                    try {
                        if (!Constants.isDestroyed) {
                            Timer(false).schedule(
                                BothModeInfoTimerTask(
                                    this,
                                    scanModeInfo
                                ), 4000L
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Copies the switch state into the companion flag manualCropSelected of
            // CamSignatureActivity, so the value outlives this fragment's view.
            autoCropPage.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    manualCropSelected = true
                } else {
                    manualCropSelected = false
                }
            }

            // Registered here and unregistered in onDestroyView, so each view lifetime holds
            // exactly one registration.
            broadcastManager = LocalBroadcastManager.getInstance(view.context)
            val filter = IntentFilter().apply { addAction("key_event_action") }
            broadcastManager.registerReceiver(volumeDownReceiver, filter)

            // With a null handler, callbacks arrive on the looper of the calling thread, which
            // here is the main thread.
            displayManager.registerDisplayListener(displayListener, null)

            windowManager = WindowMetricsCalculator.getOrCreate()
            // The counter shows how many entries outputDirectory holds, counting every entry, not
            // only images.
            if ((outputDirectory.listFiles()).isNotEmpty()) {
                container.findViewById<TextView>(R.id.captureIndex).visibility = View.VISIBLE
                container.findViewById<TextView>(R.id.captureIndex).text =
                    (outputDirectory.listFiles()).size.toString()
            } else {
                container.findViewById<TextView>(R.id.captureIndex).visibility = View.GONE

            }
            // Deferred with post because the viewfinder's display exists only once the view is
            // attached. displayId must be set before the display listener can match it.
            // updateCameraUi runs before setUpCamera so that the controls exist when the camera
            // binds.
            viewFinder.post {
                displayId = viewFinder.display.displayId
                updateCameraUi()
                setUpCamera()
            }
            view.isFocusableInTouchMode = true
            view.requestFocus()
            // Handling back on key release opens the save-or-discard dialog instead of leaving the
            // screen; focus is requested first so the root view receives the key at all.
            view.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    showAlertDialog()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Rebinding picks up the new window size and display rotation. setUpCamera must have delivered
     * the provider first, because bindCameraUseCases throws while cameraProvider is null.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        bindCameraUseCases()
    }


    /**
     * Discards a session. It deletes the direct children of filesDir/PdfConverter/<name> and then
     * the folder itself, which succeeds only if nothing such as a subfolder remains. It then
     * empties filesDir/IdDocScanCopy but keeps that folder, and finally closes the activity.
     */
    @Suppress("DEPRECATION")
    private fun deleteFolder(fileOrDirectory: String) {

        val filePath =
            File(requireActivity().filesDir.path + "/PdfConverter/" + fileOrDirectory)

        if (filePath.isDirectory) {
            (filePath.list())?.forEach {
                File(filePath, it).delete()
            }
            filePath.delete()
        }

        val dummyFile =
            File(requireActivity().filesDir.path + "/IdDocScanCopy/")

        if (dummyFile.isDirectory) {
            (dummyFile.list())?.forEach {
                File(dummyFile, it).delete()
            }
        }

        requireActivity().finish()
    }


    /**
     * Obtains the camera provider asynchronously. The listener runs on the main thread, prefers
     * the back lens, falls back to the front one and throws if neither exists. Binding starts from
     * this callback, so any earlier call to bindCameraUseCases finds cameraProvider null.
     */
    private fun setUpCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            lensFacing = when {
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(requireContext()))
    }


    /**
     * Builds fresh preview, analysis and capture use cases that match the window's aspect ratio
     * and the viewfinder's current rotation. It then binds them to this fragment's lifecycle, so
     * CameraX starts and stops the camera with it.
     */
    private fun bindCameraUseCases() {

        val metrics = windowManager.computeCurrentWindowMetrics(requireActivity()).bounds
        Log.d(TAG, "Screen metrics: ${metrics.width()} x ${metrics.height()}")

        // For a 1080 x 2340 window the ratio is about 2.17, which is nearer 16:9 (1.78) than 4:3
        // (1.33), so RATIO_16_9 is used.
        val screenAspectRatio = aspectRatio(metrics.width(), metrics.height())
        Log.d(TAG, "Preview aspect ratio: $screenAspectRatio")

        val rotation = viewFinder.display.rotation


        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        val cameraSelector =
            CameraSelector.Builder().requireLensFacing(lensFacing).build()


        preview =
            Preview.Builder().setTargetAspectRatio(screenAspectRatio).setTargetRotation(rotation)
                .build()


        // Keeping only the latest frame drops frames while the analyzer is busy, so analysis never
        // queues behind the camera.
        imageAnalyzer = ImageAnalysis.Builder().setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build().also { it.setAnalyzer(cameraExecutor, LuminosityAnalyzer(BindCameraUseCasesListener)) }


        // Minimize-latency mode favors a fast shutter over maximum image quality.
        imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetAspectRatio(screenAspectRatio).setTargetRotation(rotation).build()


        // Clearing old bindings first lets a rebind after a configuration change replace the
        // previous use cases instead of adding to them.
        cameraProvider.unbindAll()
        try {
            camera = cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageCapture, imageAnalyzer
            )


            // The surface is attached only after a successful bind. If binding throws, the failure
            // is logged and camera keeps its previous value.
            preview?.setSurfaceProvider(viewFinder.surfaceProvider)
        } catch (exc: Exception) {
            Timber.e(exc, "Use case binding failed")
        }
    }

    /**
     * Works in either orientation: the larger side is divided by the smaller one, and ties go to
     * 4:3. Example: 1080 x 1440 gives exactly 1.33, so RATIO_4_3.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }


    fun drawGrid() {

    }


    /**
     * Wires every control on the camera screen. It first removes any camera_container left inside
     * the root, so repeated calls do not stack duplicate controls. It then sets the click handlers
     * and loads the newest gallery thumbnail.
     */
    private fun updateCameraUi() {


        container.findViewById<ConstraintLayout>(R.id.camera_container)?.let {
            container.removeView(it)
        }

        // Does nothing on devices without a flash unit, or while the camera is not bound; the
        // icon and isTorchEnabled change together with the torch request.
        container.findViewById<ImageButton>(R.id.flash_button).setOnClickListener {
            if (camera?.cameraInfo?.hasFlashUnit() == true) {
                if (isTorchEnabled) {
                    isTorchEnabled = false;
                    camera!!.cameraControl.enableTorch(false);
                    container.findViewById<ImageButton>(R.id.flash_button)
                        .setImageResource(R.drawable.ic_action_flash_off)
                } else {
                    isTorchEnabled = true;
                    camera!!.cameraControl.enableTorch(true);
                    container.findViewById<ImageButton>(R.id.flash_button)
                        .setImageResource(R.drawable.ic_action_flash_on)
                }
            }
        }

        // Listing runs on the IO dispatcher. maxOrNull compares File paths, so the thumbnail is
        // the file whose path sorts last among files with an extension in EXTENSION_WHITELIST.
        lifecycleScope.launch(Dispatchers.IO) {
            outputDirectory.listFiles { file ->
                EXTENSION_WHITELIST.contains(file.extension.uppercase(Locale.ROOT))
            }?.maxOrNull()?.let {
                setGalleryThumbnail(Uri.fromFile(it))
            }
        }

        container.findViewById<ImageButton>(R.id.backbutton).setOnClickListener {
            showAlertDialog()
        }

        // Ignored until imageCapture is bound. photoFile is the temporary target the camera writes
        // to. photoFile1, and in two-page mode also photoFile2, are created empty in
        // outputDirectory to reserve the page names. Creating photoFile1 before naming photoFile2
        // is what makes the second name's count one higher.
        container.findViewById<ImageButton>(R.id.camera_capture_button).setOnClickListener {
            imageCapture?.let { imageCapture ->
                photoFile = createFile(outputIDScanDocCopyDirectory, FILENAME, PHOTO_EXTENSION)

                if (container.findViewById<Switch>(R.id.singlePageScan).isChecked) {
                    photoFile1 =
                        createFirstFile(outputDirectory, FILENAME, PHOTO_EXTENSION)
                    photoFile1!!.createNewFile()
                } else {
                    photoFile1 =
                        createFirstFile(outputDirectory, FILENAME, PHOTO_EXTENSION)

                    photoFile1!!.createNewFile()

                    photoFile2 =
                        createSecondFile(outputDirectory, FILENAME, PHOTO_EXTENSION)
                    photoFile2!!.createNewFile()
                }

                val metadata = ImageCapture.Metadata().apply {
                    // Mirror image when using the front camera
                    isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
                }

                val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile!!)
                    .setMetadata(metadata).build()
                // The result is reported on cameraExecutor, not on the main thread, through
                // ImageSavedCallback, which receives this fragment.
                imageCapture.takePicture(outputOptions, cameraExecutor, ImageSavedCallback(this))

                // Simulates a shutter flash: 100 ms after the tap the root is covered in white for
                // 50 ms. View.setForeground exists only from API 23, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    container.postDelayed({
                        container.foreground = ColorDrawable(Color.WHITE)
                        container.postDelayed({ container.foreground = null }, 50L)
                    }, 100L)
                }
            }
        }

        container.findViewById<Button>(R.id.save_button).setOnClickListener {
            showAlertDialog()
        }

        // Opens the gallery only when outputDirectory has at least one entry; the directory path
        // is passed as the navigation argument.
        container.findViewById<ImageButton>(R.id.photo_view_button).setOnClickListener {
            if (outputDirectory.listFiles()?.isNotEmpty() == true) {
                Navigation.findNavController(
                    requireActivity(),
                    R.id.fragment_container
                ).navigate(
                    BookModeFragmentDirections.actionCameraToGallery(
                        CamSignatureActivity.outputDirectory.absolutePath
                    )
                )
            }
        }
    }

    /**
     * Runs its body on the UI thread, so it can be called from the capture executor. When
     * outputDirectory is not empty, it refreshes the thumbnail, announces photoFile1 to the media
     * store and updates the counter. It reads photoFile1, so a capture must already have set it.
     */
    fun refreshGalleryThumbnailAndCount() {
        try {
            requireActivity().runOnUiThread {
                if (outputDirectory.listFiles() != null && (outputDirectory.listFiles()).size > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        outputDirectory.listFiles { file ->
                            EXTENSION_WHITELIST.contains(file.extension.uppercase(Locale.ROOT))
                        }?.maxOrNull()?.let {
                            setGalleryThumbnail(Uri.fromFile(it))
                        }
                    }

                    // The camera broadcast is sent only below API 24; the media scan below runs on
                    // every version.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        requireActivity().sendBroadcast(
                            Intent(
                                android.hardware.Camera.ACTION_NEW_PICTURE,
                                Uri.parse(photoFile1!!.absolutePath)
                            )
                        )
                    }

                    // The MIME type comes from the file extension, so a .jpg file is scanned as
                    // image/jpeg.
                    val mimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(photoFile1!!.extension)
                    MediaScannerConnection.scanFile(
                        context, arrayOf(photoFile1!!.absolutePath), arrayOf(mimeType)
                    ) { _, uri ->
                        Log.d(TAG, "Image capture scanned into media store: $uri")
                    }

                    val mediaList = outputDirectory.listFiles()
                    if (mediaList.isNotEmpty()) {
                        container.findViewById<TextView>(R.id.captureIndex).visibility =
                            View.VISIBLE
                        container.findViewById<TextView>(R.id.captureIndex).text =
                            mediaList.size.toString()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hands a saved image to the scanning library's crop screen. It first sets static fields on
     * Common, ScanActivity and IcImagesViewFragment. It then starts the activity from the hosting
     * activity, so the result for requestCodeEdit arrives in the activity's onActivityResult
     * rather than in this fragment.
     */
    fun moveToCropScanner(filePath: String, requestCodeEdit: Int) {
        requireActivity().runOnUiThread {

            // Appending an empty string turns a null folder name into the text "null".
            Common.newDirectoryName = createdFolderName + ""
            ScanActivity.position = 1
            val scanIntent = Intent(requireActivity(), ScanActivity::class.java)
            scanIntent.putExtra("selectContent", filePath)
            IcImagesViewFragment.selectedImageForEditing = filePath
            activity?.startActivityForResult(
                scanIntent,
                requestCodeEdit
            )
            Toast.makeText(
                activity,
                resources.getString(R.string.align_four_corner_of_book_to_get_more_precise_results),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Asks whether to keep the session. Discard deletes the folder named by createdFolderName, if
     * there is one, and deleteFolder then closes the activity. Save closes the activity and leaves
     * the files in place.
     */
    private fun showAlertDialog() {
        MaterialDialog.Builder(requireContext())
            .title(getString(R.string.save_changes_title))
            .content(getString(R.string.save_your_changes))
            .positiveColorRes(R.color.dull_lime_second_add_on_top)
            .negativeColorRes(R.color.red_text)
            .negativeText(resources.getString(R.string.Discard))
            .positiveText(resources.getString(R.string.action_save))
            .onNegative { materialDialog, _ ->
                createdFolderName?.let { deleteFolder(it) }
            }
            .onPositive { materialDialog, _ ->
                materialDialog.cancel()
                requireActivity().finish()
            }
            .onNeutral { materialDialog, _ -> materialDialog.cancel() }
            .show()
    }


    /**
     * Navigates to the gallery for outputDirectory on the UI thread; exceptions raised while
     * posting are logged.
     */
    private fun moveToIcPdfPreviewScreen() {
        try {
            requireActivity().runOnUiThread {
                Navigation.findNavController(
                    requireActivity(), R.id.fragment_container
                ).navigate(
                    BookModeFragmentDirections.actionCameraToGallery(
                        CamSignatureActivity.outputDirectory.absolutePath
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * convert uri to bitmap
     */
    private fun getBitmap(uri: Uri): Bitmap? {
        // Any decoding exception becomes null; the crop methods then fail on source!! and return
        // null themselves.
        try {
            return Utils.getBitmap(activity, uri)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Copies inputPath byte for byte into outputIDScanDocCopyDirectory under the given name, in
     * 1024-byte chunks, overwriting any existing file there. Errors are logged under the tag 'tag'
     * and otherwise ignored.
     */
    private fun copyFileToDummyFolder(inputPath: String, outputPathFull: String) {
        try {
            val outPutPath = "${outputIDScanDocCopyDirectory.absolutePath}/" + outputPathFull
            val outputFileName = File(outPutPath)
            val fos = FileOutputStream(outputFileName)
            val fis: FileInputStream?
            fis = FileInputStream(inputPath)

            var count: Int
            val buffer = ByteArray(1024)
            while (true) {
                count = fis.read(buffer)
                // read returns -1 only at the end of the stream; a short read still writes exactly
                // count bytes.
                if (count == -1)
                    break
                fos.write(buffer, 0, count)
            }

            fis.close()
            fos.flush()
            fos.close()
        } catch (ex: FileNotFoundException) {
            Log.e("tag", ex.message!!)
        } catch (ex: Exception) {
            Log.e("tag", ex.message!!)
        }
    }

    /**
     * Cuts the overlay rectangle out of a saved capture and returns it as JPEG bytes at quality
     * 100, rotated a quarter turn counter-clockwise, or null on any failure. The position and size
     * of reference are scaled from frame's size to the bitmap's size and then shifted by fixed
     * pixel offsets.
     */
    fun cropImageSecond(
        savedUri: Uri,
        frame: View,
        reference: View,
        middleView: View,
        bitmap: Bitmap
    ): ByteArray? {
        try {
            var input: InputStream? = null
            try {
                input = requireActivity().contentResolver.openInputStream(savedUri)
                // Only the EXIF orientation is needed; the stream is closed in finally whether
                // parsing succeeded or not.
                @Suppress("DEPRECATION")
                exifInterface = ExifInterface(input!!)
            } catch (e: IOException) {
                e.printStackTrace()
                exifInterface = null
            } finally {
                try {
                    input?.close()
                } catch (e: IOException) {
                }
            }
            // A missing tag defaults to normal orientation, which sets rotation to 0.
            val orientation = exifInterface!!.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotation = 90
                }

                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotation = 180
                }

                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotation = 270
                }

                else -> {
                    rotation = 0
                }
            }

            var source: Bitmap? = null
            var imgSource: Bitmap? = null
            val rotationMatrix = Matrix()
            // Rotation 0 decodes the file again from savedUri. Any other value rotates a copy of
            // the caller's bitmap and leaves the original untouched.
            when (rotation) {
                0 -> {
                    source = getBitmap(savedUri)
                }

                90 -> {
                    rotationMatrix.postRotate(90f)
                }

                180 -> {
                    rotationMatrix.postRotate(180f)
                }

                270 -> {
                    rotationMatrix.postRotate(270f)
                }
            }
            // Rotating by 90 or 270 degrees swaps width and height, so the crop below scales
            // against the rotated size.
            if (rotation != 0) {
                imgSource = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                source = Bitmap.createBitmap(
                    imgSource,
                    0,
                    0,
                    imgSource.width,
                    imgSource.height,
                    rotationMatrix,
                    true
                )
            }

            // Frame and reference sizes are in view pixels. The frame must be measured: a zero
            // width or height makes the integer division throw, and the method returns null.
            val frameHeight: Int = frame.height
            val frameWidth: Int = frame.width
            val clipHeight: Int = reference.height
            val clipWidth: Int = reference.width
            val clipXposition = reference.left
            val clipYposition = reference.top

            // Fixed pixel offsets applied to the scaled reference area
            val cropLeftOffset = 210
            val cropTopOffset = 310
            val cropBottomTrim = 70
            // Example: a 540-pixel-wide reference in a 1080-pixel frame with a 3000-pixel-wide
            // source gives widthActual = 540 * 3000 / 1080 = 1500. Multiplying before the integer
            // division keeps precision. The offset rectangle must stay inside source, or
            // createBitmap throws and null is returned.
            val widthActual = clipWidth * source!!.width / frameWidth
            val heightActual =
                clipHeight * source.height / frameHeight - cropBottomTrim
            // Get the cropped bitmap according to the clipWidth and clipHeight
            val croppedBitmap = Bitmap.createBitmap(
                source, (clipXposition * source.width / frameWidth) + cropLeftOffset,
                (clipYposition * source.height / frameHeight) + cropTopOffset, widthActual, heightActual
            )

            val bos = ByteArrayOutputStream()
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)


            val Width = croppedBitmap.width
            val Height = croppedBitmap.height
            val rotatedImg =
                Bitmap.createScaledBitmap(croppedBitmap, Width, Height, true)

            val matrix = Matrix()
            // A negative angle in postRotate turns the image counter-clockwise, so width and
            // height swap again.
            matrix.postRotate(-90f)
            val rotatedImg2 = Bitmap.createBitmap(
                rotatedImg,
                0,
                0,
                rotatedImg.width,
                rotatedImg.height,
                matrix,
                true
            )
            val bos1 = ByteArrayOutputStream()
            rotatedImg2.compress(Bitmap.CompressFormat.JPEG, 100, bos1)

            // The intermediate bitmaps are recycled only after the JPEG bytes are in bos1, so the
            // returned array does not depend on them.
            if (rotatedImg != null) {
                rotatedImg.recycle()
            }

            if (imgSource != null) {
                imgSource.recycle()
            }

            if (source != null) {
                source.recycle()
            }
            if (rotatedImg2 != null) {
                rotatedImg2.recycle()
            }


            return bos1.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Uses the same EXIF handling and view-to-bitmap scaling as cropImageSecond, but with
     * symmetric margins and no final rotation: 40 pixels are trimmed from each side and 10 from
     * the bottom. Returns JPEG bytes, or null on any failure.
     */
    @Suppress("DEPRECATION")
    fun cropImageManually(
        savedUri: Uri,
        frame: View,
        reference: View,
        bitmap: Bitmap,
        isSingleMode: Boolean
    ): ByteArray? {
        try {


            var input: InputStream? = null
            try {
                input = requireActivity().contentResolver.openInputStream(savedUri)

                exifInterface = ExifInterface(input!!)
            } catch (e: IOException) {
                e.printStackTrace()
                exifInterface = null
            } finally {
                try {
                    input?.close()
                } catch (e: IOException) {
                }
            }
            val orientation = exifInterface!!.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotation = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotation = 180
                }

                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotation = 270
                }

                else -> {
                    rotation = 0
                }
            }

            var rotatedBitmap: Bitmap? = null
            var imgSource: Bitmap? = null
            val rotationMatrix = Matrix()
            when (rotation) {
                0 -> {
                    rotatedBitmap = getBitmap(savedUri)
                }
                90 -> {
                    rotationMatrix.postRotate(90f)
                }

                180 -> {
                    rotationMatrix.postRotate(180f)
                }

                270 -> {
                    rotationMatrix.postRotate(270f)
                }
            }
            if (rotation != 0) {
                imgSource = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                rotatedBitmap = Bitmap.createBitmap(
                    imgSource,
                    0,
                    0,
                    imgSource.width,
                    imgSource.height,
                    rotationMatrix,
                    true
                )
            }

            val frameHeight: Int = frame.height
            val frameWidth: Int = frame.width
            val clipHeight: Int = reference.height
            val clipWidth: Int = reference.width
            val clipXposition = reference.left
            val clipYposition = reference.top

            // Crop the reference area, trimming a horizontal and a bottom margin
            val horizontalMargin = 80
            // Example: reference left 100 and width 900 in a 1080-wide frame with a 3240-wide
            // bitmap give x = 100 * 3240 / 1080 + 40 = 340 and width = 900 * 3240 / 1080 - 80 =
            // 2620, so the crop spans 340 to 2960.
            val widthActual =
                (clipWidth * rotatedBitmap!!.width / frameWidth) - horizontalMargin
            val bottomMargin = 10
            val heightActual =
                clipHeight * rotatedBitmap.height / frameHeight - bottomMargin
            val croppedBitmap = Bitmap.createBitmap(
                rotatedBitmap,
                (clipXposition * rotatedBitmap.width / frameWidth) + horizontalMargin / 2,
                (clipYposition * rotatedBitmap.height / frameHeight),
                widthActual,
                heightActual
            )

            val bos = ByteArrayOutputStream()
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)




            return bos.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Crops like cropImageSecond but trims 30 pixels from the bottom. Single-page mode returns the
     * crop as is. Two-page mode returns it rotated by -90 degrees and recycles the intermediate
     * bitmaps, which the single-page path does not.
     */
    fun cropImageBookMode(
        savedUri: Uri,
        frame: View,
        reference: View,
        bitmap: Bitmap,
        isSingleMode: Boolean
    ): ByteArray? {
        try {

            val displayMetrics = DisplayMetrics()
            this.requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels
            val dens = displayMetrics.densityDpi
            val fontScale = displayMetrics.scaledDensity
            val density = resources.displayMetrics.density
            var input: InputStream? = null
            try {
                input = requireActivity().contentResolver.openInputStream(savedUri)
                @Suppress("DEPRECATION")
                exifInterface = ExifInterface(input!!)
            } catch (e: IOException) {
                e.printStackTrace()
                exifInterface = null
            } finally {
                try {
                    input?.close()
                } catch (e: IOException) {
                }
            }
            val orientation = exifInterface!!.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotation = 90
                }

                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotation = 180
                }

                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotation = 270
                }

                else -> {
                    rotation = 0
                }
            }

            var source: Bitmap? = null
            var imgSource: Bitmap? = null
            val rotationMatrix = Matrix()
            when (rotation) {
                0 -> {
                    source = getBitmap(savedUri)
                }

                90 -> {
                    rotationMatrix.postRotate(90f)
                }

                180 -> {
                    rotationMatrix.postRotate(180f)
                }

                270 -> {
                    rotationMatrix.postRotate(270f)
                }
            }
            if (rotation != 0) {
                imgSource = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                source = Bitmap.createBitmap(
                    imgSource,
                    0,
                    0,
                    imgSource.width,
                    imgSource.height,
                    rotationMatrix,
                    true
                )
            }

            val frameHeight: Int = frame.height
            val frameWidth: Int = frame.width
            val clipHeight: Int = reference.height
            val clipWidth: Int = reference.width
            val clipXposition = reference.left
            val clipYposition = reference.top

            // Fixed pixel offsets applied to the scaled reference area
            val cropLeftOffset = 210
            val cropTopOffset = 310
            val cropBottomTrim = 30


            val widthActual = clipWidth * source!!.width / frameWidth
            val heightActual =
                clipHeight * source.height / frameHeight - cropBottomTrim
            // Get the cropped bitmap according to the clipWidth and clipHeight
            val croppedBitmap = Bitmap.createBitmap(
                source, (clipXposition * source.width / frameWidth) + cropLeftOffset,
                (clipYposition * source.height / frameHeight) + cropTopOffset, widthActual, heightActual
            )

            val bos = ByteArrayOutputStream()
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)

            // In single-page mode the bytes written before the rotation step are the result.
            if (isSingleMode) {
                return bos.toByteArray()
            } else {
                val bos1 = ByteArrayOutputStream()
                val Width = croppedBitmap.width
                val Height = croppedBitmap.height
                val rotatedImg =
                    Bitmap.createScaledBitmap(croppedBitmap, Width, Height, true)

                val matrix = Matrix()
                matrix.postRotate(-90f)
                val rotatedImg2 = Bitmap.createBitmap(
                    rotatedImg,
                    0,
                    0,
                    rotatedImg.width,
                    rotatedImg.height,
                    matrix,
                    true
                )

                rotatedImg2!!.compress(Bitmap.CompressFormat.JPEG, 100, bos1)

                if (rotatedImg != null) {
                    rotatedImg.recycle()
                }

                if (imgSource != null) {
                    imgSource.recycle()
                }

                if (source != null) {
                    source.recycle()
                }
                if (rotatedImg2 != null) {
                    rotatedImg2.recycle()
                }

                return bos1.toByteArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * Both lens checks return false while cameraProvider is null, so they only give real answers
     * inside setUpCamera's callback.
     */
    private fun hasBackCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }


    private fun hasFrontCamera() =
        cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false

    /**
     * Checked on every resume because a permission can be revoked while the app is in the
     * background; without it the user is sent to the permissions screen. The thumbnail and counter
     * are then refreshed.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (!PermissionsFragment.hasPermissions(requireContext())) {
                Navigation.findNavController(
                    requireActivity(), R.id.fragment_container
                ).navigate(BookModeFragmentDirections.actionCameraToPermissions())
            }

            refreshGalleryThumbnailAndCount()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Releases what onViewCreated registered. The camera use cases are not unbound here, because
     * bindToLifecycle ties them to this fragment's lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cameraExecutor.shutdown()
        broadcastManager.unregisterReceiver(volumeDownReceiver)
        displayManager.unregisterDisplayListener(displayListener)
    }


    /**
     * Computes the average brightness of each analysis frame and passes it to every registered
     * listener while tracking a rolling frame rate. It runs on cameraExecutor, so listeners are
     * called on that thread.
     */
    private class LuminosityAnalyzer(listener: ((luma: Double) -> Unit)? = null) :
        ImageAnalysis.Analyzer {
        /**
         * Rewinds first so the whole plane is copied, however far the buffer was read before.
         */
        private fun ByteBuffer.toByteArray(): ByteArray {
            rewind()
            val data = ByteArray(remaining())
            get(data)
            return data
        }

        /**
         * Window size for the frame rate: the loop below trims the deque while it holds 8 or more
         * entries, so at most 7 remain after each frame.
         */
        private val frameRateWindow = 8
        private val frameTimestamps = ArrayDeque<Long>(5)
        private val listeners = ArrayList<(luma: Double) -> Unit>().apply { listener?.let { add(it) } }
        private var lastAnalyzedTimestamp = 0L
        /**
         * Stays -1 until the first frame reaches the rate calculation; it can be read from outside
         * but is written only here.
         */
        var framesPerSecond: Double = -1.0
            private set

        /**
         * Adds another listener; ArrayList.add always succeeds, so the result is always true.
         */
        fun onFrameAnalyzed(listener: (luma: Double) -> Unit): Boolean {
            return listeners.add(listener)
        }

        override fun analyze(image: ImageProxy) {
            // With no listeners the frame is only closed. Every path closes the ImageProxy, which
            // CameraX requires before it delivers the next frame.
            if (listeners.isEmpty()) {
                image.close()
                return
            }
            val currentTime = System.currentTimeMillis()
            // push inserts at the head, so the head holds the newest time and the tail the oldest.
            frameTimestamps.push(currentTime)
            while (frameTimestamps.size >= frameRateWindow) frameTimestamps.removeLast()
            // The deque cannot be empty right after push, so the fallbacks only satisfy the
            // nullable peek results.
            val timestampFirst = frameTimestamps.peekFirst() ?: currentTime
            val timestampLast = frameTimestamps.peekLast() ?: currentTime
            // Rate = 1000 / (span / count). Example: 7 timestamps spanning 210 ms give 210 / 7 =
            // 30 ms, or about 33.3 fps. With one timestamp the span is 0, and the double division
            // yields infinity.
            framesPerSecond = 1.0 / ((timestampFirst - timestampLast) / frameTimestamps.size.coerceAtLeast(1).toDouble()) * 1000.0
            lastAnalyzedTimestamp = frameTimestamps.first
            // Plane 0 of the YUV_420_888 frames that ImageAnalysis delivers by default is the
            // luminance plane. Masking with 0xFF reads each byte as 0 to 255, so the average is
            // the frame's brightness on that scale.
            val buffer = image.planes[0].buffer
            val data = buffer.toByteArray()
            val pixels = data.map { it.toInt() and 0xFF }
            val luma = pixels.average()

            listeners.forEach { it(luma) }
            image.close()
        }

    }

}

/*
 * Runs a CameraX camera screen whose tab pager picks a scan mode. The choice is kept as an index
 * in CamSignatureActivity.commonGlobalBatchModeSelectedIndex, and that index later decides the
 * layout, which folder a capture is written to, which exit dialog appears and where the thumbnail
 * navigates. onViewCreated wires the views, receivers and listeners, then waits for layout before
 * calling updateCameraUi and setUpCamera, which binds preview, capture and luminosity analysis;
 * onDestroyView releases the executor and the listeners. While
 * CamSignatureActivity.outputDirectory holds files, the tabs are hidden and the mode is shown as a
 * fixed label. The crop helpers rotate a photo by its EXIF tag, cut out the area under an
 * on-screen reference view and return JPEG bytes.
 */
package signature.fragments.batchMode

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetFileDescriptor
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.viewpager.widget.ViewPager
import androidx.window.layout.WindowMetricsCalculator

import barcodescanner.MainActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.scanlibrary.ScanActivity
import com.scanlibrary.Utils
import com.scanlibrary.common.BaseFragment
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
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.renvavel.docscanner.PreviewImageActivity
import org.renvavel.docscanner.R

import signature.CamSignatureActivity
import signature.fragments.EXTENSION_WHITELIST
import signature.fragments.PermissionsFragment
import signature.fragments.batchMode.main.SectionsPagerAdapter
import signature.fragments.icScan.IcImagesViewFragment
import signature.utils.simulateClick

import timber.log.Timber

/**
 * The current mode and the captured files live in CamSignatureActivity's shared fields, not in
 * this instance, so a recreated fragment picks up the mode and files left there. The base-class
 * callbacks onClick, setTAG and onWindowFocusChanged are overridden further down with empty
 * bodies.
 */
class GlobalBatchModeFragment : BaseFragment() {

    /**
     * Registered with the DisplayManager in onViewCreated and unregistered in onDestroyView. It
     * keeps the rotation of captured photos and analysis frames in step with the device after the
     * use cases are built. Only onDisplayChanged does any work.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // When the fragment has no view, the let block is skipped and the elvis returns Unit.
        // Changes on other displays are ignored by the displayId comparison. Only the capture and
        // analysis use cases get the new rotation; the preview keeps the rotation it was built
        // with.
        override fun onDisplayChanged(displayId: Int) = view?.let { view ->
            if (displayId == this@GlobalBatchModeFragment.displayId) {
                imageCapture?.targetRotation = view.display.rotation
                imageAnalyzer?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    /** Blocking camera operations are performed using this executor */
    private lateinit var cameraExecutor: ExecutorService


    /** Volume down button receiver used to trigger shutter */
    private val volumeDownReceiver = object : BroadcastReceiver() {
        // Fires for local broadcasts with the action "key_event_action", registered in
        // onViewCreated, and reads the key code from the "key_event_extra" int extra. When the
        // extra is absent the default KEYCODE_UNKNOWN matches no branch, so nothing happens. It
        // relies on container, which is assigned before registration.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra("key_event_extra", KeyEvent.KEYCODE_UNKNOWN)) {
                // When the volume down button is pressed, simulate a shutter button click
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    // The shutter is looked up on every event rather than cached, so the tap goes
                    // through the capture listener that updateCameraUi installs, including the
                    // mode checks in that listener.
                    val shutter = container
                        .findViewById<ImageButton>(R.id.camera_capture_button)
                    shutter.simulateClick()
                }
            }
        }
    }

    /** Internal reference of the [DisplayManager] */
    private val displayManager by lazy {
        // The lazy delegate reads the context on first use, which is in onViewCreated; touching it
        // while the fragment is detached makes requireContext throw.
        requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * The root of this layout must be a ConstraintLayout, because onViewCreated casts the view to
     * one and stores it in container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.global_batch_mode_camera, container, false)


    // scan design
    @JvmField
    var scanInfo: TextView? = null
    /**
     * Shown together with scanInfo and refrenceView only by showIdScanMode (index 2); every other
     * mode method hides all three.
     */
    private var alignIcInTheBoxLabel: TextView? = null

    /**
     * The on-screen box for ID scanning; it is visible only in mode index 2.
     */
    var refrenceView: RelativeLayout? = null
    private lateinit var broadcastManager: LocalBroadcastManager

    /**
     * Assigned at the top of onViewCreated. Most methods look child views up through it, so a call
     * made before that assignment throws and ends in the surrounding catch.
     */
    lateinit var container: ConstraintLayout
    companion object {
        private const val TAG = "MainFragment"

        private const val FILENAME = "HH-mm-ss"

        private const val PHOTO_EXTENSION = ".jpg"

        /**
         * The two reference ratios for aspectRatio, expressed as long side over short side.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0

        private const val RATIO_16_9_VALUE = 16.0 / 9.0

        private const val REQUEST_CODE_PERMISSIONS = 10

        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

        const val DESIRED_HEIGHT_CROP_PERCENT = 74
        const val DESIRED_WIDTH_CROP_PERCENT = 8

        /**
         * Held in the companion, so this one slot is shared by every instance of the fragment for
         * the life of the process.
         */
        var croppedBitmap: Bitmap? = null
    }


    /**
     * Sets the round gallery button image from a file URI. The work is posted to the button's own
     * message queue, so callers may call this from a background coroutine, as updateCameraUi does
     * from Dispatchers.IO.
     */
    private fun setGalleryThumbnail(uri: Uri) {
        // Reference of the view that holds the gallery thumbnail

        val thumbnail = container.findViewById<ImageButton>(R.id.photo_view_button)

        // Run the operations in the view's thread
        thumbnail.post {

            // Set thumbnail padding
            val padding = resources.getDimension(R.dimen.stroke_small).toInt()
            thumbnail.setPadding(padding, padding, padding, padding)

            // Load thumbnail into circular button using Glide
            Glide.with(thumbnail)
                .load(uri)
                .apply(RequestOptions.circleCropTransform())
                .into(thumbnail)
        }
    }

    /**
     * Stays -1 until viewFinder.post in onViewCreated records the real display; until then
     * displayListener matches no display.
     */
    private var displayId: Int = -1
    /**
     * Replaced in setUpCamera's provider callback, which prefers the back camera. It also decides
     * in the capture listener whether the saved photo is mirrored.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    private var preview: Preview? = null
    /**
     * Null until bindCameraUseCases runs, and the shutter listener uses ?.let, so a tap before
     * binding does nothing.
     */
    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalysis? = null
    /**
     * Set only when bindToLifecycle succeeds. The flash button dereferences it with !!, so a tap
     * before binding throws and is caught there.
     */
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var viewFinder: PreviewView
    private lateinit var windowManager: WindowMetricsCalculator
    /**
     * Tracks the torch state that the flash button last requested, and chooses which way the next
     * tap toggles it. Rebinding the camera does not reset it.
     */
    var isTorchEnabled = false

    /**
     * Order matters here: container and the child views are assigned first, because the receivers,
     * the switch listeners and the back-key handler all read them. Camera setup waits for
     * viewFinder.post, because the preview's display is not available until the view is attached.
     * Any exception prints its stack trace and skips the rest of the setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // The cast sets the invariant that container is the inflated root; every later
            // findViewById goes through it.
            container = view as ConstraintLayout
            viewFinder = container.findViewById(R.id.view_finder_global)
            scanInfo = view.findViewById(R.id.scanInfo)
            refrenceView = view.findViewById(R.id.refrenceView)
            alignIcInTheBoxLabel = view.findViewById(R.id.alignIcInTheBoxLabel)

            // Initialize our background executor
            cameraExecutor = Executors.newSingleThreadExecutor()

            // The local manager only receives broadcasts sent inside this process, which is where
            // the "key_event_action" intents for the volume key come from.
            broadcastManager = LocalBroadcastManager.getInstance(view.context)

            // Set up the intent filter that will receive events from our main activity
            val filter = IntentFilter().apply { addAction("key_event_action") }
            // Paired with the unregisterReceiver call in onDestroyView; each view creation
            // registers the receiver once.
            broadcastManager.registerReceiver(volumeDownReceiver, filter)

            // Every time the orientation of device changes, update rotation for use cases
            displayManager.registerDisplayListener(displayListener, null)

            // Initialize WindowManager to retrieve display metrics
            windowManager = WindowMetricsCalculator.getOrCreate()

            // Both checks write the same captureIndex label. When the copy directory also has
            // files, its count replaces the main directory's count: for example, 3 files in
            // outputDirectory and 1 in outputIDScanDocCopyDirectory leave the label showing 1.
            if (CamSignatureActivity.outputDirectory.listFiles().size > 0) {
                container.findViewById<TextView>(R.id.captureIndex).visibility = View.VISIBLE
                container.findViewById<TextView>(R.id.captureIndex).text =
                    CamSignatureActivity.outputDirectory.listFiles().size.toString()
            }
            if (CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles().size > 0) {
                container.findViewById<TextView>(R.id.captureIndex).visibility = View.VISIBLE
                container.findViewById<TextView>(R.id.captureIndex).text =
                    CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles().size.toString()
            }

            container.findViewById<View>(R.id.singlePageScan)
            container.findViewById<View>(R.id.autoCropPage)
            var blockA = container.findViewById<TextView>(R.id.blockA)
            var blockB = container.findViewById<TextView>(R.id.blockB)
            var middleView = container.findViewById<View>(R.id.middleView)
            // The label is wrapped in an AtomicReference so it can be handed to the timer tasks,
            // which run on the Timer's own thread rather than the UI thread.
            val scanModeInfo =
                AtomicReference<TextView?>(container.findViewById(R.id.scan_mode_info))
            // Checked means single-page book scanning: blockA takes weight 2, is unrotated, and
            // blockB and middleView are hidden. Unchecked means both pages: blockA drops to weight
            // 1, turns 90 degrees, and blockB and middleView come back. Either way the info text
            // is shown, and a task is scheduled for 4000 ms later while Constants.isDestroyed is
            // false.
            container.findViewById<Switch>(R.id.singlePageScan)
                .setOnCheckedChangeListener { compoundButton, b ->
                    if (b) {
                        container.findViewById<Switch>(R.id.singlePageScan).text =
                            resources.getString(R.string.singlePageScan)
                        scanModeInfo.get()!!.visibility = View.VISIBLE
                        scanModeInfo.get()!!.text = resources.getString(R.string.hold_phone_upgright)
                        middleView.visibility = View.GONE
                        blockB.visibility = View.GONE
                        val params = blockA.layoutParams as LinearLayout.LayoutParams
                        params.weight = 2.0f
                        blockA.layoutParams = params
                        blockA.rotation = 0.0f
                        try {
                            if (!Constants.isDestroyed) {
                                // Timer(false) starts a new non-daemon thread for each toggle and
                                // schedules one run of the task after 4000 ms. Scheduling errors
                                // are printed and do not undo the layout change.
                                Timer(false).schedule(
                                    SingleModeInfoTimerTask(this, scanModeInfo),
                                    4000
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        container.findViewById<Switch>(R.id.singlePageScan).text =
                            resources.getString(R.string.bothPageScan)
                        scanModeInfo.get()!!.visibility = View.VISIBLE
                        scanModeInfo.get()!!.text =
                            resources.getString(R.string.bothPageScanInfo)
                        val params = blockA.layoutParams as LinearLayout.LayoutParams
                        params.weight = 1.0f
                        blockA.layoutParams = params
                        blockA.rotation = 90.0f
                        middleView.visibility = View.VISIBLE
                        blockB.visibility = View.VISIBLE

                        try {
                            if (!Constants.isDestroyed) {
                                Timer(false).schedule(
                                    BothModeInfoTimerTask(this, scanModeInfo),
                                    4000
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

            // Only copies the switch state into CamSignatureActivity.manualCropSelected; nothing
            // in this class changes its behaviour based on that flag directly.
            container.findViewById<Switch>(R.id.autoCropPage)
                .setOnCheckedChangeListener { compoundButton, b ->
                    CamSignatureActivity.manualCropSelected = b
                }

            // Wait for the views to be properly laid out
            viewFinder.post {

                // Keep track of the display in which this view is attached
                try {
                    // Runs after the view is attached, so viewFinder.display is non-null. The UI
                    // listeners are installed before the camera is bound, so the buttons exist
                    // once the provider callback fires. A failure here is printed and leaves the
                    // camera unbound.
                    displayId = viewFinder.display.displayId
                    // Build UI controls
                    updateCameraUi()
                    // Set up the camera and its use cases
                    setUpCamera()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // getting sectionpagerAdapter from sectionspageradapter class
            val sectionsPagerAdapter =
                SectionsPagerAdapter(requireContext(), requireActivity().supportFragmentManager)

            // getting id of viewpager in main activity
            val viewPager: ViewPager = container.findViewById(R.id.viewPagerGlobalBatchMode)

            // passing sectionpageradapter to viewpager
            viewPager.adapter = sectionsPagerAdapter
            // setupWithViewPager builds the tab titles from the adapter, so the tab order follows
            // SectionsPagerAdapter's page order. That order is what the 0–6 index mapping in
            // onPageSelected assumes.
            val tabs: TabLayout = container.findViewById(R.id.tabs)
            tabs.setupWithViewPager(viewPager) // setting id of viewpager to tab layout
            // The page listener is added after this line, and ViewPager does not report a
            // selection of the page it is already on, so no mode method runs here. The initial
            // mode comes from the index check further down.
            viewPager.currentItem = 0

            // to set tabs of tab view in sequence
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Maps the page to a mode method that records the index and rearranges the views:
                // 0 batch, 1 single, 2 ID, 3 book, 4 text OCR, 5 QR, 6 logging only. onResume is
                // then called directly so the capture count and thumbnail refresh for the newly
                // chosen mode.
                override fun onPageSelected(position: Int) {
                    try {
                        when (position) {
                            0 -> {
                                Timber.i("position == 0")
                                showBatchMode()
                            }
                            1 -> {
                                Timber.i("position == 1")
                                showSingleScanMode()
                            }
                            2 -> {
                                showIdScanMode()
                                Timber.i("position == 2")
                            }
                            3 -> {
                                showBookMode()
                                Timber.i("position == 3")
                            }
                            4 -> {
                                Timber.i("position == 4")
                                showTextOcrMode()
                            }
                            5 -> {
                                showQrCodeScanMode()
                                Timber.i("position == 5")
                            }
                            6 -> {
                                Timber.i("position == 6")
                            }
                            else -> {
                                System.out.print("postion is unknown");
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Calling the lifecycle method by hand also reruns the permission check, so
                    // leaving a page can navigate to the permissions screen if permission has been
                    // revoked.
                    onResume()
                }
            })

            // Only a stored index of 0 is re-applied here. Any other stored index keeps the
            // default layout until a page is selected or deleteFolder re-applies the mode.
            if (CamSignatureActivity.commonGlobalBatchModeSelectedIndex != null) {
                if (CamSignatureActivity.commonGlobalBatchModeSelectedIndex == 0) {
                   showBatchMode()
                }
            }

            // Runs after the pager is wired, so when earlier captures remain, the tabs and pager
            // are hidden and replaced by the mode label before the user can switch modes.
            changeDesignAccToSize()

            /* handle back press */
            view.isFocusableInTouchMode = true
            // The root must hold focus to receive the back key through the key listener below,
            // which is why it is made focusable in touch mode first.
            view.requestFocus()
            // Handles only the release of the back key, so the press and the release are not both
            // acted on. Other keys and key-down events return false and pass through.
            view.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // With captures present, indexes 0 and 3 offer the save-or-discard dialog;
                        // 1, 2 and 4 offer the discard dialog; 5, 6 and null do nothing, but the
                        // key is still consumed. The on-screen back button differs here: it gives
                        // index 4 the save dialog.
                        if (CamSignatureActivity.outputDirectory != null && CamSignatureActivity.outputDirectory.listFiles().size > 0) {
                            val index = CamSignatureActivity.commonGlobalBatchModeSelectedIndex
                            if (index != null && index == 0) {
                                showAlertDialog()
                            } else if (index != null && index == 1) {
                                showDeleteChangesAlertDialog()
                            } else if (index != null && index == 2) {
                                showDeleteChangesAlertDialog()
                            } else if (index != null && index == 3) {
                                showAlertDialog()
                            } else if (index != null && index == 4) {
                                showDeleteChangesAlertDialog()
                            } else if (index != null && index == 5) {

                            } else if (index != null && index == 6) {

                            } else {

                            }
                        } else {
                            // With no captures, both working directories are cleared and removed
                            // before the activity handles the back press, so no empty folders are
                            // left behind.
                            deleteOldFiles()
                            requireActivity().onBackPressed()
                        }
                        // Returning true consumes the back release in every branch, including
                        // those that show no dialog.
                        return@setOnKeyListener true
                    }

                }
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes the top-level entries of both working directories, then the directories themselves.
     * File.delete returns false instead of throwing, so a non-empty subdirectory, and therefore
     * its parent, silently remains.
     */
    private fun deleteOldFiles() {
        try {
            if (CamSignatureActivity.outputDirectory != null) {
                // The loop counts down and calls listFiles() again on every pass. As files
                // disappear, index i stays within the shrinking array: with 3 files it deletes
                // entries 2, 1 and 0 of each fresh listing.
                for (i in CamSignatureActivity.outputDirectory.listFiles().size - 1 downTo 0) {
                    CamSignatureActivity.outputDirectory.listFiles()[i].delete()
                }
                CamSignatureActivity.outputDirectory.delete()
            }
            if (CamSignatureActivity.outputIDScanDocCopyDirectory != null) {
                for (i in CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles().size - 1 downTo 0) {
                    CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles()[i].delete()
                }
                CamSignatureActivity.outputIDScanDocCopyDirectory.delete()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    // this function is for Book mode view
    private fun showBookMode() {
        // Book mode (index 3) hides the ID overlay, shows the capture button, the two-page guide
        // and the gallery button, and lets the preview fill the container with no margins.
        scanInfo!!.visibility = View.GONE
        alignIcInTheBoxLabel!!.visibility = View.GONE
        refrenceView!!.visibility = View.GONE
        CamSignatureActivity.commonGlobalBatchModeSelectedIndex = 3

        hideQrScannerDesign()
        showCameraButton()
        showBookModeDesign()
        showGalleryPreview()
        val scale: Float = Resources.getSystem().displayMetrics.density
        val params: ConstraintLayout.LayoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        params.setMargins(0, 0, 0, 0)
        container.findViewById<RelativeLayout>(R.id.view_finder_relative_layout).layoutParams =
            params

    }

    // this function is for Ic Ocr view
    private fun showTextOcrMode() {
        scanInfo!!.visibility = View.GONE
        alignIcInTheBoxLabel!!.visibility = View.GONE
        refrenceView!!.visibility = View.GONE
        CamSignatureActivity.commonGlobalBatchModeSelectedIndex = 4

        hideQrScannerDesign()
        hideBookModeDesign()
        showCameraButton()
        showGalleryPreview()
        val scale: Float = Resources.getSystem().displayMetrics.density
        val params: ConstraintLayout.LayoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        // scale is truncated to an Int before the multiply. With a density of 2.75 the bottom
        // margin is 180 * 2 = 360 px, and with a density of 1.5 it is 180 px. The margin keeps the
        // preview clear of the bottom controls.
        params.setMargins(0, 0, 0, (180 * scale.toInt()))
        container.findViewById<RelativeLayout>(R.id.view_finder_relative_layout).layoutParams =
            params

    }

    // this function is for QR Codeo Scan view
    private fun showQrCodeScanMode() {
        scanInfo!!.visibility = View.GONE
        alignIcInTheBoxLabel!!.visibility = View.GONE
        refrenceView!!.visibility = View.GONE
        // QR mode (index 5) hides the shutter and the gallery button and shows the card whose
        // openQrScanner button leaves for the barcode screen, so no photo can be taken in this
        // mode.
        CamSignatureActivity.commonGlobalBatchModeSelectedIndex = 5

        hideBookModeDesign()
        hideCameraButton()
        showOpenQrScannerBtn()
        hideGalleryPreview()
        val scale: Float = Resources.getSystem().displayMetrics.density
        val params: ConstraintLayout.LayoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        params.setMargins(0, 0, 0, (180 * scale.toInt()))

        container.findViewById<RelativeLayout>(R.id.view_finder_relative_layout).layoutParams =
            params
    }

    // this function is for ID Scan view
    private fun showIdScanMode() {
        try {
            // ID scan (index 2) is the only mode that shows scanInfo, the alignment label and the
            // reference box. The capture listener also limits this mode to two files.
            scanInfo!!.visibility = View.VISIBLE
            alignIcInTheBoxLabel!!.visibility = View.VISIBLE
            refrenceView!!.visibility = View.VISIBLE
            CamSignatureActivity.commonGlobalBatchModeSelectedIndex = 2

            hideQrScannerDesign()
            showCameraButton()
            hideBookModeDesign()
            showGalleryPreview()
            val params: ConstraintLayout.LayoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            params.setMargins(0, 0, 0, 0)
            container.findViewById<RelativeLayout>(R.id.view_finder_relative_layout).layoutParams =
                params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // this function is for single Scan view
    private fun showSingleScanMode() {
        try {
            scanInfo!!.visibility = View.GONE
            alignIcInTheBoxLabel!!.visibility = View.GONE
            refrenceView!!.visibility = View.GONE
            CamSignatureActivity.commonGlobalBatchModeSelectedIndex = 1

            hideQrScannerDesign()
            showCameraButton()
            hideBookModeDesign()
            // Single scan (index 1) hides the gallery button, which is why the thumbnail listener
            // has no branch for index 1.
            hideGalleryPreview()
            val scale: Float = Resources.getSystem().displayMetrics.density
            val params: ConstraintLayout.LayoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            params.setMargins(0, 0, 0, (180 * scale.toInt()))
            container.findViewById<RelativeLayout>(R.id.view_finder_relative_layout).layoutParams =
                params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // this function is for Batch view
    private fun showBatchMode() {
        try {
            scanInfo!!.visibility = View.GONE
            alignIcInTheBoxLabel!!.visibility = View.GONE
            refrenceView!!.visibility = View.GONE
            CamSignatureActivity.commonGlobalBatchModeSelectedIndex = 0
            // Batch mode (index 0) resets the corner control from undo back to cancel and puts the
            // default ring icon on the gallery button.
            container.findViewById<Button>(R.id.undo_button).visibility = View.GONE
            container.findViewById<ImageView>(R.id.cancel_button).visibility = View.VISIBLE

            hideQrScannerDesign()
            hideBookModeDesign()
            showCameraButton()
            showGalleryPreview()
            container.findViewById<ImageButton>(R.id.photo_view_button)
                .setImageResource(R.drawable.ic_outer_circle)
            val scale: Float = Resources.getSystem().displayMetrics.density
            val params: ConstraintLayout.LayoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            params.setMargins(0, 0, 0, (180 * scale.toInt()))
            container.findViewById<RelativeLayout>(R.id.view_finder_relative_layout).layoutParams =
                params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // this function is for gone view for book mode
    private fun hideBookModeDesign() {
        // Hides every book-mode control, including the mode info label, so switching away from
        // book mode leaves none of them on screen.
        container.findViewById<LinearLayout>(R.id.refrenceViewBook).visibility = View.GONE
        container.findViewById<TextView>(R.id.scan_mode_info).visibility = View.GONE
        container.findViewById<Switch>(R.id.singlePageScan).visibility = View.GONE
        container.findViewById<Switch>(R.id.autoCropPage).visibility = View.GONE
    }

    // this function is for showing view for book mode
    private fun showBookModeDesign() {
        // Shows the book controls, then hides the info label after 4000 ms on a Timer thread.
        // Constants.isDestroyed is checked both before scheduling and when the task fires, and the
        // view change is marshalled back to the UI thread.
        try {
            container.findViewById<LinearLayout>(R.id.refrenceViewBook).visibility = View.VISIBLE
            container.findViewById<TextView>(R.id.scan_mode_info).visibility = View.VISIBLE
            container.findViewById<Switch>(R.id.singlePageScan).visibility = View.VISIBLE
            container.findViewById<Switch>(R.id.autoCropPage).visibility = View.VISIBLE
            if (!Constants.isDestroyed) {
                Timer(false).schedule(object : TimerTask() {
                    override fun run() {
                        if (!Constants.isDestroyed) {
                            requireActivity().runOnUiThread {
                                container.findViewById<TextView>(R.id.scan_mode_info).visibility =
                                    View.GONE
                            }
                        }
                    }

                }, 4000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // this function is for gone camera capture button
    private fun hideCameraButton() {
        container.findViewById<ImageButton>(R.id.camera_capture_button).visibility = View.GONE
    }

    // this function is for visible camera capture button
    private fun showCameraButton() {
        container.findViewById<ImageButton>(R.id.camera_capture_button).visibility = View.VISIBLE
    }

    // this function is for gone Qr Scan layout
    private fun hideQrScannerDesign() {
        container.findViewById<CardView>(R.id.qr_info_cardview).visibility = View.GONE
    }

    // this function is for visible open Qr Scan layout
    private fun showOpenQrScannerBtn() {
        container.findViewById<CardView>(R.id.qr_info_cardview).visibility = View.VISIBLE
    }


    // this function is for Gone Gallery preview button
    private fun hideGalleryPreview() {
        container.findViewById<RelativeLayout>(R.id.photoThumbnailRl).visibility = View.GONE
    }

    // this function is for Visible Gallery preview button
    private fun showGalleryPreview() {
        container.findViewById<RelativeLayout>(R.id.photoThumbnailRl).visibility = View.VISIBLE
    }

    // this function is for showing undo button
    private fun showUndoButton() {
        container.findViewById<Button>(R.id.undo_button).visibility = View.VISIBLE
        container.findViewById<ImageView>(R.id.cancel_button).visibility = View.GONE
        container.findViewById<ImageButton>(R.id.photo_view_button)
            .setImageResource(R.drawable.ic_outer_circle)
    }

    /**
     * The use cases are rebuilt because the aspect ratio and rotation come from the current window
     * metrics. bindCameraUseCases needs cameraProvider to be set, so a configuration change before
     * setUpCamera's callback makes it throw IllegalStateException.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebind the camera with the updated display metrics
        bindCameraUseCases()

        updateCameraSwitchButton()
    }

    /** Initialize CameraXX */
    private fun setUpCamera() {
        // The provider future completes asynchronously. Its listener runs on the main executor, so
        // binding and camera selection happen on the UI thread after onViewCreated has returned.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener(Runnable {

            // CameraProvider
            cameraProvider = cameraProviderFuture.get()

            // Select lensFacing
            lensFacing = when {
                // The back camera is preferred, then the front one. A device with neither throws
                // IllegalStateException inside the listener, and no use cases get bound.
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }

            updateCameraSwitchButton()

            // Build and bind the camera use cases
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /** Declare and bind preview, capture and analysis use cases */
    private fun bindCameraUseCases() {

        // Get screen metrics used to setup camera for full screen resolution
        val metrics = windowManager.computeCurrentWindowMetrics(requireActivity()).bounds

        // The window bounds change with orientation and multi-window size, which is why this is
        // recomputed on every bind rather than cached.
        val screenAspectRatio = aspectRatio(metrics.width(), metrics.height())

        // Requires the preview to be attached to a display; both callers run after viewFinder.post
        // has guaranteed that.
        val rotation = viewFinder.display.rotation

        // CameraProvider
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        // CameraSelector
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Preview
        preview = Preview.Builder()
            // We request aspect ratio but no resolution
            .setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation
            .setTargetRotation(rotation)
            .build()

        // ImageAnalysis
        imageAnalyzer = ImageAnalysis.Builder()
            // We request aspect ratio but no resolution
            .setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
            // The analyzer can then be assigned to the instance
            .also {
                // The analyzer runs on the single-thread cameraExecutor, so frames are analysed
                // one after another off the UI thread. KEEP_ONLY_LATEST drops frames that arrive
                // while one is still being processed.
                it.setAnalyzer(
                    cameraExecutor,
                    LuminosityAnalyzer(BindCameraUseCasesListener)
                )
            }

        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            // We request aspect ratio but no resolution to match preview config, but letting
            // CameraX optimize for whatever specific resolution best fits our use cases
            .setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .build()

        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        // The use cases are bound to this fragment's lifecycle, so CameraX starts and stops them
        // with the fragment's own start and stop events.
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageCapture, imageAnalyzer
            )

            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(viewFinder.surfaceProvider)
        } catch (exc: Exception) {
            // On failure the error is only logged. camera keeps whatever it held before, and
            // preview gets no surface provider.
            Log.e("TAG", "Use case binding failed", exc)
        }
    }

    /**
     *  [androidx.camera.core.ImageAnalysis.Builder] requires enum value of
     *  [androidx.camera.core.AspectRatio]. Currently it has values of 4:3 & 16:9.
     *
     *  Detecting the most suitable ratio for dimensions provided in @params by counting absolute
     *  of preview ratio to one of the provided values.
     *
     *  @param width - preview width
     *  @param height - preview height
     *  @return suitable aspect ratio
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // Uses long side over short side, so orientation does not matter. A 1080x2340 window gives
        // 2.1667, which is 0.833 from 4:3 and 0.389 from 16:9, so 16:9 wins. A 1200x1600 window
        // gives exactly 1.333, so 4:3 wins. Ties go to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * Method used to set up the camera UI controls.
     */
    private fun updateCameraUi() {
        try {

            // Remove previous UI if any
            container.findViewById<ConstraintLayout>(R.id.camera_container)?.let {

                container.removeView(it)
            }

            // Show the most recent photo as the gallery thumbnail
            lifecycleScope.launch(Dispatchers.IO) {

                // Get the images taken
                val imageDir = CamSignatureActivity.outputDirectory

                // Only files whose uppercased extension is in EXTENSION_WHITELIST count. maxOrNull
                // compares File objects by their path strings, so the thumbnail shows the
                // lexicographically greatest name. A null listing or an empty one leaves the
                // thumbnail unchanged.
                imageDir.listFiles { file ->
                    EXTENSION_WHITELIST.contains(file.extension.uppercase(Locale.ROOT))
                }?.maxOrNull()?.let {
                    setGalleryThumbnail(Uri.fromFile(it))
                }
            }

            // The torch is toggled only on cameras that report a flash unit; on other cameras the
            // tap does nothing. If the camera is not yet bound, the !! throws and the catch prints
            // it.
            container.findViewById<ImageButton>(R.id.flash_button).setOnClickListener {
                try {
                    if (camera!!.cameraInfo.hasFlashUnit()) {
                        if (isTorchEnabled) {
                            isTorchEnabled = false
                            camera!!.cameraControl.enableTorch(false)
                            container.findViewById<ImageButton>(R.id.flash_button)
                                .setImageResource(R.drawable.ic_action_flash_off)
                        } else {
                            isTorchEnabled = true
                            camera!!.cameraControl.enableTorch(true)
                            container.findViewById<ImageButton>(R.id.flash_button)
                                .setImageResource(R.drawable.ic_action_flash_on)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Uses the same file-count test as the hardware back key, except that index 4 gets the
            // save dialog here. With no captures, the working folders are deleted before the
            // activity's back handling runs.
            container.findViewById<ImageButton>(R.id.backbutton).setOnClickListener {
                try {
                    val selectedTabIndex =
                        CamSignatureActivity.commonGlobalBatchModeSelectedIndex
                    if (CamSignatureActivity.outputDirectory != null && CamSignatureActivity.outputDirectory.listFiles().size > 0) {
                        if (selectedTabIndex != null && selectedTabIndex == 0) {
                            showAlertDialog()
                        } else if (selectedTabIndex != null && selectedTabIndex == 1) {
                            showDeleteChangesAlertDialog()
                        } else if (selectedTabIndex != null && selectedTabIndex == 2) {
                            showDeleteChangesAlertDialog()
                        } else if (selectedTabIndex != null && selectedTabIndex == 3) {
                            showAlertDialog()
                        } else if (selectedTabIndex != null && selectedTabIndex == 4) {
                            showAlertDialog()
                        } else if (selectedTabIndex != null && selectedTabIndex == 5) {

                        } else if (selectedTabIndex != null && selectedTabIndex == 6) {

                        } else {

                        }
                    } else {
                        deleteOldFiles()
                        requireActivity().onBackPressed()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Leaves this screen for the barcode scanner with flowType 0. The captures are deleted
            // and the hosting activity finishes, so returning from the scanner does not come back
            // here. runOnUiThread runs the block at once, because click listeners already run on
            // the UI thread.
            container.findViewById<Button>(R.id.openQrScanner).setOnClickListener {
                try {
                    requireActivity().runOnUiThread {
                        val intent = Intent(requireContext(), MainActivity::class.java)
                        intent.putExtra("flowType", 0)
                        startActivity(intent)

                    }
                    deleteOldFiles()
                    requireActivity().finish()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Listener for capturing image
            container.findViewById<ImageButton>(R.id.camera_capture_button).setOnClickListener {
                try {
                    // ID scan allows two captures. Once outputDirectory holds two or more files, a
                    // tap shows a toast and opens the PDF view instead of taking a photo.
                    if (CamSignatureActivity.commonGlobalBatchModeSelectedIndex != null && CamSignatureActivity.commonGlobalBatchModeSelectedIndex == 2) {
                        if (CamSignatureActivity.outputDirectory.listFiles().size > 1) {
                            Toast.makeText(
                                activity,
                                resources.getString(R.string.already_have_two_files),
                                Toast.LENGTH_SHORT
                            ).show()
                            moveToIcPdfPreviewScreen()
                            return@setOnClickListener
                        }
                    }
                    // Get a stable reference of the modifiable image capture use case
                    imageCapture?.let { imageCapture ->

                        try {
                            // Create output file to hold the image
                            if (CamSignatureActivity.commonGlobalBatchModeSelectedIndex == 3) {
                                // In book mode the camera writes the photo into the copy
                                // directory, while placeholder files for the resulting page or
                                // pages are created in outputDirectory, so that directory's count
                                // reflects the pages before any cropping happens.
                                CamSignatureActivity.photoFile = createFile(
                                    CamSignatureActivity.outputIDScanDocCopyDirectory,
                                    FILENAME,
                                    PHOTO_EXTENSION
                                )
                                // Checked single-page mode reserves one placeholder; two-page mode
                                // reserves two.
                                if (container.findViewById<Switch>(R.id.singlePageScan).isChecked) {
                                    CamSignatureActivity.photoFile1 = createFirstFile(
                                        CamSignatureActivity.outputDirectory,
                                        FILENAME,
                                        PHOTO_EXTENSION
                                    )
                                    // The placeholder is created immediately, and this order is
                                    // what keeps the two-page names apart. With 4 files present,
                                    // photoFile1 becomes IMG_5_5 followed by the time and .jpg;
                                    // its creation raises the count to 5, so createSecondFile then
                                    // yields IMG_6_6 followed by the time.
                                    CamSignatureActivity.photoFile1!!.createNewFile()
                                } else {
                                    CamSignatureActivity.photoFile1 = createFirstFile(
                                        CamSignatureActivity.outputDirectory,
                                        FILENAME,
                                        PHOTO_EXTENSION
                                    )
                                    CamSignatureActivity.photoFile1!!.createNewFile()

                                    CamSignatureActivity.photoFile2 = createSecondFile(
                                        CamSignatureActivity.outputDirectory,
                                        FILENAME,
                                        PHOTO_EXTENSION
                                    )
                                    CamSignatureActivity.photoFile2!!.createNewFile()

                                }
                            } else {
                                // All other modes write the photo straight into outputDirectory,
                                // named from that directory's current count plus one.
                                CamSignatureActivity.photoFile = createFile(
                                    CamSignatureActivity.outputDirectory,
                                    FILENAME,
                                    PHOTO_EXTENSION
                                )
                            }

                            // Setup image capture metadata
                            val metadata = ImageCapture.Metadata().apply {

                                // Mirror image when using the front camera
                                isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
                            }

                            // Create output options object which contains file + metadata
                            val outputOptions =
                                ImageCapture.OutputFileOptions.Builder(CamSignatureActivity.photoFile!!)
                                    .setMetadata(metadata)
                                    .build()
                            // Setup image capture listener which is triggered after photo has been taken
                            imageCapture.takePicture(
                                outputOptions,
                                cameraExecutor,
                                BatchModeImageSavedCallback(this)
                            )

                            // We can only change the foreground Drawable using API level 23+ API
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Display flash animation to indicate that photo was captured
                                container.postDelayed(
                                    {
                                        // The white foreground is set 100 ms after the tap and
                                        // cleared 50 ms later, giving a short flash over the whole
                                        // screen. View.foreground only exists from API 23, which
                                        // the surrounding version check enforces.
                                        container.foreground = ColorDrawable(Color.WHITE)
                                        container.postDelayed(
                                            { container.foreground = null }, 50L
                                        )
                                    },
                                    100L
                                )
                            }
                            // takePicture is asynchronous, so the loader is hidden once the
                            // request is queued, not when the file is saved; the save result goes
                            // to BatchModeImageSavedCallback on cameraExecutor.
                            ScanActivity.hideLoader()


                        } catch (e: Exception) {
                            e.printStackTrace()
                            ScanActivity.hideLoader()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            // Cancel is shown only while there are no captures. It clears both working directories
            // and closes the activity without a dialog.
            container.findViewById<ImageView>(R.id.cancel_button).setOnClickListener {
                deleteOldFiles()
                requireActivity().finish()
            }
            // Shares the back button's index mapping (0, 3 and 4 give the save dialog; 1 and 2 the
            // discard dialog; 5 and 6 nothing) but does not check the file count first. It is
            // visible only while captures exist.
            container.findViewById<Button>(R.id.undo_button).setOnClickListener {

                val index =
                    CamSignatureActivity.commonGlobalBatchModeSelectedIndex
                if (index != null && index == 0) {
                    showAlertDialog()
                } else if (index != null && index == 1) {
                    showDeleteChangesAlertDialog()
                } else if (index != null && index == 2) {
                    showDeleteChangesAlertDialog()
                } else if (index != null && index == 3) {
                    showAlertDialog()
                } else if (index != null && index == 4) {
                    showAlertDialog()
                } else if (index != null && index == 5) {

                } else if (index != null && index == 6) {

                } else {

                }
            }
            // The nested checks resolve to: index 0 or 3 opens the gallery, 2 opens the PDF view,
            // 4 opens the OCR gallery, and 1, 5, 6 or null do nothing. The gallery and PDF targets
            // are opened only when outputDirectory is non-empty.
            container.findViewById<ImageButton>(R.id.photo_view_button).setOnClickListener {
                val selectedTabIndex =
                    CamSignatureActivity.commonGlobalBatchModeSelectedIndex
                if (selectedTabIndex == null || selectedTabIndex != 0) {
                    if (selectedTabIndex == null || selectedTabIndex != 1) {
                        if (selectedTabIndex == null || selectedTabIndex != 2) {
                            if (selectedTabIndex == null || selectedTabIndex != 3) {
                                if (selectedTabIndex == null || selectedTabIndex != 4) {
                                    if (selectedTabIndex == null || selectedTabIndex != 5) {
                                        if (selectedTabIndex == null || selectedTabIndex != 6) {
                                            if (selectedTabIndex != null) {
                                                selectedTabIndex.toInt()
                                            }
                                        }
                                    }
                                } else {
                                    moveToIcOCRGalleryScreen()
                                }
                            } else {
                                if (CamSignatureActivity.outputDirectory.listFiles() != null && CamSignatureActivity.outputDirectory.listFiles().isNotEmpty()) {
                                    Navigation.findNavController(
                                        requireActivity(),
                                        R.id.fragment_container
                                    )
                                        .navigate(
                                            GlobalBatchModeFragmentDirections.actionCameraToGallery(
                                                CamSignatureActivity.outputDirectory.absolutePath
                                            )
                                        )
                                }
                            }
                        } else {
                            if (CamSignatureActivity.outputDirectory.listFiles() != null && CamSignatureActivity.outputDirectory.listFiles().isNotEmpty()) {
                                Navigation.findNavController(
                                    requireActivity(),
                                    R.id.fragment_container
                                )
                                    .navigate(
                                        GlobalBatchModeFragmentDirections.actionCameraToPdfView(
                                            CamSignatureActivity.outputDirectory.absolutePath
                                        )
                                    )
                            }
                        }
                    }
                } else {
                    if (CamSignatureActivity.outputDirectory.listFiles() != null && CamSignatureActivity.outputDirectory.listFiles().isNotEmpty()) {
                        Navigation.findNavController(
                            requireActivity(),
                            R.id.fragment_container
                        )
                            .navigate(
                                GlobalBatchModeFragmentDirections.actionCameraToGallery(
                                    CamSignatureActivity.outputDirectory.absolutePath
                                )
                            )
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called after a capture is saved, and by onResume in book mode. It needs
     * CamSignatureActivity.photoFile1 to be set, because the broadcast and the media scan both use
     * its path. The body runs on the UI thread.
     */
    fun refreshGalleryThumbnailAndCount() {
        try {
            requireActivity().runOnUiThread {
                if (Build.VERSION.SDK_INT >= 23) {
                    // Update the gallery thumbnail with latest picture taken
                    val imageDir = CamSignatureActivity.outputDirectory
                    // The thumbnail is chosen by the same whitelist and lexicographic maximum rule
                    // that updateCameraUi uses.
                    imageDir.listFiles { file ->
                        EXTENSION_WHITELIST.contains(file.extension.uppercase(Locale.ROOT))
                    }?.maxOrNull()?.let {

                        setGalleryThumbnail(Uri.fromFile(it))
                    }
                }

                // Broadcast the new picture on platforms before API 24
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // ACTION_NEW_PICTURE is sent only below API 24; newer platforms are reached
                    // only through the media scan that follows.
                    requireActivity().sendBroadcast(
                        Intent(android.hardware.Camera.ACTION_NEW_PICTURE, Uri.parse(CamSignatureActivity.photoFile1!!.absolutePath)
                        )
                    )

                }
                // The MIME type comes from photoFile1's extension, so the scanner indexes the file
                // with a type such as image/jpeg for a .jpg file.
                val mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(CamSignatureActivity.photoFile1!!.extension)
                MediaScannerConnection.scanFile(context,
                    arrayOf(CamSignatureActivity.photoFile1!!.absolutePath),
                    arrayOf(mimeType)
                ) { _, uri ->
                    Log.d("BookModeFragment.TAG", "Image capture scanned into media store: $uri")
                }
                // Update the capture count
                val listAllFiles = CamSignatureActivity.outputDirectory.listFiles()
                // The label is updated only when the directory has files; an empty directory
                // leaves the previous count on screen.
                if (listAllFiles.size > 0) {
                    container.findViewById<TextView>(R.id.captureIndex).visibility = View.VISIBLE
                    container.findViewById<TextView>(R.id.captureIndex).text =
                        listAllFiles.size.toString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshGalleryNormal(savedUri: Uri?) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // Update the gallery thumbnail with latest picture taken
                setGalleryThumbnail(savedUri!!)
            }

            // Broadcast the new picture on platforms before API 24
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                requireActivity().sendBroadcast(
                    Intent(android.hardware.Camera.ACTION_NEW_PICTURE, savedUri)
                )

            }
            MediaScannerConnection.scanFile(context,
                arrayOf(savedUri!!.toFile().absolutePath),
                arrayOf(MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(savedUri.toFile().extension))
            ) { _, uri ->
                Log.d("TAG", "Image capture scanned into media store: $uri")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the crop screen for filePath. The path is stored in
     * IcImagesViewFragment.selectedImageForEditing and ScanActivity.position is set to 1 before
     * launch. Starting through the activity means the activity, not this fragment, receives the
     * result for requestCodeEdit.
     */
    fun moveToCropScanner(filePath: String, requestCodeEdit: Int) {
        try {
            requireActivity().runOnUiThread {
                // String concatenation turns a null folder name into the text "null" rather than
                // throwing.
                Common.newDirectoryName = CamSignatureActivity.createdFolderName + ""
                ScanActivity.position = 1
                val intent = Intent(requireActivity(), ScanActivity::class.java)
                intent.putExtra("selectContent", filePath)
                IcImagesViewFragment.selectedImageForEditing = filePath

                activity?.startActivityForResult(intent, requestCodeEdit)
                Toast.makeText(
                    activity,
                    resources.getString(R.string.align_four_corner_of_book_to_get_more_precise_results),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches between two states based on outputDirectory. With captures: undo replaces cancel,
     * the tabs and pager are hidden and made non-clickable, and a fixed label names the mode.
     * Without captures: the count reads 0 and the tabs return. The work is posted to the UI
     * thread.
     */
    fun changeDesignAccToSize() {
        try {
            requireActivity().runOnUiThread {

                if (CamSignatureActivity.outputDirectory.listFiles() != null && CamSignatureActivity.outputDirectory.listFiles().size > 0) {
                    container.findViewById<Button>(R.id.undo_button).visibility = View.VISIBLE
                    container.findViewById<ImageView>(R.id.cancel_button).visibility = View.GONE
                    container.findViewById<TextView>(R.id.selectedTabLabel).visibility =
                        View.VISIBLE
                    // ID scan (index 2) counts the copy directory instead of outputDirectory,
                    // matching onResume.
                    if (CamSignatureActivity.commonGlobalBatchModeSelectedIndex == null || CamSignatureActivity.commonGlobalBatchModeSelectedIndex != 2) {
                        container.findViewById<TextView>(R.id.captureIndex).text =
                            CamSignatureActivity.outputDirectory.listFiles().size.toString()
                    } else {
                        container.findViewById<TextView>(R.id.captureIndex).text =
                            CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles().size.toString()
                    }
                    container.findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
                    container.findViewById<TabLayout>(R.id.tabs).isClickable = false
                    container.findViewById<ViewPager>(R.id.viewPagerGlobalBatchMode).visibility =
                        View.GONE
                    container.findViewById<ViewPager>(R.id.viewPagerGlobalBatchMode).isClickable =
                        false
                    container.findViewById<ViewPager>(R.id.viewPagerGlobalBatchMode).isFocusableInTouchMode =
                        false
                    // The nested checks map the index to a label: 0 tab_text_1, 1 tab_text_3, 2
                    // tab_text_2, 3 book_mode_scan, 4 tab_text_5, 5 tab_text_4, 6 tab_text_7. Null
                    // or any other value only prints a message.
                    val selectedTabIndex =
                        CamSignatureActivity.commonGlobalBatchModeSelectedIndex
                    if (selectedTabIndex == null || selectedTabIndex != 0) {
                        if (selectedTabIndex == null || selectedTabIndex != 1) {
                            if (selectedTabIndex == null || selectedTabIndex != 2) {
                                if (selectedTabIndex == null || selectedTabIndex != 3) {
                                    if (selectedTabIndex == null || selectedTabIndex != 4) {
                                        if (selectedTabIndex == null || selectedTabIndex != 5) {
                                            if (selectedTabIndex == null || selectedTabIndex != 6) {
                                                System.out.print("postion is unknown");
                                            } else {
                                                container.findViewById<TextView>(R.id.selectedTabLabel).text =
                                                    requireActivity().resources.getString(
                                                        R.string.tab_text_7
                                                    )
                                            }
                                        } else {
                                            container.findViewById<TextView>(R.id.selectedTabLabel).text =
                                                requireActivity().resources.getString(R.string.tab_text_4)
                                        }
                                    } else {
                                        container.findViewById<TextView>(R.id.selectedTabLabel).text =
                                            requireActivity().resources.getString(R.string.tab_text_5)
                                    }
                                } else {
                                    container.findViewById<TextView>(R.id.selectedTabLabel).text =
                                        requireActivity().resources.getString(R.string.book_mode_scan)
                                }
                            } else {
                                container.findViewById<TextView>(R.id.selectedTabLabel).text =
                                    requireActivity().resources.getString(R.string.tab_text_2)
                            }
                        } else {
                            container.findViewById<TextView>(R.id.selectedTabLabel).text =
                                requireActivity().resources.getString(R.string.tab_text_3)
                        }
                    } else {
                        container.findViewById<TextView>(R.id.selectedTabLabel).text =
                            requireActivity().resources.getString(R.string.tab_text_1)
                    }
                } else {
                    // "0" is written explicitly, because the capture listener and onResume update
                    // this label only from non-empty listings.
                    container.findViewById<TextView>(R.id.captureIndex).text = "0"
                    container.findViewById<Button>(R.id.undo_button).visibility = View.GONE
                    container.findViewById<ImageView>(R.id.cancel_button).visibility = View.VISIBLE
                    container.findViewById<TextView>(R.id.selectedTabLabel).visibility = View.GONE
                    container.findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
                    container.findViewById<TabLayout>(R.id.tabs).isClickable = true
                    container.findViewById<ViewPager>(R.id.viewPagerGlobalBatchMode).visibility =
                        View.VISIBLE
                    container.findViewById<ViewPager>(R.id.viewPagerGlobalBatchMode).isClickable =
                        true
                    container.findViewById<ViewPager>(R.id.viewPagerGlobalBatchMode).isFocusableInTouchMode =
                        true
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the preview position to the first item, then navigates only when outputDirectory
     * lists at least one file. The == true comparison treats a null listing the same as an empty
     * one.
     */
    private fun moveToIcOCRGalleryScreen() {
        try {
            PreviewImageActivity.selectedPos = 0
            requireActivity().runOnUiThread {
                if (CamSignatureActivity.outputDirectory.listFiles()?.isNotEmpty() == true) {
                    Navigation.findNavController(requireActivity(), R.id.fragment_container)
                        .navigate(
                            GlobalBatchModeFragmentDirections.actionToGalleryOcr(
                                CamSignatureActivity.outputDirectory.absolutePath
                            )
                        )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun moveToIcOCRPreviewScreen() {
        try {
            PreviewImageActivity.selectedPos = 0
            requireActivity().runOnUiThread {
                // Unlike the OCR gallery, this navigation does not check for files, and it passes
                // "0" as the second argument alongside the directory path.
                Navigation.findNavController(requireActivity(), R.id.fragment_container)
                    .navigate(
                        GlobalBatchModeFragmentDirections.actionCameraToOcr(
                            CamSignatureActivity.outputDirectory.absolutePath, "0"
                        )
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reached from the ID-scan shutter once two files exist. It navigates without checking the
     * directory contents.
     */
    fun moveToIcPdfPreviewScreen() {
        try {
            requireActivity().runOnUiThread {
                Navigation.findNavController(requireActivity(), R.id.fragment_container)
                    .navigate(
                        GlobalBatchModeFragmentDirections.actionCameraToPdfView(
                            CamSignatureActivity.outputDirectory.absolutePath
                        )
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * exifInterface and rotation are shared scratch state for the crop methods below. Each of
     * those methods resets rotation to 0 and reassigns exifInterface before use, so no value
     * carries over from one call to the next.
     */
    private var exifInterface: ExifInterface? = null
    private var rotation = 0
    /**
     * Decodes the photo and straightens it by its EXIF orientation, then maps the reference view's
     * box from screen coordinates onto the bitmap's pixels, adjusted by fixed pixel offsets. It
     * returns the box as JPEG bytes at quality 80, or null on any failure.
     */
    internal fun cropICImage(savedUri: Uri, frame: View, reference: View): ByteArray? {
        try {
            rotation = 0
            // This full-resolution decode is used only when the photo needs rotating; the
            // unrotated branch decodes the image again through getBitmap.
            val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, savedUri)
            var `is`: InputStream? = null
            try {
                `is` = requireActivity().contentResolver.openInputStream(savedUri)
                // When the stream cannot be read, exifInterface becomes null and the !! below
                // throws, so the method returns null through the outer catch instead of cropping
                // an unrotated image.
                exifInterface = ExifInterface(`is`!!)
            } catch (e: IOException) {
                exifInterface = null
            } finally {
                if (`is` != null) {
                    try {
                        `is`!!.close()
                    } catch (e: IOException) {
                        /* ignore */
                    }
                }

            }
            // Only the three pure rotations are recognised; a missing tag, a normal tag or a
            // flipped or transposed tag all leave rotation at 0, and the image is used as decoded.
            when (exifInterface!!.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            ) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotation = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotation = 180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotation = 270
                }

            }
            val matrix = Matrix()
            var scaledBitmap: Bitmap? = null
            val fullBitmap: Bitmap?
            if (rotation != 0) {
                when (rotation) {
                    90 -> matrix.postRotate(90f)
                    180 -> matrix.postRotate(180f)
                    270 -> matrix.postRotate(270f)
                }
                // scaledBitmap keeps a reference to the intermediate bitmap, so it can be recycled
                // after compression.
                val tempBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                scaledBitmap = tempBitmap
                // The rotation matrix swaps the sides for 90 and 270 degrees: a 4000x3000 bitmap
                // becomes 3000x4000, and the scale factors below use the rotated size.
                fullBitmap = Bitmap.createBitmap(
                    tempBitmap, 0, 0,
                    tempBitmap.width,
                    tempBitmap.height,
                    matrix, true
                )
            } else {
                // use 0 degree rotation, i.e. leave as-is
                fullBitmap = getBitmap(savedUri)
            }

            // frame and reference must already be laid out. A zero frame width or height makes the
            // integer divisions below throw ArithmeticException, and the method returns null.
            val originalHeight = frame.height
            val originalWidth = frame.width
            val referenceHeight = reference.height
            val referenceWidth = reference.width
            val referenceLeft = reference.left
            val referenceTop = reference.top

            val fullImageHeight = fullBitmap!!.height
            val fullImageWidth = fullBitmap.width

            // Multiplication happens before integer division. With a 1080x1920 frame, a 972x600
            // reference at left 54 and top 300, and a 3000x4000 bitmap: width 2700 - 125 = 2575,
            // height 1250 - 40 = 1210, left 150 + 60 = 210, top 625 + 30 = 655.
            val finalWidth = referenceWidth * fullImageWidth / originalWidth - 125
            val finalHeight = referenceHeight * fullImageHeight / originalHeight - 40
            val finalReferenceLeft = referenceLeft * fullImageWidth / originalWidth + 60
            val finalReferenceTop = referenceTop * fullImageHeight / originalHeight + 30
            // createBitmap throws IllegalArgumentException when left plus width or top plus height
            // exceeds the bitmap. In the example above, 210 + 2575 = 2785 fits in 3000, and 655 +
            // 1210 = 1865 fits in 4000.
            val finalBitmap = Bitmap.createBitmap(
                fullBitmap,
                finalReferenceLeft,
                finalReferenceTop,
                finalWidth,
                finalHeight
            )
            val stream = ByteArrayOutputStream()
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            scaledBitmap?.recycle()
            return stream.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Copies inputPath into the copy directory under the name outputPathFull, 1 KB at a time, so
     * outputPathFull must be a name relative to that directory, not a full path.
     */
    internal fun copyFileToDummyFolder(inputPath: String, outputPathFull: String) {
        try {
            val outputPath =
                CamSignatureActivity.outputIDScanDocCopyDirectory.absolutePath + "/" + outputPathFull
            val out = File(outputPath)
            val out2 = FileOutputStream(out)
            val `in` = FileInputStream(inputPath)
            //write the output file
            var read: Int
            val buffer = ByteArray(1024)
            // read returns -1 at end of stream; the also block stores each chunk length, so the
            // final partial chunk writes only its real bytes.
            while (`in`.read(buffer).also { read = it } != -1) {
                out2.write(buffer, 0, read)
            }
            `in`.close()
            out2.flush()  //don't forget to flush the data
            out2.close()
        } catch (e: FileNotFoundException) {
            Log.e("tag", e.message!!)
        } catch (e: Exception) {
            Log.e("tag", e.message!!)
        }
    }

    /**
     * The red negative button, "Discard", calls deleteFolder for
     * CamSignatureActivity.createdFolderName, and is skipped when that name is null. The positive
     * button, "CANCEL", only dismisses the dialog.
     */
    fun showDeleteChangesAlertDialog() {
        MaterialDialog.Builder(requireContext())
            .title(getString(R.string.exit_scan))
            .content(getString(R.string.discard_the_changes))
            .positiveColorRes(R.color.dull_lime_second_add_on_top)
            .negativeColorRes(R.color.red_text)
            .negativeText(resources.getString(R.string.Discard))
            .positiveText(
                resources.getString(
                    R.string.CANCEL
                )
            )
            .onNegative { _, _ ->
                CamSignatureActivity.createdFolderName?.let { deleteFolder(it) }
            }
            .onPositive { dialog, _ ->
                dialog.cancel()
            }
            .onNeutral { dialog, _ ->
                dialog.cancel()
            }
            .show()
    }

    /**
     * Save keeps the files, shows the folder name in a toast and finishes the activity. Discard
     * deletes them through deleteFolder and stays on the camera.
     */
    private fun showAlertDialog() {

        MaterialDialog.Builder(requireContext())
            .title(getString(R.string.save_changes_title))
            .content(getString(R.string.save_your_changes))
            .positiveColorRes(R.color.dull_lime_second_add_on_top)
            .negativeColorRes(R.color.red_text)
            .negativeText(resources.getString(R.string.Discard))
            .positiveText(
                resources.getString(
                    R.string.action_save
                )
            )
            .onNegative { _, _ ->
                CamSignatureActivity.createdFolderName?.let { deleteFolder(it) }
            }
            .onPositive { dialog, _ ->
                showToast("Files saved at - " + CamSignatureActivity.createdFolderName)
                // The dialog is cancelled before finish, so it is closed before the activity goes
                // away.
                dialog.cancel()
                requireActivity().finish()
            }
            .onNeutral { dialog, _ ->
                dialog.cancel()
            }
            .show()
    }

    /**
     * Clears the named folder under filesDir/PdfConverter and the whole filesDir/IdDocScanCopy
     * folder, keeping both directories. It then resets the capture UI and re-applies the current
     * mode's layout.
     */
    private fun deleteFolder(folderName: String) {
        try {
            // The ID-scan prompt goes back to its first-side text, so the next ID capture starts
            // again from the front side.
            scanInfo!!.text = resources.getString(R.string.front_scan)
            try {
                // Only plain children are removed. A child directory with contents fails its
                // delete silently, and that failure does not stop the UI reset below.
                val outputDirectoryToDelete = File(
                    requireActivity().filesDir.path + "/" + "PdfConverter" + "/" + folderName
                )
                if (outputDirectoryToDelete.isDirectory) {
                    val children = outputDirectoryToDelete.list()
                    if (children != null) {
                        for (i in children.indices) {
                            File(outputDirectoryToDelete, children[i]).delete()
                        }
                    }
                }
                val outputDirectoryToDeleteDummy = File(
                    requireActivity().filesDir.path + "/" + "IdDocScanCopy" + "/"
                )
                if (outputDirectoryToDeleteDummy.isDirectory) {
                    val children = outputDirectoryToDeleteDummy.list()
                    if (children != null) {
                        for (i in children.indices) {
                            File(outputDirectoryToDeleteDummy, children[i]).delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            container.findViewById<ImageButton>(R.id.photo_view_button)
                .setImageResource(R.drawable.ic_outer_circle)
            // Run after the deletions, so the tab-or-label decision reads the directory as it is
            // now; once outputDirectory is empty, the tabs become usable again.
            changeDesignAccToSize()
            val selectedTabIndex =
                CamSignatureActivity.commonGlobalBatchModeSelectedIndex
            // The same index-to-mode mapping as onPageSelected, applied again because
            // changeDesignAccToSize may have restored the pager without reapplying the layout of
            // the mode.
            if (selectedTabIndex == null || selectedTabIndex != 0) {
                if (selectedTabIndex == null || selectedTabIndex != 1) {
                    if (selectedTabIndex == null || selectedTabIndex != 2) {
                        if (selectedTabIndex == null || selectedTabIndex != 3) {
                            if (selectedTabIndex == null || selectedTabIndex != 4) {
                                if (selectedTabIndex == null || selectedTabIndex != 5) {
                                    if (selectedTabIndex == null || selectedTabIndex != 6) {
                                        System.out.print("postion is unknown");
                                    } else {
                                        Timber.i("position == 6")
                                    }
                                } else {
                                    showQrCodeScanMode()
                                    Timber.i("position == 5")
                                }
                            } else {
                                Timber.i("position == 4")
                                showTextOcrMode()
                            }
                        } else {
                            showBookMode()
                            Timber.i("position == 3")
                        }
                    } else {
                        showIdScanMode()
                        Timber.i("position == 2")
                    }
                } else {
                    Timber.i("position == 1")
                    showSingleScanMode()
                }
            } else {
                Timber.i("position == 0")
                showBatchMode()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Decodes through a read-only file descriptor that use closes afterwards. A null descriptor
     * fails at the !! and the exception reaches the caller.
     */
    private fun getBitmapBigger(selectedimg: Uri): Bitmap? {
        val options: BitmapFactory.Options = BitmapFactory.Options()
        // A sample size of 2 halves each side, so a 4000x3000 photo decodes as 2000x1500, a
        // quarter of the pixels.
        options.inSampleSize = 2
        var fileDescriptor: AssetFileDescriptor? = null
        fileDescriptor = requireActivity().contentResolver.openAssetFileDescriptor(selectedimg, "r")
        return fileDescriptor!!.use {
            BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, options)
        }
    }

    /**
     * Straightens the photo by EXIF orientation, without cutting any region, then stretches it to
     * a fixed 2200x3400 pixels and returns JPEG bytes at quality 80, or null on failure.
     */
    internal fun cropImage(savedUri: Uri, frame: View, reference: View): ByteArray? {
        try {
            // The half-size decode is used only in the rotated branch; unrotated photos are
            // re-read at full resolution through getBitmap.
            val bitmapBigger = getBitmapBigger(savedUri)
            rotation = 0
            var `is`: InputStream? = null
            try {
                `is` = requireActivity().contentResolver.openInputStream(savedUri)
                exifInterface = ExifInterface(`is`!!)
            } catch (e: IOException) {
                exifInterface = null
            } finally {
                if (`is` != null) {
                    try {
                        `is`!!.close()
                    } catch (e: IOException) {
                        /* ignore */
                    }
                }

            }
            when (exifInterface!!.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            ) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotation = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotation = 180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotation = 270
                }

            }
            val matrix = Matrix()
            var scaledBitmap: Bitmap? = null
            val fullBitmap: Bitmap?
            if (rotation != 0) {
                when (rotation) {
                    90 -> matrix.postRotate(90f)
                    180 -> matrix.postRotate(180f)
                    270 -> matrix.postRotate(270f)
                }
                val tempBitmap = Bitmap.createScaledBitmap(
                    bitmapBigger!!,
                    bitmapBigger.width,
                    bitmapBigger.height,
                    true
                )
                scaledBitmap = tempBitmap
                fullBitmap = Bitmap.createBitmap(
                    tempBitmap, 0, 0,
                    tempBitmap.width,
                    tempBitmap.height,
                    matrix, true
                )
            } else {
                // use 0 degree rotation, i.e. leave as-is
                fullBitmap = getBitmap(savedUri)
            }

            // Scaling to a fixed size ignores the source aspect ratio: a 1500x2000 straightened
            // image is stretched to 2200x3400.
            val newBitmap = Bitmap.createScaledBitmap(fullBitmap!!, 2200, 3400, true)

            val stream = ByteArrayOutputStream()
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            // fullBitmap is recycled only after compress has finished reading it; recycling
            // earlier would make compress throw.
            fullBitmap.recycle()
            scaledBitmap?.recycle()
            return stream.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null

    }

    private fun showIMage() {
        requireActivity().runOnUiThread {
            Navigation.findNavController(requireActivity(), R.id.fragment_container)
                .navigate(
                    GlobalBatchModeFragmentDirections.actionCameraToGallery(
                        CamSignatureActivity.outputDirectory.absolutePath
                    )
                )
        }

    }

    /**
     * Any decoding failure becomes null here. The crop methods then fail at fullBitmap!! and
     * return null themselves.
     */
    private fun getBitmap(uri: Uri): Bitmap? {
        return try {
            Utils.getBitmap(activity, uri)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun updateCameraSwitchButton() {
    }

    /** Returns true if the device has an available back camera. False otherwise */
    private fun hasBackCamera(): Boolean {
        // Returns false while the provider future has not completed, so hasBackCamera and
        // hasFrontCamera are meaningful only inside setUpCamera's callback or later.
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    /** Returns true if the device has an available front camera. False otherwise */
    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    /**
     * The number always comes from outputDirectory's count plus one, whatever baseFolder is,
     * followed by the time of day with colons removed. With 2 files at 14:05:09 the name is
     * IMG_3_3140509.jpg.
     */
    private fun createFile(baseFolder: File, format: String, extension: String): File {
        var count = if (CamSignatureActivity.outputDirectory!!.listFiles() != null) {
            CamSignatureActivity.outputDirectory!!.listFiles().size
        } else
            0
        val formattedDate = SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().time)
        count++
        return File(
            baseFolder,
            "IMG_" + count + "_" + count + formattedDate.replace(":", "") + extension
        )
    }

    override fun onClick(v: View?) {
    }


    /**
     * Runs both on the lifecycle and directly from onPageSelected. Each run rechecks the camera
     * permission and rewrites the capture count from the directory that the current mode uses.
     */
    override fun onResume() {
        super.onResume()
        // Make sure that all permissions are still present, since the
        // user could have removed them while the app was in paused state.
        try {
            // When permission is gone, the app navigates to the permissions screen, but the count
            // refresh below still runs for this instance.
            if (!PermissionsFragment.hasPermissions(requireContext())) {
                Navigation.findNavController(requireActivity(), R.id.fragment_container)
                    .navigate(GlobalBatchModeFragmentDirections.actionCameraToPermissions())
            }
            requireActivity().runOnUiThread {
                container.findViewById<TextView>(R.id.captureIndex).visibility = View.VISIBLE
                // This mirrors changeDesignAccToSize: ID scan counts the copy directory and every
                // other mode counts outputDirectory. A missing directory makes listFiles return
                // null, and the resulting exception is caught below.
                if (CamSignatureActivity.commonGlobalBatchModeSelectedIndex == null || CamSignatureActivity.commonGlobalBatchModeSelectedIndex != 2) {
                    container.findViewById<TextView>(R.id.captureIndex).text =
                        CamSignatureActivity.outputDirectory.listFiles().size.toString()
                } else {
                    container.findViewById<TextView>(R.id.captureIndex).text =
                        CamSignatureActivity.outputIDScanDocCopyDirectory.listFiles().size.toString()
                }
            }
            // Only book mode refreshes the thumbnail here, and only once its placeholder file
            // exists, because refreshGalleryThumbnailAndCount reads photoFile1.
            if (CamSignatureActivity.commonGlobalBatchModeSelectedIndex != null && CamSignatureActivity.commonGlobalBatchModeSelectedIndex == 3) {
                if (CamSignatureActivity.photoFile1 != null && CamSignatureActivity.photoFile1!!.exists()) {
                    refreshGalleryThumbnailAndCount()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Undoes the registrations made in onViewCreated. If that method failed before cameraExecutor
     * or broadcastManager was assigned, the uninitialized access throws and is caught, and the
     * later unregistrations are skipped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Shut down our background executor
            cameraExecutor.shutdown()
            // Unregister the broadcast receivers and listeners
            broadcastManager.unregisterReceiver(volumeDownReceiver)
            // The display listener must be removed, because the DisplayManager is a system service
            // that would otherwise keep calling into a fragment without a view.
            displayManager.unregisterDisplayListener(displayListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Straightens the bitmap passed in by the photo's EXIF orientation, cuts the reference box
     * with fixed offsets, then turns the crop 90 degrees counter-clockwise. It returns JPEG bytes
     * at quality 100, or null on failure. The EXIF data is read from savedUri, while the pixels
     * come from bitmap.
     */
    internal fun cropImageSecond(
        savedUri: Uri,
        frame: View,
        reference: View,
        middleView: View,
        bitmap: Bitmap
    ): ByteArray? {
        try {
            // Resetting rotation first matters, because the field is shared and an unrecognised
            // EXIF tag does not assign it.
            rotation = 0
            var `is`: InputStream? = null
            try {
                `is` = requireActivity().contentResolver.openInputStream(savedUri)
                exifInterface = ExifInterface(`is`!!)
            } catch (e: IOException) {
                exifInterface = null
            } finally {
                if (`is` != null) {
                    try {
                        `is`!!.close()
                    } catch (e: IOException) {
                        /* ignore */
                    }
                }

            }
            when (exifInterface!!.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            ) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotation = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotation = 180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotation = 270
                }

            }
            val matrix = Matrix()
            var scaledBitmap: Bitmap? = null
            val fullBitmap: Bitmap?
            if (rotation != 0) {
                when (rotation) {
                    90 -> matrix.postRotate(90f)
                    180 -> matrix.postRotate(180f)
                    270 -> matrix.postRotate(270f)
                }
                // The orientation is applied to the bitmap argument, so that bitmap must hold the
                // photo as stored in the file, before any rotation.
                val tempBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                scaledBitmap = tempBitmap
                fullBitmap = Bitmap.createBitmap(
                    tempBitmap, 0, 0,
                    tempBitmap.width,
                    tempBitmap.height,
                    matrix, true
                )
            } else {
                // use 0 degree rotation, i.e. leave as-is
                fullBitmap = getBitmap(savedUri)
            }

            val originalHeight = frame.height
            val originalWidth = frame.width
            val referenceHeight = reference.height
            val referenceWidth = reference.width
            val referenceLeft = reference.left
            val referenceTop = reference.top

            val fullImageHeight = fullBitmap!!.height
            val fullImageWidth = fullBitmap.width

            // With a 1080x1920 frame, a 972x600 reference at 54,300 and a 3000x4000 image: width
            // 2700, height 1250 - 70 = 1180, left 150 + 210 = 360, top 625 + 310 = 935, ending at
            // 3060. That exceeds 3000, so createBitmap throws and the method returns null, which
            // shows how tightly these offsets depend on layout and image size.
            val finalWidth = referenceWidth * fullImageWidth / originalWidth
            val finalHeight = referenceHeight * fullImageHeight / originalHeight - 70
            val finalReferenceLeft = referenceLeft * fullImageWidth / originalWidth + 210
            val finalReferenceTop = referenceTop * fullImageHeight / originalHeight + 310
            val mutableBitmap = Bitmap.createBitmap(
                fullBitmap,
                finalReferenceLeft,
                finalReferenceTop,
                finalWidth,
                finalHeight
            )
            val stream = ByteArrayOutputStream()
            mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val finalBitmap = Bitmap.createScaledBitmap(
                mutableBitmap,
                mutableBitmap.width,
                mutableBitmap.height,
                true
            )
            val rotateMatrix = Matrix()
            // A negative angle rotates counter-clockwise, and the sides swap: a 2600x1180 crop
            // comes out 1180x2600.
            rotateMatrix.postRotate(-90f)
            val rotatedBitmap = Bitmap.createBitmap(
                finalBitmap,
                0,
                0,
                finalBitmap.width,
                finalBitmap.height,
                rotateMatrix,
                true
            )
            val stream1 = ByteArrayOutputStream()
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1)
            finalBitmap?.recycle()
            scaledBitmap?.recycle()
            fullBitmap.recycle()
            rotatedBitmap?.recycle()
            return stream1.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Same straightening as the other crop methods, followed by a crop with smaller fixed offsets
     * and no final rotation. It returns JPEG bytes at quality 100, or null on failure.
     */
    internal fun cropImageManually(
        savedUri: Uri,
        frame: View,
        reference: View,
        bitmap: Bitmap,
        isSingleMode: Boolean
    ): ByteArray? {
        try {
            rotation = 0
            var `is`: InputStream? = null
            try {
                `is` = requireActivity().contentResolver.openInputStream(savedUri)
                exifInterface = ExifInterface(`is`!!)
            } catch (e: IOException) {
                exifInterface = null
            } finally {
                if (`is` != null) {
                    try {
                        `is`!!.close()
                    } catch (e: IOException) {
                        /* ignore */
                    }
                }

            }
            when (exifInterface!!.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            ) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotation = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotation = 180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotation = 270
                }

            }
            val matrix = Matrix()
            val fullBitmap: Bitmap?
            if (rotation != 0) {
                when (rotation) {
                    90 -> matrix.postRotate(90f)
                    180 -> matrix.postRotate(180f)
                    270 -> matrix.postRotate(270f)
                }
                val tempBitmap =
                    Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                fullBitmap = Bitmap.createBitmap(
                    tempBitmap, 0, 0,
                    tempBitmap.width,
                    tempBitmap.height,
                    matrix, true
                )
            } else {
                // use 0 degree rotation, i.e. leave as-is
                fullBitmap = getBitmap(savedUri)
            }

            val originalHeight = frame.height
            val originalWidth = frame.width
            val referenceHeight = reference.height
            val referenceWidth = reference.width
            val referenceLeft = reference.left
            val referenceTop = reference.top

            val fullImageHeight = fullBitmap!!.height
            val fullImageWidth = fullBitmap.width

            // Using the earlier example numbers: width 2700 - 80 = 2620, height 1250 - 10 = 1240,
            // left 150 + 40 = 190, top 625, so the box ends at 2810 across and 1865 down within a
            // 3000x4000 image.
            val finalWidth = referenceWidth * fullImageWidth / originalWidth - 80
            val finalHeight = referenceHeight * fullImageHeight / originalHeight - 10
            val finalReferenceLeft = referenceLeft * fullImageWidth / originalWidth + 40
            val finalReferenceTop = referenceTop * fullImageHeight / originalHeight
            val mutableBitmap = Bitmap.createBitmap(
                fullBitmap,
                finalReferenceLeft,
                finalReferenceTop,
                finalWidth,
                finalHeight
            )
            val stream1 = ByteArrayOutputStream()
            mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1)
            return stream1.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            return null

        }
    }

    /**
     * Book-page variant: the crop uses the same offsets as cropImageSecond except for a height
     * adjustment of 30. Single-page mode returns the crop as is; two-page mode rotates it
     * counter-clockwise first, matching blockA's 90-degree turn in the two-page layout.
     */
    internal fun cropImageBookMode(
        savedUri: Uri,
        frame: View,
        reference: View,
        bitmap: Bitmap,
        isSingleMode: Boolean
    ): ByteArray? {
        try {
            rotation = 0
            var `is`: InputStream? = null
            try {
                `is` = requireActivity().contentResolver.openInputStream(savedUri)
                exifInterface = ExifInterface(`is`!!)
            } catch (e: IOException) {
                exifInterface = null
            } finally {
                if (`is` != null) {
                    try {
                        `is`!!.close()
                    } catch (e: IOException) {
                        /* ignore */
                    }
                }

            }
            when (exifInterface!!.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            ) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotation = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotation = 180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotation = 270
                }

            }
            val matrix = Matrix()
            var tempBitmap: Bitmap? = null
            val fullBitmap: Bitmap?
            if (rotation != 0) {
                when (rotation) {
                    90 -> matrix.postRotate(90f)
                    180 -> matrix.postRotate(180f)
                    270 -> matrix.postRotate(270f)
                }
                val scaledBitmap =
                    Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                tempBitmap = scaledBitmap
                fullBitmap = Bitmap.createBitmap(
                    scaledBitmap, 0, 0,
                    scaledBitmap.width,
                    scaledBitmap.height,
                    matrix, true
                )
            } else {
                // use 0 degree rotation, i.e. leave as-is
                fullBitmap = getBitmap(savedUri)
            }

            val originalHeight = frame.height
            val originalWidth = frame.width
            val referenceHeight = reference.height
            val referenceWidth = reference.width
            val referenceLeft = reference.left
            val referenceTop = reference.top

            val fullImageHeight = fullBitmap!!.height
            val fullImageWidth = fullBitmap.width

            // With the earlier example numbers: width 2700, height 1250 - 30 = 1220, left 360, top
            // 935. A crop only succeeds when the image is wide enough for left plus width to fit.
            val finalWidth = referenceWidth * fullImageWidth / originalWidth
            val finalHeight = referenceHeight * fullImageHeight / originalHeight - 30
            val finalReferenceLeft = referenceLeft * fullImageWidth / originalWidth + 210
            val finalReferenceTop = referenceTop * fullImageHeight / originalHeight + 310

            val mutableBitmap = Bitmap.createBitmap(
                fullBitmap,
                finalReferenceLeft,
                finalReferenceTop,
                finalWidth,
                finalHeight
            )
            val stream1 = ByteArrayOutputStream()
            mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1)
            // In single-page mode the method returns before the recycle calls, so only the
            // two-page path releases its intermediate bitmaps.
            if (isSingleMode) {
                return stream1.toByteArray()
            } else {
                val stream = ByteArrayOutputStream()
                val finalBitmap = Bitmap.createScaledBitmap(
                    mutableBitmap,
                    mutableBitmap.width,
                    mutableBitmap.height,
                    true
                )
                val rotateMatrix = Matrix()
                // The page is turned counter-clockwise, so a 2600x1220 crop is returned as
                // 1220x2600.
                rotateMatrix.postRotate(-90f)
                val rotatedBitmap = Bitmap.createBitmap(
                    finalBitmap,
                    0,
                    0,
                    finalBitmap.width,
                    finalBitmap.height,
                    rotateMatrix,
                    true
                )
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                finalBitmap?.recycle()
                tempBitmap?.recycle()
                fullBitmap.recycle()
                rotatedBitmap?.recycle()
                return stream.toByteArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Uses the same naming rule as createFile. Distinct names for the two book pages rely on the
     * caller creating this file on disk before calling createSecondFile.
     */
    private fun createFirstFile(baseFolder: File, format: String, extension: String): File {
        var count = if (CamSignatureActivity.outputDirectory!!.listFiles() != null) {
            CamSignatureActivity.outputDirectory!!.listFiles().size
        } else
            0
        val formattedDate = SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().time)
        count++
        return File(
            baseFolder,
            "IMG_" + count + "_" + count + formattedDate.replace(":", "") + extension
        )
    }

    /**
     * The count is read at call time, so in two-page book mode it already includes photoFile1 and
     * comes out one higher.
     */
    private fun createSecondFile(baseFolder: File, format: String, extension: String): File {
        var count = if (CamSignatureActivity.outputDirectory!!.listFiles() != null) {
            CamSignatureActivity.outputDirectory!!.listFiles().size
        } else
            0
        val formattedDate = SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().time)
        count++
        return File(
            baseFolder,
            "IMG_" + count + "_" + count + formattedDate.replace(":", "") + extension
        )
    }

    override fun setTAG(_tag: String) {

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {

    }

    /**
     * An [ImageAnalysis.Analyzer] implementation which analyses the luminosity
     * of the image in the buffer
     */
    private class LuminosityAnalyzer @JvmOverloads constructor(
        listener: ((luma: Double) -> Unit)? = null
    ) : ImageAnalysis.Analyzer {
        /**
         * Keeps timestamps for fewer than this many recent frames; the trimming loop stops once
         * the deque is below 8.
         */
        private val frameRateWindow = 8
        private var lastAnalyzedTimestamp = 0L
        /**
         * Updated on every analysed frame and readable from outside; it starts at -1.0 until the
         * first frame arrives.
         */
        var framesPerSecond: Double = -1.0
            private set
        /**
         * The 5 is only the starting capacity; the deque grows up to 8 before trimming.
         */
        private val frameTimestamps = ArrayDeque<Long>(5)
        /**
         * Starts with the constructor's listener when one is given. More listeners can be added
         * through onFrameAnalyzed.
         */
        private val listeners = ArrayList<(luma: Double) -> Unit>().apply { listener?.let { add(it) } }
        /**
         * Used to add listeners that will be called with each luma computed
         */
        fun onFrameAnalyzed(listener: (luma: Double) -> Unit) = listeners.add(listener)

        /**
         * Helper extension function used to extract a byte array from an image plane buffer
         */
        private fun ByteBuffer.toByteArray(): ByteArray {
            // rewind sets the position to 0, so the whole plane is copied even if the buffer was
            // read before; remaining is then the full limit.
            rewind()    // Rewind the buffer to zero
            val data = ByteArray(remaining())
            get(data)   // Copy the buffer into a byte array
            return data // Return the byte array
        }
        /**
         * Computes the average luminance of each frame from the Y plane, masking each byte with
         * 0xFF so a signed -1 counts as 255, and passes the average to every listener. It runs on
         * cameraExecutor, so listeners are called on that thread.
         */
        override fun analyze(image: ImageProxy) {
            // If there are no listeners attached, we don't need to perform analysis
            if (listeners.isEmpty()) {
                // A frame must be closed even when unused, otherwise ImageAnalysis stops
                // delivering new frames.
                image.close()
                return
            }
            val currentTime = System.currentTimeMillis()
            // push adds at the head and removeLast drops from the tail, so the first entry is the
            // newest timestamp and the last is the oldest.
            frameTimestamps.push(currentTime)
            // After this loop the deque holds at most 7 timestamps: the eighth push triggers one
            // removal.
            while (frameTimestamps.size >= frameRateWindow) frameTimestamps.removeLast()
            val timestampFirst = frameTimestamps.peekFirst() ?: currentTime
            val timestampLast = frameTimestamps.peekLast() ?: currentTime
            // The frame rate is size divided by the newest-minus-oldest span, in seconds. Seven
            // timestamps spanning 180 ms give 7 / 0.18 ≈ 38.9. On the first frame the span is 0,
            // so the result is positive infinity.
            framesPerSecond = 1.0 / ((timestampFirst - timestampLast).toDouble() /
                    frameTimestamps.size.coerceAtLeast(1)) * 1000.0
            lastAnalyzedTimestamp = frameTimestamps.first()
            // Since format in ImageAnalysis is YUV, image.planes[0]
            // contains the Y (luminance) plane
            val buffer = image.planes[0].buffer
            // Extract image data from callback object
            val data = buffer.toByteArray()
            // Convert the data into an array of pixel values
            val pixels = data.map { it.toInt() and 0xFF }
            // Compute average luminance for the image
            val luma = pixels.average()
            // Call all listeners with new value
            listeners.forEach { it(luma) }
            // Closed only after the listeners run, so the plane buffer stays valid while it is
            // copied and read.
            image.close()
        }
    }
}

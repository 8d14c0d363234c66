/*
 * Shows a bottom sheet dialog built from the timestamp_settings layout in the SheetDialog style,
 * opened fully expanded. newInstance writes directSignature, fromActivity and mainImagePath into
 * the args bundle.
 */
package signature.fragments.timestamp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.renvavel.docscanner.R

class TimeStampSettingsBottomSheet: BottomSheetDialogFragment() {
  var drawSignBtn: Button? = null
  val cameraSignatureBtn: Button? = null
  var improtGalleryBtn: Button? = null
  var cancel_btn: Button? = null
  var cancelBtn: Button? = null
  var mainLayout:View? = null
  val args = Bundle()
  fun TimeStampSettingsBottomSheet() {
  }

  public fun newInstance(
          directSignature: Boolean,
          fromActivity: String?,
          mainImagePath: String?
  ):TimeStampSettingsBottomSheet?{
    args.apply {
      putBoolean("directSignature", directSignature)
      putString("fromActivity", fromActivity)
      putString("mainImagePath", mainImagePath)
    }
    return null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The style is set in onCreate, before the dialog is built, so that it applies to the sheet.
    setStyle(STYLE_NORMAL, R.style.SheetDialog)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // mainLayout is kept so that onStart can reach the sheet container that wraps it.
    mainLayout = inflater.inflate(R.layout.timestamp_settings, container, false)
    return mainLayout
  }
  override fun onStart() {
    super.onStart()
    // This needs onCreateView to have run and the layout to be attached. BottomSheetBehavior.from
    // throws if the parent has no bottom sheet behaviour.
    val parent = mainLayout!!.parent as View
    val bottomSheetBehavior = BottomSheetBehavior.from(parent)
    // Expanding the sheet shows the whole layout instead of only the peek height.
    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
  }

  fun initView(view: View) {
  }
}

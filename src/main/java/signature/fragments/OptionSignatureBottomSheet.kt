/*
 * The choice of how to add a new signature, opened from the signature list (or in its place when
 * the list is empty). Draw opens the signature pad; Camera opens CamSignatureActivity's signature
 * screen; Gallery runs the gallery pick and crop chain of the screen it was opened on when that
 * screen has one (the sticker screen or CamSignatureActivity), and otherwise opens
 * CamSignatureActivity's signature screen. Each way carries the page the signature is for, so it
 * ends on the sticker screen with that page; with directSignature the drawn signature is only
 * saved to the list.
 */
package signature.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.renvavel.docscanner.R
import org.renvavel.docscanner.SignatureDialogActivity
import org.renvavel.docscanner.stickerview.NewSignatureStickerActivity

import signature.CamSignatureActivity

class OptionSignatureBottomSheet : BottomSheetDialogFragment() {
    var drawSignBtn: Button? = null
    var cameraSignatureBtn: Button? = null
    var improtGalleryBtn: Button? = null
    var cancelBtn: Button? = null
    var mainLayout: View? = null
    val args = Bundle()

    /** Keeps the sheet's arguments; returns this sheet. */
    fun newInstance(directSignature: Boolean, fromActivity: String?, mainImagePath: String?): OptionSignatureBottomSheet {
        args.apply {
            putBoolean("directSignature", directSignature)
            putString("fromActivity", fromActivity)
            putString("mainImagePath", mainImagePath)
        }
        arguments = args
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainLayout = inflater.inflate(R.layout.option_signature_bottom_sheet, container, false)
        return mainLayout
    }

    override fun onStart() {
        super.onStart()
        BottomSheetBehavior.from(mainLayout!!.parent as View).state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    fun initView(view: View) {
        val mainImagePath = arguments?.getString("mainImagePath")
        val directSignature = arguments?.getBoolean("directSignature") ?: false
        drawSignBtn = view.findViewById(R.id.drawSignBtn)
        drawSignBtn?.setOnClickListener {
            val intent = Intent(requireActivity(), SignatureDialogActivity::class.java)
            intent.putExtra("path", if (directSignature) "" else mainImagePath ?: "")
            requireActivity().startActivityForResult(intent, 6022)
            dismiss()
        }
        cameraSignatureBtn = view.findViewById(R.id.cameraSignatureBtn)
        cameraSignatureBtn?.setOnClickListener {
            openCamSignature(mainImagePath)
        }
        improtGalleryBtn = view.findViewById(R.id.improtGalleryBtn)
        improtGalleryBtn?.setOnClickListener {
            when (val host = requireActivity()) {
                is NewSignatureStickerActivity -> host.openImagePicIntent()
                is CamSignatureActivity -> host.openImagePicIntent()
                else -> openCamSignature(mainImagePath)
            }
            dismiss()
        }
        cancelBtn = view.findViewById(R.id.cancelBtn)
        cancelBtn?.setOnClickListener { dismiss() }
    }

    private fun openCamSignature(mainImagePath: String?) {
        val intent = Intent(requireActivity(), CamSignatureActivity::class.java)
        intent.putExtra("path", mainImagePath)
        intent.putExtra("from", 0)
        requireActivity().startActivityForResult(intent, 4022)
        dismiss()
    }
}

/*
 * Wraps a fragment as a no-argument function that returns its arguments bundle, failing when none
 * were set.
 */
package signature.fragments.batchMode.ocr

import android.os.Bundle
import androidx.fragment.app.Fragment

class PreviewOcrBatchModeFragmentSpecialInlinedNavArgsClosure(private val fragment: Fragment) : () -> Bundle {
    /**
     * Each call reads the fragment's current arguments and throws IllegalStateException, not an
     * empty bundle, when they are null.
     */
    override fun invoke(): Bundle =
        fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}

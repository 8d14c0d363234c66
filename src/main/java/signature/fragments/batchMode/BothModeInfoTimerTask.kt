/*
 * A timer task that hides the given scan-mode text on the UI thread unless Constants.isDestroyed
 * is set.
 */
package signature.fragments.batchMode

import android.view.View
import android.widget.TextView
import com.scanlibrary.common.Constants
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference

class BothModeInfoTimerTask internal constructor(private val fragment: GlobalBatchModeFragment,
                                    private val scanModeInfo: AtomicReference<TextView?>
) : TimerTask() {

    override fun run() {

        if (!Constants.isDestroyed) {

            fragment.requireActivity().runOnUiThread {
                // get()!! throws if the reference holds null.
                scanModeInfo.get()!!.visibility = View.GONE
            }
        }
    }
}

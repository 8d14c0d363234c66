/*
 * Hides the book-mode hint view when its Timer fires. Unless the shared destroyed flag is set, it
 * posts View.GONE to the UI thread of the fragment's activity, which must still be attached.
 */
package signature.fragments.bookMode

import android.view.View
import android.widget.TextView
import com.scanlibrary.common.Constants
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference

class SingleModeInfoTimerTask(bookModeFragment: BookModeFragment, scanModeInfo: TextView) :
    TimerTask() {

    val bookModeFragment=bookModeFragment;
    val scanModeInfo=scanModeInfo

    override fun run() {

        if (!Constants.isDestroyed) {
            bookModeFragment.requireActivity().runOnUiThread {
                scanModeInfo.visibility = View.GONE
            }
        }

    }
}

/*
 * Logs each average luminosity value it receives at debug level, under the tag MainFragment.
 */
package signature.fragments.bookMode

import android.util.Log

internal object BindCameraUseCasesListener : (Double) -> Unit {
    override fun invoke(value: Double) {
        Log.d("MainFragment", "Average luminosity: $value")
    }
}

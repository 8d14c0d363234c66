package signature.fragments.bookMode

import android.util.Log

internal object BookModeFragmentBindCameraUseCasesClosure1x1 : (Double) -> Unit {
    override fun invoke(value: Double) {
        Log.d("MainFragment", "Average luminosity: $value")
    }
}

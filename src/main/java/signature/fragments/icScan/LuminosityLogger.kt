package signature.fragments.icScan

import timber.log.Timber

/** Logs the average luminosity reported by the image analyzer. */
internal val luminosityLogger: (luma: Double) -> Unit = { luma ->
  Timber.d("Average luminosity: $luma")
}

/*
 * View helpers of the camera screens: simulateClick lets the volume-down key press the shutter
 * button, with the button shown pressed for a moment as a finger would leave it.
 */
package signature.utils

import android.widget.ImageButton

/** Clicks the button and shows it pressed for [delay] milliseconds. */
fun ImageButton.simulateClick(delay: Long = 50L) {
    performClick()
    isPressed = true
    invalidate()
    postDelayed({
        invalidate()
        isPressed = false
    }, delay)
}

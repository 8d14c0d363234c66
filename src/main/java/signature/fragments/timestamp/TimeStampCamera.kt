/*
 * Holds an empty camera fragment with no behaviour of its own.
 */
package signature.fragments.timestamp

import androidx.fragment.app.Fragment

class TimeStampCamera : Fragment() {

}

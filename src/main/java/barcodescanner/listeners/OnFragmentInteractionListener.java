package barcodescanner.listeners;

import android.net.Uri;

/**
 * Lets a fragment pass interactions on to its host.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}

/*
 * A store version far ahead sends the splash to the update screen, which then offers only the
 * store page; a version just ahead also lets the user go on with this one.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.appUpdate.CheckInAppUpdateActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateRouteTest {

    @Test
    public void farNewerVersionOffersOnlyTheStore() {
        // Only create() is run. The version field is then set by hand and goToMainPage is called
        // directly, so the test decides which route is taken.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // This store version has to be far enough ahead that the route sets
        // isDifferenceMoreThanOne to true.
        splash.availableVersionCode = 150;
        splash.goToMainPage();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CheckInAppUpdateActivity.class.getName(), next.getComponent().getClassName());
        // The default of false means that a missing extra also fails this check.
        assertTrue(next.getBooleanExtra("isDifferenceMoreThanOne", false));

        CheckInAppUpdateActivity update = Robolectric.buildActivity(CheckInAppUpdateActivity.class, next).setup().get();
        // GONE rather than INVISIBLE: the later link is removed from the layout, so the store
        // button is the only way on.
        assertEquals(View.GONE, update.findViewById(R.id.laterTv).getVisibility());
        update.findViewById(R.id.updateBtn).performClick();
        // This started activity is the one queued by the update button's click. It is read off the
        // shadow, so nothing actually opens.
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=org.renvavel.docscanner"), store.getData());
    }

    @Test
    public void slightlyNewerVersionLetsTheUserGoOn() {
        // This test builds the update screen's intent itself instead of going through the splash.
        // It sets the flag false, as the near-version route would.
        Intent intent = new Intent().putExtra("isDifferenceMoreThanOne", false);
        CheckInAppUpdateActivity update = Robolectric.buildActivity(CheckInAppUpdateActivity.class, intent).setup().get();
        update.findViewById(R.id.laterTv).performClick();
        // Going on with this version leads to the privacy policy screen, not straight to the
        // documents.
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }
}

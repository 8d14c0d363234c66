/*
 * The splash routes a first run to the privacy policy, whose accept button stores the choice and
 * opens the documents screen; once accepted, the splash goes straight to the documents screen.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first test needs the policy choice to start unset, and the second writes it as true. Both
 * hold because the runner gives each test a fresh application with empty shared preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    /** Runs the main looper until the activity starts another one, or fails after 10 s. */
    static Intent nextActivity(Activity activity) throws InterruptedException {
        // The 10 s limit comes from 200 rounds with a 50 ms sleep in each: 200 × 50 ms = 10 000
        // ms. Looper time spent idling is not counted.
        for (int i = 0; i < 200; i++) {
            // Runs whatever has been posted to the main looper so far, including work that other
            // threads handed back. The sleep below gives that work real time to arrive before the
            // next round.
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes the intent off the shadow's queue of started activities, so the next
            // call returns a later start or null.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void firstRunShowsPolicyAndAcceptingOpensDocuments() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextActivity(splash);
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The policy screen is built from the very intent the splash produced, so any extras the
        // splash put on it reach the screen.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        policy.findViewById(R.id.acceptBtn).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(policy).getComponent().getClassName());
        // The stored choice is read through the splash's own preference file and key names, which
        // are the same ones the second test writes ahead of time.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.pref, Context.MODE_PRIVATE)
                .getBoolean(SplashActivity.privacy_policy, false));
    }

    @Test
    public void acceptedPolicyGoesToDocuments() throws Exception {
        // commit() writes the value before it returns, so it is already stored when setup() runs
        // the splash.
        RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.pref, Context.MODE_PRIVATE).edit()
                .putBoolean(SplashActivity.privacy_policy, true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }
}

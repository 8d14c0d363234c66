/*
 * The screens CommonBaseActivity shows for the passcode (flowType 4), feedback (1) and the note
 * page (2), and the lock AppLocker puts on the app while a passcode is set.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.scanlibrary.view.AppLocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Every screen is a CommonBaseActivity, and its flowType extra chooses which one it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeFeedbackTest {

    /**
     * Builds the screen for the given flowType and takes it through setup to resumed. The
     * controller is returned so a test can drive the later lifecycle steps.
     */
    private static ActivityController<CommonBaseActivity> open(int flowType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonBaseActivity.class).putExtra("flowType", flowType);
        return Robolectric.buildActivity(CommonBaseActivity.class, intent).setup();
    }

    /**
     * The lock prompt's input is found by type, because the test has no id for it.
     */
    private static EditText editTextIn(View view) {
        return (EditText) SignatureTest.find(view, found -> found instanceof EditText);
    }

    @Test
    public void passcodeSetOnItsScreenLocksTheAppWhenItComesBack() throws Exception {
        // AppLocker is one object for the whole run: forget the screens earlier tests left started.
        Field started = AppLocker.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        started.setInt(AppLocker.getInstance(), 0);
        // settingPref is the preferences file where the passcode is stored under the key
        // "passcode".
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
        ActivityController<CommonBaseActivity> setScreen = open(4);
        CommonBaseActivity activity = setScreen.get();
        ((EditText) activity.findViewById(R.id.passcodeEt)).setText("1234");
        ((EditText) activity.findViewById(R.id.confirmPasscodeEt)).setText("1243");
        activity.findViewById(R.id.savePasscodeBtn).performClick();
        assertFalse("codes that differ are not saved", prefs.contains("passcode"));
        ((EditText) activity.findViewById(R.id.confirmPasscodeEt)).setText("1234");
        // Once the codes match, the code is saved and the screen closes itself.
        activity.findViewById(R.id.savePasscodeBtn).performClick();
        assertEquals("1234", prefs.getString("passcode", null));
        assertTrue(activity.isFinishing());
        // The screen is taken fully through destroy, so only the note screen below is left
        // started.
        setScreen.pause().stop().destroy();

        // The app goes to the back and comes forward: the lock asks for the passcode.
        ActivityController<CommonBaseActivity> note = open(2);
        // Stopping and then restarting the only started screen reproduces the app going to the
        // back and coming forward. Idling lets the lock's prompt show.
        note.pause().stop();
        note.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        // The prompt is a framework android.app.AlertDialog, not the appcompat one, which is why
        // ShadowAlertDialog finds it.
        EditText input = editTextIn(prompt.getWindow().getDecorView());
        input.setText("0000");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong code keeps the prompt open; the saved code closes it.
        assertTrue("a wrong code is refused", prompt.isShowing());
        input.setText("1234");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(prompt.isShowing());

        // The passcode screen removes it again; the app then opens unlocked.
        CommonBaseActivity removeScreen = open(4).get();
        // Removing the passcode deletes the key from the preferences, so the lock no longer asks.
        removeScreen.findViewById(R.id.removePasscodeBtn).performClick();
        assertFalse(prefs.contains("passcode"));
    }

    @Test
    public void feedbackIsSentByEmailAndTheNotePageShowsItsNote() {
        // With the feedback box empty, a click starts nothing.
        CommonBaseActivity activity = open(1).get();
        activity.findViewById(R.id.sendFeedbackBtn).performClick();
        assertNull("empty feedback is not sent", shadowOf(activity).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.feedbackEt)).setText("Works well");
        activity.findViewById(R.id.sendFeedbackBtn).performClick();
        // Until a mail app is registered, Robolectric's package manager resolves nothing for the
        // mail intent.
        assertNull("with no mail app nothing is started", shadowOf(activity).getNextStartedActivity());
        assertFalse("and the typed feedback stays", activity.isFinishing());
        // Registers a mail app in the package manager, so the next click can start the chooser.
        ShareDocumentTest.addMailApp(activity);
        activity.findViewById(R.id.sendFeedbackBtn).performClick();
        // The started intent is a chooser. It wraps a SENDTO intent on mailto:, and the typed text
        // travels as EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));

        CommonBaseActivity notePage = open(2).get();
        // On the note screen, the first child of commonContainer is a TextView that holds
        // R.string.note_text.
        TextView note = (TextView) ((ViewGroup) notePage.findViewById(R.id.commonContainer)).getChildAt(0);
        assertEquals(activity.getString(R.string.note_text), note.getText().toString());
    }
}

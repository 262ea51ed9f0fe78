/*
 * Robolectric tests of the text input control on the "Media" screen: dictation through a
 * microphone spot at the end of a field, and a masked phone field. Each test grants RECORD_AUDIO
 * and then taps near the right edge of the "dictation" field. The test then finds the dialog
 * fragment tagged "speech". Recognizer results and errors are injected through Robolectric's
 * shadow of the latest SpeechRecognizer. AppHost.settle lets the screen finish its pending work
 * before each check. Two tests cover lifecycle: the permission taken away while the screen is
 * left, and the activity recreated as on a rotation.
 */
package com.solrafen.snappii.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.oreilly_build.oreilly_build.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import serverstub.AppHost;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
public class STextInputViewTest {

    @Rule
    public final RunningApp app = new RunningApp("Media");
    /**
     * Replaced with the new instance in the recreation test.
     */
    private Activity screen;

    @Before
    public void openMediaTab() {
        screen = app.screen();
        // Granted before each test; one test denies it again later.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Taps the microphone at the end of the notes field; gives the speech dialog. */
    private DialogFragment tapMicrophone() {
        TextView notes = AppHost.findControlView(screen, "dictation");
        // Down and up 50 ms apart, 10 px in from the right edge and 10 px down, make one tap on
        // the microphone spot.
        long t = SystemClock.uptimeMillis();
        notes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, notes.getWidth() - 10, 10, 0));
        notes.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, notes.getWidth() - 10, 10, 0));
        // Settling lets the dialog's fragment transaction commit before it is looked up.
        AppHost.settle(screen);
        return speechDialog();
    }

    private DialogFragment speechDialog() {
        // Gives null once the dialog is dismissed, which the closing tests assert.
        return (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("speech");
    }

    /**
     * Packs the texts under RESULTS_RECOGNITION as a recognizer does; with no texts the list is
     * empty.
     */
    private static Bundle heard(String... texts) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return results;
    }

    @Test
    public void dictatedTextGoesIntoTheField() {
        DialogFragment dialog = tapMicrophone();
        // The dialog's title shows the field's label, "Notes".
        assertEquals("Notes", ((TextView) dialog.getDialog().findViewById(R.id.speech_title)).getText().toString());
        // Two candidates; only the first, "hello world", is expected in the field.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard("hello world", "hello word"));
        // Stop is followed by an empty final result, which must not erase the text already heard.
        dialog.getDialog().findViewById(R.id.speech_stop).performClick();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard());
        AppHost.settle(screen);
        assertEquals("hello world", ((TextView) AppHost.findControlView(screen, "dictation")).getText().toString());
        // The text must also reach the tab's form value under the control id.
        assertEquals("hello world", AppHost.tabForm(screen).getValue().getValueByControlId("dictation").getTextValue());
    }

    @Test
    public void aRecognizerErrorIsShown() {
        tapMicrophone();
        // A timeout error is shown as the toast "No speech input", and the field stays empty.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        AppHost.settle(screen);
        assertEquals("No speech input", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) AppHost.findControlView(screen, "dictation")).getText().toString());
    }

    @Test
    public void withTheMicrophoneTakenAwayMeanwhileStopClosesTheDialog() {
        tapMicrophone();
        // The permission is denied and the screen is left and resumed before Stop is pressed.
        shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.leaveAndReturn(screen);
        speechDialog().getDialog().findViewById(R.id.speech_stop).performClick();
        AppHost.settle(screen);
        assertNull(speechDialog());
    }

    @Test
    public void aDialogRecreatedWithItsScreenClosesOnAResult() {
        tapMicrophone();
        // After recreation the dialog is looked up on the new activity, where it was restored.
        screen = recreated(screen);
        speechDialog().getDialog().findViewById(R.id.speech_stop).performClick();
        // A result delivered after Stop must still close the restored dialog.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard("hello"));
        AppHost.settle(screen);
        assertNull(speechDialog());
    }

    /** The screen as Android makes it anew after a rotation. */
    private static Activity recreated(Activity old) {
        // A one-element array lets the anonymous callback hand back the new activity.
        Activity[] made = new Activity[1];
        old.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Only creation matters here: it captures the instance Android builds for the
            // recreated screen.
            public void onActivityCreated(Activity activity, Bundle state) { made[0] = activity; }
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        // recreate only posts the work, so the looper must idle before made[0] is set.
        old.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.settle(made[0]);
        return made[0];
    }

    @Test
    public void aMaskedInputFormatsWhatIsTyped() {
        TextView phone = AppHost.findControlView(screen, "phone");
        // Digits are appended one at a time, as typing would, so the mask applies on each change:
        // "5551234567" becomes "(555) 123-4567".
        for (char c : "5551234567".toCharArray()) {
            phone.getEditableText().append(c);
        }
        assertEquals("(555) 123-4567", phone.getText().toString());
    }
}

/*
 * Robolectric tests of the keypad screen. Each test builds the activity from an explicit intent,
 * taps keys through the type helper, and then reads one of three things: the number field, the
 * shadow's queue of started activities, or the result intent. An access_code of 203 makes the call
 * key hand the number back to the caller instead of dialling. A sticky cover broadcast switches
 * the screen to its cover input field. Cover mode is held in the static MmsUtils.isCover, so the
 * After hook clears it between tests.
 */
package com.vallalor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ToneGenerator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.vallalor.utils.MmsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeypadAcitivityTest {

    /**
     * Runs after every test, because the static flag outlives each activity; without this reset,
     * the cover=true set by the cover test would carry over into later tests in the same JVM.
     */
    @After
    public void leaveCoverMode() {
        MmsUtils.isCover = false;
    }

    /**
     * setup() drives the activity through create, start and resume, and attaches a visible window,
     * so views can be found and clicked right away.
     */
    private static KeypadAcitivity open(Intent intent) {
        return Robolectric.buildActivity(KeypadAcitivity.class, intent).setup().get();
    }

    /**
     * Explicit intent aimed at the keypad; tests chain extras such as access_code or number onto
     * it.
     */
    private static Intent keypad() {
        return new Intent(RuntimeEnvironment.getApplication(), KeypadAcitivity.class);
    }

    /** A finger on the key: pressed, released, clicked. */
    private static void type(Activity activity, int... ids) {
        // Each key is pressed and released before the click, as a real touch would do, so code
        // reacting to the pressed state runs as well as the click listener.
        for (int id : ids) {
            View key = activity.findViewById(id);
            key.setPressed(true);
            key.setPressed(false);
            key.performClick();
        }
    }

    /**
     * Reads the main number field as plain text; the cover test reads a different field.
     */
    private static String typed(Activity activity) {
        return ((EditText) activity.findViewById(R.id.callnumber_editview)).getText().toString();
    }

    @Test
    public void typedDigitsShowWithTonesAndCallDialsThem() {
        KeypadAcitivity activity = open(keypad());
        type(activity, R.id.key_num_zero, R.id.key_num_six, R.id.key_num_nine);

        assertEquals("069", typed(activity));
        List<Integer> tones = new ArrayList<Integer>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            tones.add(tone.type());
        }
        // containsAll ignores order and extra tones, so only the three DTMF tones for 0, 6 and 9
        // must appear; the list's text serves as the failure message.
        assertTrue(tones.toString(), tones.containsAll(java.util.Arrays.asList(
                ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_9)));

        // With digits typed and no access_code, the call key starts an activity whose data is the
        // tel: URI of the typed text, so 069 becomes tel:069.
        activity.findViewById(R.id.keypod_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:069", call.getData().toString());
    }

    @Test
    public void callWithAnEmptyFieldDialsNothing() {
        KeypadAcitivity activity = open(keypad());
        activity.findViewById(R.id.keypod_call).performClick();
        // With an empty field, the call key starts nothing, so the next started activity is null.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPickedNumberOfAContactComesBackWithItsName() throws Exception {
        // The stored number 0699123 is exactly the digits typed below, which lets the returned
        // result carry the contact's full name.
        ContactsTestSupport.addContact(ContactsTestSupport.setUpDevice(), "Anna", "Berg", "0699123");
        KeypadAcitivity activity = open(keypad().putExtra("access_code", 203));
        // The call key goes through the same helper, after the seven digits that match the stored
        // number.
        type(activity, R.id.key_num_zero, R.id.key_num_six, R.id.key_num_nine, R.id.key_num_nine, R.id.key_num_one,
                R.id.key_num_two, R.id.key_num_three, R.id.keypod_call);
        assertEquals("Anna Berg", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void deleteRemovesTheLastDigitAndSaveOpensTheNewContactWithTheNumber() {
        KeypadAcitivity activity = open(keypad());
        // Delete after 1, 2 and 3 drops only the last digit, leaving 12.
        type(activity, R.id.key_num_one, R.id.key_num_two, R.id.key_num_three, R.id.keypod_delete);
        assertEquals("12", typed(activity));

        // The save button is looked up inside the header view; it opens the add-name screen with
        // FLAG 102 and the typed number under ADD_NUMBER.
        activity.findViewById(R.id.keypod_head).findViewById(R.id.cm_btn_button1).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(VallalorAddName.class.getName(), save.getComponent().getClassName());
        assertEquals(102, save.getIntExtra("FLAG", -1));
        assertEquals("12", save.getStringExtra(VallalorAddContactsAcitivity.ADD_NUMBER));
    }

    @Test
    public void withAnAccessCodeTheNumberComesBack() {
        // With access_code 203, the call key returns instead of dialling: RESULT_OK, phoneNumber
        // 42, and the activity finishes.
        KeypadAcitivity activity = open(keypad().putExtra("access_code", 203));
        type(activity, R.id.key_num_four, R.id.key_num_two, R.id.keypod_call);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("42", shadowOf(activity).getResultIntent().getStringExtra("phoneNumber"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onTheCoverAPassedNumberIsShownAndEnterReturnsIt() {
        // Sent sticky before the activity exists, so a receiver registered later for the cover
        // action still gets cover=true.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(MmsUtils.ACTION_COVER).putExtra("cover", true));
        // In cover mode, the number extra is shown in the cover input field rather than the main
        // one.
        KeypadAcitivity activity = open(keypad().putExtra("access_code", 203).putExtra("number", "0664"));

        EditText coverField = (EditText) activity.findViewById(R.id.inputedt_input_dailer_emp357);
        assertEquals("0664", coverField.getText().toString());
        // Enter goes straight to onKeyDown, and the number in the cover field comes back under
        // phoneNumber.
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("0664", shadowOf(activity).getResultIntent().getStringExtra("phoneNumber"));
    }
}

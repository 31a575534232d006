/*
 * Robolectric tests of the cover-mode number picker and the cover call list adapter. The picker is
 * opened for a raw contact id after a sticky cover=true broadcast and shows the name and left
 * footer text it was given. It reads its screen aloud two seconds after opening and is driven by
 * D-pad and Enter key events. A picked number returns under number with RESULT_OK, while a contact
 * with no numbers leaves RESULT_CANCELED. Destroying the picker must shut its TextToSpeech down,
 * and the After hook clears the static cover flag.
 */
package com.vallalor.contacts;

import static com.vallalor.contacts.Contacts2TestData.addContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider2;
import com.vallalor.control.CoverCallOrContactsAdapter;
import com.vallalor.model.CallLogBean;
import com.vallalor.utils.MmsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// EmpTTS measures its delay with System.currentTimeMillis: instrumented, that follows the test clock.
@Config(instrumentedPackages = "com.vallalor.common.contacts")
public class VallalorCoverOptionActivityTest {

    @After
    public void leaveCoverMode() {
        MmsUtils.isCover = false;
    }

    /**
     * Only ACTION_DOWN is sent, through dispatchKeyEvent, so the event takes the same route as a
     * hardware key.
     */
    private static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void keysPickANumberThatComesBackAndTheScreenIsSpoken() {
        Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Phone types are passed as strings: one home number and one mobile number.
        long id = addContact(cr, "Anna", "" + Phone.TYPE_HOME, "0316123", "" + Phone.TYPE_MOBILE, "0660123");
        // Sticky, so the activity created below still receives cover=true when it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(MmsUtils.ACTION_COVER).putExtra("cover", true));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VallalorCoverOptionActivity.class)
                .putExtra("raw_contact_id", id).putExtra("name", "Anna").putExtra("left_text", "Call");
        // The controller is kept so the activity can be destroyed at the end to check the speech
        // engine shuts down.
        ActivityController<VallalorCoverOptionActivity> controller =
                Robolectric.buildActivity(VallalorCoverOptionActivity.class, intent).setup();
        Activity activity = controller.get();
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.cm_name)).getText().toString());
        assertEquals("Call", ((TextView) activity.findViewById(R.id.left_foot_emp357)).getText().toString());

        // the screen is read out two seconds after it opens
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // The latest instance is the one the activity created; its last spoken text must equal the
        // cm_text_to_speech string.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(activity.getString(com.vallalor.common.R.string.cm_text_to_speech),
                shadowOf(tts).getLastSpokenText());

        // the mobile number is listed first; down picks the home number
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Enter returns the highlighted entry; with mobile listed first, one step down gives the
        // home number 0316123.
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0316123", shadowOf(activity).getResultIntent().getStringExtra("number"));

        controller.destroy();
        // Destroying the activity must shut down the TextToSpeech it created.
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void coverCallListShowsNameAndCount() {
        CoverCallOrContactsAdapter adapter = new CoverCallOrContactsAdapter(RuntimeEnvironment.getApplication(), true);
        CallLogBean bean = new CallLogBean("Anna", "0660123", true, 1);
        // One bean with count 2; the row's time text must end with the count in parentheses.
        bean.setCount(2);
        // The date is set to now so the time text has a value; only its (2) suffix is checked.
        bean.setDate(System.currentTimeMillis());
        adapter.addItem(bean);

        // getView needs a parent to inflate rows against; a bare FrameLayout serves.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        android.view.View row = adapter.getView(0, null, parent);
        assertEquals("Anna", ((TextView) row.findViewById(R.id.cm_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(com.vallalor.common.R.id.cm_time)).getText().toString().endsWith("(2)"));
    }

    @Test
    public void enterOnAContactWithoutNumbersReturnsNothing() {
        Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");
        // A contact with a name and no phone rows.
        long id = addContact(RuntimeEnvironment.getApplication().getContentResolver(), "Anna");
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(MmsUtils.ACTION_COVER).putExtra("cover", true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VallalorCoverOptionActivity.class)
                .putExtra("raw_contact_id", id);
        Activity activity = Robolectric.buildActivity(VallalorCoverOptionActivity.class, intent).setup().get();

        // Enter on a contact with no numbers sets no OK result, so the code stays RESULT_CANCELED.
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

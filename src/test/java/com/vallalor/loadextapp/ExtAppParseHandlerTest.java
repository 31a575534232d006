package com.vallalor.loadextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtAppParseHandlerTest {

    @Test
    public void loadsTheEntriesTheAssetNames() {
        Context context = RuntimeEnvironment.getApplication();

        List<ExtLoadApp> main = ExtAppParseHandler.build(context).loadExtMainAppList("main_app");
        assertEquals(2, main.size());
        assertEquals("com.vallalor.contacts", main.get(0).getPackageName());
        assertEquals("com.vallalor.phonecall", main.get(1).getPackageName());

        List<ExtLoadApp> mostUsed = ExtAppParseHandler.build(context).loadExtMostUseAppList();
        assertEquals(1, mostUsed.size());
        assertEquals("com.vallalor.contacts", mostUsed.get(0).getPackageName());
    }

    @Test
    public void aLoadedEntryRunsItsOwnPermissionCheck() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSettings.setCanDrawOverlays(true);
        ExtLoadApp phoneCall = ExtAppParseHandler.build(activity)
                .loadExtMainAppList("main_app").get(1);
        // the phone call entry reports its check as started (the plain ExtLoadApp says false)
        assertTrue(phoneCall.verifyPermissions(activity, null));
    }

    @Test
    public void unknownTagGivesNull() {
        assertNull(ExtAppParseHandler.build(RuntimeEnvironment.getApplication())
                .loadExtMainAppList("no_such_tag"));
    }
}

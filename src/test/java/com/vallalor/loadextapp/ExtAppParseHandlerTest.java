/*
 * Tests ExtAppParseHandler, which reads assets/app_load.json from a context's resources. For a
 * tag, it builds one ExtLoadApp for each process_name listed there, in order, and returns null for
 * a tag the file does not list. The first test packs a host apk whose asset names RadioEntry, so
 * the loaded entry must answer with RadioEntry's overrides. The other tests use the test app's own
 * asset, which lists a contacts and a phone call entry.
 */
package com.vallalor.loadextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExtAppParseHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A plug-in's entry that answers for itself. */
    public static class RadioEntry extends ExtLoadApp {
        /**
         * Count kept by the instance, so it only shows increases made through the same loaded
         * object.
         */
        private int used;

        @Override
        public CharSequence getLabel(Context context) {
            return "Radio";
        }

        @Override
        public boolean getClickable() {
            return false;
        }

        @Override
        public boolean alternativeAction(Context context) {
            return true;
        }

        @Override
        public void increaseUsedCount(Context context) {
            used++;
        }

        @Override
        public int getUsedCount(Context context) {
            return used;
        }

        @Override
        public String getPackageName() {
            return "com.example.radio";
        }

        @Override
        public void defaultAction(Context context) {
        }

        @Override
        public Drawable loadIcon(Context context) {
            return null;
        }

        @Override
        public int getIconId() {
            return 0;
        }

        @Override
        public void init(Context context) {
        }
    }

    @Test
    public void aLoadedEntryAnswersForItself() throws Exception {
        // a host whose app_load.json names the plug-in's entry
        File apk = folder.newFile("host.apk");
        // The apk holds only the JSON asset, which is all the handler reads from it.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/app_load.json"));
        // process_name holds the entry's fully qualified class name, so the handler loads
        // RadioEntry itself.
        zip.write(("{\"main_app\": [{\"process_name\": \"" + RadioEntry.class.getName() + "\"}]}").getBytes());
        zip.close();
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        final Resources own = RuntimeEnvironment.getApplication().getResources();
        // Only getResources is overridden, so the handler reads the host apk's assets while
        // everything else comes from the test application; display metrics and configuration are
        // copied from the app's own resources.
        Context host = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return new Resources(assets, own.getDisplayMetrics(), own.getConfiguration());
            }
        };

        ExtLoadApp radio = ExtAppParseHandler.build(host).loadExtMainAppList("main_app").get(0);
        // Increased once before reading, so a count of 1 proves the call reached RadioEntry's
        // counter.
        radio.increaseUsedCount(host);
        assertEquals("Radio", radio.getLabel(host));
        assertEquals(1, radio.getUsedCount(host));
        assertFalse(radio.getClickable());
        assertTrue(radio.alternativeAction(host));
    }

    @Test
    public void loadsTheEntriesTheAssetNames() {
        Context context = RuntimeEnvironment.getApplication();

        List<ExtLoadApp> main = ExtAppParseHandler.build(context).loadExtMainAppList("main_app");
        // The test app's asset lists two main entries, contacts first; the most-used list holds
        // only the contacts entry.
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
        // Overlays are allowed, so the phone call entry's own check can go ahead instead of
        // stopping at that permission.
        ShadowSettings.setCanDrawOverlays(true);
        ExtLoadApp phoneCall = ExtAppParseHandler.build(activity)
                .loadExtMainAppList("main_app").get(1);
        // the phone call entry reports its check as started (the plain ExtLoadApp says false)
        assertTrue(phoneCall.verifyPermissions(activity, null));
    }

    @Test
    public void unknownTagGivesNull() {
        // An unknown tag yields null, not an empty list, so callers must check for null.
        assertNull(ExtAppParseHandler.build(RuntimeEnvironment.getApplication())
                .loadExtMainAppList("no_such_tag"));
    }
}

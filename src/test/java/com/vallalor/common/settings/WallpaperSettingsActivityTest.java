/*
 * Tests the wallpaper crop activity that contact screens start by action. It checks that a given
 * picture is loaded into the crop view and that confirming saves a file and returns its location.
 * It also checks that picking from the gallery starts a document picker and loads the returned
 * picture, and that going back ends the activity with no result. pictureFile writes a 400 by 300
 * PNG into the cache directory for the tests to hand over.
 */
package com.vallalor.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.vallalor.common.VallalorZoomImage;
import com.vallalor.contacts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsActivityTest {

    private Uri pictureFile() throws Exception {
        // A blue picture of known size. Its width of 400 is checked again after the gallery pick.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    @Test
    public void cropsTheGivenPictureAndReturnsTheSavedOne() throws Exception {
        Intent intent = new Intent("contacts.settings.setWallpaper");
        intent.putExtra("small", true);
        intent.putExtra("wallpaperSrc", pictureFile().toString());
        intent.putExtra("contact_id", 0L);
        // The contact screens start it by action; the manifest names the contacts' subclass.
        assertEquals("com.vallalor.contacts.settings.WallpaperSettings", RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ActivityController<WallpaperSettingsActivity> controller =
                Robolectric.buildActivity(WallpaperSettingsActivity.class, intent).setup();
        // Gives the window focus and runs the looper before the crop view is read, as would happen
        // on a shown screen.
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        VallalorZoomImage crop = activity.findViewById(R.id.setWallpaperCut);
        assertNotNull(crop.getDrawable());
        // In the small (contact photo) mode the crop box is a square the width of the screen.
        assertEquals(crop.getLayoutParams().width, crop.getLayoutParams().height);

        // The confirm button saves the crop, sets RESULT_OK with the saved file's location under
        // the same wallpaperSrc extra, and finishes the activity.
        activity.findViewById(R.id.cm_btn_button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getStringExtra("wallpaperSrc");
        assertTrue(saved, saved.endsWith("contacts.png"));
        // The saved location is a file URI, and the file it names must not be empty.
        assertTrue(new File(Uri.parse(saved).getPath()).length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picksAPictureFromTheGallery() throws Exception {
        Intent intent = new Intent("contacts.settings.setWallpaper").putExtra("small", true);
        ActivityController<WallpaperSettingsActivity> controller =
                Robolectric.buildActivity(WallpaperSettingsActivity.class, intent).setup();
        Activity activity = controller.get();

        activity.findViewById(R.id.changeWallpaper).performClick();
        // The change button opens a dialog, and its pick-photo choice starts an image document
        // picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo).performClick();
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // Pausing, delivering the picker's result and then resuming follow the order of a real
        // return from the picker.
        controller.pause();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pictureFile()));
        controller.resume();
        VallalorZoomImage crop = activity.findViewById(R.id.setWallpaperCut);
        // The drawable's width matches the 400-pixel file, so the returned picture is the one that
        // was loaded.
        assertEquals(400, crop.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void backLeavesWithoutAResult() {
        Intent intent = new Intent("contacts.settings.setWallpaper").putExtra("small", true);
        Activity activity = Robolectric.buildActivity(WallpaperSettingsActivity.class, intent).setup().get();
        // The back button finishes the activity with RESULT_CANCELED and no saved picture.
        activity.findViewById(R.id.cm_btn_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

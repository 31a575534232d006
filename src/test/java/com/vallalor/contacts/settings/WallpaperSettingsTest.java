package com.vallalor.contacts.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.vallalor.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    @Test
    public void contactPictureIsCroppedAndItsPlaceComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // as the contact card asks for it
        Intent intent = new Intent("contacts.settings.setWallpaper").putExtra("small", true)
                .putExtra("wallpaperSrc", Uri.fromFile(picture).toString()).putExtra("contact_id", 0L);
        assertEquals(WallpaperSettings.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(WallpaperSettings.class, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.cm_btn_button1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getStringExtra("wallpaperSrc");
        assertNotNull(saved);
        assertTrue(saved, new File(Uri.parse(saved).getPath()).length() > 0);
    }
}

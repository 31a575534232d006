/*
 * Exercises the runtime-permission helpers against Robolectric activities. A request is built from
 * newInstance(activity). Later bare newInstance() calls set the listener and deliver the result,
 * and the tests rely on these calls reaching that same pending request. Listener calls and action
 * runs go into one events list, so their order can be checked. The last test sends a result
 * through PermissionsFragment and its host activity.
 */
package com.vallalor.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MPermissionTest {

    /**
     * Ordered log of every callback; JUnit makes a new test instance per test, so each test starts
     * with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final MPermission.AskPermissionListener listener = new MPermission.AskPermissionListener() {
        @Override
        public void onPermissionGranted(int requestCode, String[] permissions, int[] grantResults) {
            events.add("granted " + requestCode);
        }

        @Override
        public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
            events.add("denied " + requestCode);
        }
    };

    /**
     * The action that must run only once the permissions are held.
     */
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            events.add("run");
        }
    };

    @Test
    public void missingPermissionIsAskedAndTheGrantRunsTheAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CAMERA is not held at the start, so request must ask instead of running the action.
        assertFalse(PermissionUtil.checkPermissions(activity, Manifest.permission.CAMERA));

        boolean granted = MPermission.newInstance(activity).addRequestCode(7)
                .permissions(Manifest.permission.CAMERA).request(action);
        // The listener is set after the request, through a separate newInstance() call, and must
        // still receive the result below.
        MPermission.newInstance().setOnAskPermissionListener(listener);

        // request returns false when it had to ask, and at that point neither the action nor the
        // listener has fired.
        assertFalse(granted);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertTrue(events.isEmpty());

        // A grant for request code 7 runs the action first and then tells the listener, which
        // gives the order run, granted 7.
        MPermission.newInstance().onRequestPermissionsResult(7, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[run, granted 7]", events.toString());
    }

    @Test
    public void refusalTellsTheListenerAndSkipsTheAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MPermission.newInstance(activity).addRequestCode(8)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request(action);
        MPermission.newInstance().setOnAskPermissionListener(listener);

        // One denied permission out of two is enough for a refusal: the listener hears denied 8
        // and the action never runs.
        MPermission.newInstance().onRequestPermissionsResult(8,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("[denied 8]", events.toString());
    }

    @Test
    public void grantedPermissionRunsAtOnce() {
        // READ_CONTACTS is granted up front, so obtainRead returns true, runs the action at once
        // and never asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(PermissionUtil.ContactsOperation.obtainRead(MPermission.newInstance(activity), action));
        assertEquals("[run]", events.toString());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionsFragmentRoutesTheResultBackToTheRequest() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionsFragment fragment = PermissionsFragment.getPermissionsFragment(activity, PermissionsFragment.TAG);
        // The looper is idled so the fragment is attached before it asks for anything.
        ShadowLooper.idleMainLooper();

        // Returns false because CAMERA is missing; the fragment's request goes out through the
        // host activity, whose shadow records it.
        assertFalse(fragment.executeIfPermissionGrantedOtherwiseAsk(Manifest.permission.CAMERA, action));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The host activity hands the result to the fragment that asked, as the system does.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[run]", events.toString());
    }
}

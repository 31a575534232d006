/*
 * Checks that CoverUtil.isLauncherFullVersionApp answers from the package manager. It is false
 * while nothing resolves the emergency centre service action and true once a service is registered
 * for that action.
 */
package com.vallalor.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.vallalor.common.ConstantsVallalor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoverUtilTest {

    @Test
    public void fullLauncherIsTheOneServingTheEmergencyCentre() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CoverUtil.isLauncherFullVersionApp(context));

        // A service ResolveInfo registered with the Robolectric package manager for
        // ACTION_EMERGENCY_CENTER_SERVICE, so a query for that action now finds one match.
        ResolveInfo centre = new ResolveInfo();
        centre.serviceInfo = new ServiceInfo();
        centre.serviceInfo.packageName = "com.vallalor.emporialauncherrebuild";
        centre.serviceInfo.name = "com.vallalor.emporialauncherrebuild.EmergencyCallService";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(ConstantsVallalor.ACTION_EMERGENCY_CENTER_SERVICE), centre);
        assertTrue(CoverUtil.isLauncherFullVersionApp(context));
    }
}

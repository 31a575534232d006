/*
 * Checks how NetworkUtils classifies the active network. A connected Wi-Fi network is WIFI and a
 * connected mobile one is OTHER. A network not yet connected, or no network at all, is NO.
 */
package com.vallalor.autoupdatelib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void tellsWifiOtherAndNoneApart() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // Each case replaces the shadow ConnectivityManager's active network, so getNetworkType
        // sees only the last one set.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertEquals(NetworkUtils.NetworkType.WIFI, NetworkUtils.getNetworkType(context));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        // Connected mobile data comes out as OTHER, not as a type of its own.
        assertEquals(NetworkUtils.NetworkType.OTHER, NetworkUtils.getNetworkType(context));

        // a Wi-Fi network that is still connecting counts as none
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTING));
        assertEquals(NetworkUtils.NetworkType.NO, NetworkUtils.getNetworkType(context));

        // With no active network, isConnect is false and the type falls back to NO.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnect(context));
        assertEquals(NetworkUtils.NetworkType.NO, NetworkUtils.getNetworkType(context));
    }
}

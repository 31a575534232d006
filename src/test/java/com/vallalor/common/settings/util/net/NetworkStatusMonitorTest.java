/*
 * Tests the network helpers. A NetworkStatusMonitor built on the application context must pass
 * each connectivity broadcast to its observers as a NetAction, and must stop once an observer is
 * deleted. NetworkStatsUtils must hand out a TrafficStatsHelper when usage access is absent. After
 * its traffic source is set to null, it must still return an object whose usage-access figures are
 * 0.
 */
package com.vallalor.common.settings.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusMonitorTest {

    @Test
    public void observersHearOfEachConnectivityChange() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final List<String> heard = new ArrayList<>();
        NetworkStatusObserver observer = new NetworkStatusObserver() {
            @Override
            public void notify(NetAction netAction) {
                // Logs each notice as available/wifi, so the order and content of all notices can
                // be compared as one string.
                heard.add(netAction.isAvailable() + "/" + netAction.isWifi());
            }
        };
        NetworkStatusMonitor monitor = new NetworkStatusMonitor(context);
        monitor.addObserver(observer);

        // Makes a connected Wi-Fi network active; the true argument marks it as available, so the
        // first notice is true/true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it must be idled before the observer
        // hears anything.
        ShadowLooper.idleMainLooper();
        // With no active network the monitor reports neither available nor Wi-Fi, which gives
        // false/false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("[true/true, false/false]", heard.toString());

        // After deletion a third broadcast must add nothing, so the log keeps only the two earlier
        // notices.
        monitor.deleteObserver(observer);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(2, heard.size());
    }

    @Test
    public void trafficComesFromTrafficStatsWithoutUsageAccess() {
        NetworkStatsUtils stats = new NetworkStatsUtils(RuntimeEnvironment.getApplication());
        // With no usage access in the test environment, the traffic source falls back to
        // TrafficStatsHelper.
        assertTrue(stats.getNetworkTraffic() instanceof TrafficStatsHelper);
        INetworkTraffic traffic = stats.getNetworkTraffic();
        // For this helper the monthly mobile total is the received mobile bytes plus the sent
        // mobile bytes, and every call must accept a null context.
        assertEquals(traffic.getAllRxBytesMobile(null) + traffic.getAllTxBytesMobile(null),
                traffic.getMonthTotalBytesMobile(null));

        // Without a stats manager the usage-access figures are 0, not an error.
        stats.setNetworkTraffic(null);
        // A real context is passed here, yet the figure is still 0 because no stats manager backs
        // the source.
        assertEquals(0, stats.getNetworkTraffic().getMonthTotalBytesMobile(RuntimeEnvironment.getApplication()));
        assertEquals(0, stats.getNetworkTraffic().getPackageRxBytesWifi());
    }
}

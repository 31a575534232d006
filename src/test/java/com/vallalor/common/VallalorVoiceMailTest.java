/*
 * Tests how VallalorVoiceMail reads and writes the voicemail number. setUp grants READ_PHONE_STATE
 * and gives the shadow TelephonyManager a SIM serial and a voicemail number, which the read test
 * expects back unchanged. The write test registers a fake phone settings service matching the
 * service action, so the bind reaches a Stub that records each number written.
 */
package com.vallalor.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.telephony.TelephonyManager;

import com.vallalor.services.IPhoneDataSettingsService;
import com.vallalor.services.PhoneDataSettingsServiceConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VallalorVoiceMailTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted so that reading phone state through TelephonyManager is
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimSerialNumber("89310001");
        shadowOf(tm).setVoiceMailNumber("+31612340000");
    }

    @Test
    public void readsTheVoicemailNumberOfTheSim() {
        assertEquals("+31612340000", new VallalorVoiceMail(app).getVoiceMailNumber());
    }

    @Test
    public void setsTheNumberThroughThePhoneDataServiceAndAnnouncesIt() {
        // The phone's settings service, as the device would offer it.
        final List<String> written = new ArrayList<String>();
        ComponentName service = new ComponentName("com.android.phone", "PhoneDataSettingsService");
        ServiceInfo info = shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(PhoneDataSettingsServiceConnection.ACTION_PHONE_DATA_SETTINGS_SERVICE));
        // Binding to this component hands the recording Stub to the service connection that
        // VallalorVoiceMail opens.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IPhoneDataSettingsService.Stub() {
            @Override
            public void setVoiceMailNumber(String number) {
                written.add(number);
            }
        });

        new VallalorVoiceMail(app).setVoiceMailNumber("+31687654321");
        // The bind and the service callback run through the main looper, so it is idled before
        // checking.
        ShadowLooper.idleMainLooper();

        assertEquals("[+31687654321]", written.toString());
        assertEquals("com.vallalor.changeVoiceMail",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        // One unbound connection shows that the service is released after the write; the write is
        // also announced with the changeVoiceMail broadcast.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}

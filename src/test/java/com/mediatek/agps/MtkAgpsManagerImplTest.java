/*
 * Checks that MtkAgpsManagerImpl hands each call to the binder service registered under "mtk-agps"
 * and passes back what that service answers. AgpsService stands in for the service. Its setters
 * keep their argument in a field and its getters read it back, so a getter through the manager
 * shows the value went both ways. The calls that carry no state append a line to calls, so the
 * order of that list can be asserted. The second test checks that setConfig holds back a config
 * whose target area list is too long or has a null entry.
 */
package com.mediatek.agps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcelable;

import com.mediatek.common.agps.IMtkAgpsManager;
import com.mediatek.common.agps.MtkAgpsCdmaProfile;
import com.mediatek.common.agps.MtkAgpsConfig;
import com.mediatek.common.agps.MtkAgpsProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MtkAgpsManagerImplTest {

    /** An "mtk-agps" service that keeps what it is given and notes each call. */
    static class AgpsService extends IMtkAgpsManager.Stub {
        /**
         * One entry per extraCommand, niUserResponse or session call, in call order: "command=v",
         * "ni <session> <response>" or the method name. The first test compares its toString with
         * the expected sequence.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Each flag mirrors the last value given to the matching setter. All start false, so
         * getStatus is false before enable is called.
         */
        boolean enabled, ni, up, cp, roaming;
        int mode;
        MtkAgpsConfig config;
        MtkAgpsProfile profile;
        MtkAgpsCdmaProfile cdmaProfile;
        String[] thirdParty;
        String lrMsisdn;

        public void enable() { enabled = true; }
        public void disable() { enabled = false; }
        public boolean getStatus() { return enabled; }
        public void setConfig(MtkAgpsConfig c) { config = c; }
        public MtkAgpsConfig getConfig() { return config; }
        public void setProfile(MtkAgpsProfile p) { profile = p; }
        public MtkAgpsProfile getProfile() { return profile; }
        public void setMode(int m) { mode = m; }
        public int getMode() { return mode; }
        public void setNiEnable(boolean e) { ni = e; }
        public void setUpEnable(boolean e) { up = e; }
        public void setCpEnable(boolean e) { cp = e; }
        public void setRoamingEnable(boolean e) { roaming = e; }
        public boolean getNiStatus() { return ni; }
        public boolean getUpStatus() { return up; }
        public boolean getCpStatus() { return cp; }
        public boolean getRoamingStatus() { return roaming; }
        /**
         * Reads only the int under "v", which Bundle gives as 0 when the key is missing. The
         * return value 7 is a fixed value the test expects to get back from the manager's
         * extraCommand.
         */
        public int extraCommand(String command, Bundle extra) {
            calls.add(command + "=" + extra.getInt("v"));
            return 7;
        }
        public void niUserResponse(int sessionId, int response) {
            calls.add("ni " + sessionId + " " + response);
        }
        public void startSILR() { calls.add("startSILR"); }
        public void startSIPeiodic() { calls.add("startSIPeiodic"); }
        public void startSIAreaEvent() { calls.add("startSIAreaEvent"); }
        public void stopTriggeredSession() { calls.add("stopTriggeredSession"); }
        public void setSI3PartyMsisdn(String[] list) { thirdParty = list; }
        public void setSILRMsisdn(String msisdn) { lrMsisdn = msisdn; }
        public String[] getSI3PartyMsisdn() { return thirdParty; }
        public String getSILRMsisdn() { return lrMsisdn; }
        public void setCdmaProfile(MtkAgpsCdmaProfile p) { cdmaProfile = p; }
        public MtkAgpsCdmaProfile getCdmaProfile() { return cdmaProfile; }
    }

    @Test
    public void forwardsEveryCallToTheMtkAgpsService() {
        AgpsService service = new AgpsService();
        // The stub is registered before the manager is built, so whenever the manager looks up
        // "mtk-agps" it reaches this stub.
        ShadowServiceManager.addBinderService("mtk-agps", IMtkAgpsManager.class, service);
        MtkAgpsManagerImpl agps = new MtkAgpsManagerImpl(RuntimeEnvironment.getApplication());

        agps.enable();
        assertTrue(agps.getStatus());
        agps.disable();
        assertEquals(false, agps.getStatus());
        MtkAgpsConfig config = new MtkAgpsConfig();
        agps.setConfig(config);
        // assertSame requires the very object that was set to come back through the manager, not
        // an equal copy.
        assertSame(config, agps.getConfig());
        MtkAgpsProfile profile = new MtkAgpsProfile();
        agps.setProfile(profile);
        assertSame(profile, agps.getProfile());
        agps.setMode(MtkAgpsManagerImpl.AGPS_MODE_STANDALONE);
        assertEquals(MtkAgpsManagerImpl.AGPS_MODE_STANDALONE, agps.getMode());
        agps.setNiEnable(true);
        agps.setUpEnable(true);
        agps.setCpEnable(false);
        agps.setRoamingEnable(true);
        assertArrayEquals(new boolean[] {true, true, false, true}, new boolean[] {
                agps.getNiStatus(), agps.getUpStatus(), agps.getCpStatus(),
                agps.getRoamingStatus()});
        agps.setSI3PartyMsisdn(new String[] {"0123"});
        agps.setSILRMsisdn("0456");
        assertArrayEquals(new String[] {"0123"}, agps.getSI3PartyMsisdn());
        assertEquals("0456", agps.getSILRMsisdn());
        MtkAgpsCdmaProfile cdma = new MtkAgpsCdmaProfile();
        agps.setCdmaProfile(cdma);
        assertSame(cdma, agps.getCdmaProfile());
        Bundle extra = new Bundle();
        extra.putInt("v", 3);
        assertEquals(7, agps.extraCommand("reset", extra));
        // The expected entry "ni 5 2" below only matches if AGPS_NI_RESPONSE_DENY equals 2.
        agps.niUserResponse(5, MtkAgpsManagerImpl.AGPS_NI_RESPONSE_DENY);
        agps.startSILR();
        agps.startSIPeiodic();
        agps.startSIAreaEvent();
        agps.stopTriggeredSession();
        // The order in this string matches the order of the calls above: extraCommand, then
        // niUserResponse, then the four session calls.
        assertEquals("[reset=3, ni 5 2, startSILR, startSIPeiodic, startSIAreaEvent,"
                + " stopTriggeredSession]", service.calls.toString());
    }

    @Test
    public void configWithMoreThanTenOrMissingTargetAreasIsNotSent() {
        AgpsService service = new AgpsService();
        ShadowServiceManager.addBinderService("mtk-agps", IMtkAgpsManager.class, service);
        MtkAgpsManagerImpl agps = new MtkAgpsManagerImpl(RuntimeEnvironment.getApplication());
        MtkAgpsConfig config = new MtkAgpsConfig();

        // Eleven non-null areas, one more than ten, so this config must not reach the service.
        config.targetAreaList = new Parcelable[11];
        for (int i = 0; i < 11; i++) {
            config.targetAreaList[i] = new Bundle();
        }
        agps.setConfig(config);
        // The same config object now has two entries, the second null. It too must be held back,
        // so after both calls the service still has no config.
        config.targetAreaList = new Parcelable[] {new Bundle(), null};
        agps.setConfig(config);
        assertNull(service.config);

        // A single non-null area is accepted, and the service receives the same object that was
        // passed in.
        config.targetAreaList = new Parcelable[] {new Bundle()};
        agps.setConfig(config);
        assertSame(config, service.config);
    }
}

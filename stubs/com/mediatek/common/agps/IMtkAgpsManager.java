// Stand-in for MediaTek's framework binder interface com.mediatek.common.agps.IMtkAgpsManager,
// the "mtk-agps" system service that only MediaTek firmware has. Written as an AIDL interface is,
// for a service in the caller's own process: asInterface() hands back the implementation attached
// to the binder (on MediaTek firmware the framework's own class, with its proxy, is used instead).
package com.mediatek.common.agps;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMtkAgpsManager extends IInterface {

    void enable() throws RemoteException;

    void disable() throws RemoteException;

    boolean getStatus() throws RemoteException;

    void setConfig(MtkAgpsConfig config) throws RemoteException;

    MtkAgpsConfig getConfig() throws RemoteException;

    void setProfile(MtkAgpsProfile profile) throws RemoteException;

    MtkAgpsProfile getProfile() throws RemoteException;

    void setMode(int mode) throws RemoteException;

    int getMode() throws RemoteException;

    void setNiEnable(boolean enable) throws RemoteException;

    void setUpEnable(boolean enable) throws RemoteException;

    void setCpEnable(boolean enable) throws RemoteException;

    void setRoamingEnable(boolean enable) throws RemoteException;

    boolean getNiStatus() throws RemoteException;

    boolean getUpStatus() throws RemoteException;

    boolean getCpStatus() throws RemoteException;

    boolean getRoamingStatus() throws RemoteException;

    int extraCommand(String command, Bundle extra) throws RemoteException;

    void niUserResponse(int sessionId, int response) throws RemoteException;

    void startSILR() throws RemoteException;

    void startSIPeiodic() throws RemoteException;

    void startSIAreaEvent() throws RemoteException;

    void stopTriggeredSession() throws RemoteException;

    void setSI3PartyMsisdn(String[] msisdnList) throws RemoteException;

    void setSILRMsisdn(String msisdn) throws RemoteException;

    String[] getSI3PartyMsisdn() throws RemoteException;

    String getSILRMsisdn() throws RemoteException;

    void setCdmaProfile(MtkAgpsCdmaProfile profile) throws RemoteException;

    MtkAgpsCdmaProfile getCdmaProfile() throws RemoteException;

    abstract class Stub extends Binder implements IMtkAgpsManager {
        private static final String DESCRIPTOR = "com.mediatek.common.agps.IMtkAgpsManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null for a null binder or one of another kind. */
        public static IMtkAgpsManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IMtkAgpsManager ? (IMtkAgpsManager) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Forwards AGPS control calls from a client to the system service registered under the name
 * "mtk-agps", through a Binder proxy that the constructor looks up once. Every public method logs
 * its name, makes one remote call on that proxy and catches RemoteException, which is logged
 * rather than rethrown. When that happens, getters fall back to fixed defaults: false for status
 * queries, 0 for getMode and extraCommand, and null for configs, profiles and MSISDN values. Only
 * setConfig checks its argument locally before forwarding. The public int and String constants
 * give names to the codes for modes, NI responses, notifications, areas, positioning methods, SET
 * IDs and EPO events.
 */
package com.mediatek.agps;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.mediatek.common.agps.IMtkAgpsManager;
import com.mediatek.common.agps.MtkAgpsCdmaProfile;
import com.mediatek.common.agps.MtkAgpsConfig;
import com.mediatek.common.agps.MtkAgpsManager;
import com.mediatek.common.agps.MtkAgpsProfile;
import com.mediatek.xlog.Xlog;

public class MtkAgpsManagerImpl  implements MtkAgpsManager {
    private static final String TAG = "MtkAgps";
    
    private Context mContext;
    
    /** Agps mode - MS Assisted */
    public static final int AGPS_MODE_MA = 0x0;
    /** Agps mode - MS Based */
    public static final int AGPS_MODE_MB = 0x1;
    /** Agps mode - Standalone */
    public static final int AGPS_MODE_STANDALONE = 0x2;

    /** network initiated response - UE accept this NI request.  */    
    public static final int AGPS_NI_RESPONSE_ACCEPT = 0x1;    
    /** network initiated response - UE deny this NI request.*/
    public static final int AGPS_NI_RESPONSE_DENY = 0x2;        
    /** network initiated response - UE no response this NI request. */
    public static final int AGPS_NI_RESPONSE_NO_RESP = 0x0;  
    
    /**
     * Notify kinds are numbered 0 to 4 without gaps, so AGPS_NOTIFY_CNT, which is 5, is both their
     * count and one past the largest value.
     */
    public static final int AGPS_NOTIFY_NONE = 0;
    public static final int AGPS_NOTIFY_ONLY = 1;
    public static final int AGPS_NOTIFY_ALLOW_NO_ANSWER = 2;
    public static final int AGPS_NOTIFY_DENY_NO_ANSWER = 3;
    public static final int AGPS_NOTIFY_PRIVACY = 4;
    public static final int AGPS_NOTIFY_CNT = 5;
    
    /** area-created type:  circular */
    public static final int TARGET_AREA_TYPE_CIRCULAR = 0x0;
    /** area-created type:  elliptical */
    public static final int TARGET_AREA_TYPE_ELLIPTICAL = 0x1;
    /** area-created type:  polygon */
    public static final int TARGET_AREA_TYPE_POLYGON = 0x2;
    
    /** area event type: entering */  
    public static final int AREA_EVENT_TYPE_ENTERING = 0x0;
    /** area event type: inside */   
    public static final int AREA_EVENT_TYPE_INSIDE = 0x1;
    /** area event type: outside */
    public static final int AREA_EVENT_TYPE_OUTSIDE = 0x2;
    /** area event type: leaving */   
    public static final int AREA_EVENT_TYPE_LEAVING = 0x3;   
        
    /** Northern latitude */
    public static final int LAT_SIGN_NORTH = 0x0;    
    /** Southern latitude */    
    public static final int LAT_SIGN_SOUTH = 0x1;

    /** Positioning method - SUPL_SET_ASSIST */
    public static final int POS_METHOD_SET_ASSIST = 0x0;
    /** Positioning method -  SUPL_SET_BASE */    
    public static final int POS_METHOD_SET_BASE = 0x1;
    /** Positioning method -  SUPL_SET_ASSIST preferred*/    
    public static final int POS_METHOD_SET_ASSIST_PREF = 0x2;
    /** Positioning method -  SUPL_SET_BASE preferred */    
    public static final int POS_METHOD_SET_BASE_PREF = 0x3;
    /** Positioning method -  AGPS_AUTO */    
    public static final int POS_METHOD_AUTO = 0x4;
    /** Positioning method -  ECID */    
    public static final int POS_METHOD_ECID = 0x5;
    /** Positioning method -  NoPosition */    
    public static final int POS_METHOD_NO_POSITION = 0x6;
    /** Positioning method -  HISTORICAL */    
    public static final int POS_METHOD_HISTORICAL = 0x7;
    /** Positioning method -  SessionInfo */    
    public static final int POS_METHOD_SESSION_INFO = 0x8;
    
    /** SET ID - MSISDN */
    public static final int SET_ID_MSISDN = 0x0;
    /** SET ID - IPV4 */    
    public static final int SET_ID_IPV4 = 0x1;

    /** SI mode - MS Assisted */
    public static final int SI_MODE_MA = 0x0;
    /** SI mode - MS Based */
    public static final int SI_MODE_MB = 0x1;
    /** SI mode - Standalone */
    public static final int SI_MODE_STANDALONE = 0x2;    
         
        
    /** The number of different SET ID (MSISDN, IPV4) */
    public static final int SET_ID_CNT = 0x2;


    public static final String EPO_EVENT = "com.mediatek.agps.EPO_EVENT";
    public static final String AGPS_OMACP_PROFILE_UPDATE = "com.mediatek.agps.OMACP_UPDATED";
    public static final String AGPS_PROFILE_UPDATE = "com.mediatek.agps.PROFILE_UPDATED";
    public static final String AGPS_STATUS_UPDATE = "com.mediatek.agps.STATUS_UPDATED";
    public static final String AGPS_DISABLE_UPDATE = "com.mediatek.agps.DISABLE_UPDATED";
    public static final String AGPS_MESSAGE = "com.mediatek.agps.AGPS_MESSAGE";
    public static final String AGPS_DIALOG_MESSAGE = "com.mediatek.agps.AGPS_DIALOG_MESSAGE";

    
    /** EPO event - Server connect begin */
    public static final int EPO_EVENT_SERVER_CONNECT_BEGIN = 22;
    /** EPO event - Server connected */
    public static final int EPO_EVENT_SERVER_CONNECTED = 23;
    /** EPO event - Server data received */
    public static final int EPO_EVENT_SERVER_DATA_RECEIVED = 24;
    /** Server Disconnected */    
    public static final int EPO_EVENT_SERVER_DISCONNECTED = 25;
    /** Server Data Valid */    
    public static final int EPO_EVENT_SERVER_DATA_VALID = 26;
    
    
    /**
     * Binder proxy for the "mtk-agps" service. It is assigned once in the constructor and then
     * used by every forwarding method below, so all calls share this one connection.
     */
    private IMtkAgpsManager sService = null;
    
    /**
     * Construction never fails on a missing service: the problem is only logged, and the instance
     * is still returned to the caller.
     */
    public MtkAgpsManagerImpl(Context context) {
        mContext = context;
        
        
        // The lookup is by service name. If no service is registered, getService yields null,
        // asInterface then returns null, and the check below logs an error.
        IBinder gpsService = ServiceManager.getService("mtk-agps");
        sService = IMtkAgpsManager.Stub.asInterface(gpsService);
        if(sService == null) {
            loge("ERR: getService() sService is still null..");
        }
    }
    
    /**
     * The caller gets no signal of failure: a RemoteException is logged and swallowed, so the call
     * returns normally even if the service never acted.
     */
    public void enable() {
        log("enable");
        try {
            sService.enable();
        } catch(RemoteException e) {
            loge("ERR: RemoteException in enable:" +e);
        }
    }

    public void disable() {
        log("disable");
        try {
            sService.disable();
        } catch(RemoteException e) {
            loge("ERR: RemoteException in disable:" +e);
        }
    }

    /**
     * Returns false both when the service reports AGPS as off and when the remote call fails, so
     * the two cases look the same to callers.
     */
    public boolean getStatus() {
        log("getStatus");
        boolean ret = false;
        try {
            ret = sService.getStatus();
        } catch(RemoteException e) {
            loge("ERR: RemoteException in getStatus:" +e);
        }
        return ret;
    }

    /**
     * A null config skips validation and is forwarded as is. A config whose targetAreaList is null
     * is also forwarded without checks.
     */
    public void setConfig(MtkAgpsConfig config) {
        log("setConfig");
        if (config != null && config.targetAreaList != null) {
            // More than 10 areas aborts the call. For example, length 11 logs an error and returns
            // before any remote call, while exactly 10 passes.
            if (config.targetAreaList.length > 10) {
                loge("setConfig the length of targetAreaList is over 10, length=" + config.targetAreaList.length);            
                return;
            }
            // Each entry is checked in order. The first null, say index 3 of a 5-entry list, logs
            // that index and returns, so the service never receives a list with null areas.
            for (int i = 0 ; i < config.targetAreaList.length ; i++) {
                if (config.targetAreaList[i] == null) {
                    loge("setConfig targetAreaList index=" +i + " is null");            
                    return;
                }
            }
        }
        
        try {
            sService.setConfig(config);
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in setConfig:" +e);
        }
    }

    /**
     * Returns null on RemoteException, so callers need a null check before reading fields of the
     * result.
     */
    public MtkAgpsConfig getConfig() {
        log("getConfig");
        MtkAgpsConfig ret = null;
        try {
            ret = sService.getConfig();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in getConfig:" +e);
        }
        return ret;
    }

    /**
     * No local checks are made: the profile, including null, is forwarded exactly as given.
     */
    public void setProfile(MtkAgpsProfile profile) {
        log("setProfile");
        try {
            sService.setProfile(profile);
        } catch(RemoteException e) {
            loge("ERR: RemoteException in setProfile:" +e);
        }
    }

    public MtkAgpsProfile getProfile() {
        log("getProfile");
        MtkAgpsProfile ret = null;
        try {
            ret = sService.getProfile();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in getProfile:" +e);
        }
        return ret;
    }

    /**
     * The mode is passed through unchecked, so a value outside AGPS_MODE_MA to
     * AGPS_MODE_STANDALONE, such as 5, reaches the service as given.
     */
    public void setMode(int mode) {
        log("setMode mode=" + mode);
        try {
            sService.setMode(mode);
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in setMode:" +e);
        }
    }

    /**
     * The failure default of 0 equals AGPS_MODE_MA, so a failed call cannot be told apart from the
     * service reporting MS Assisted mode.
     */
    public int getMode() {
        log("getMode");
        int ret = 0;
        try {
            ret = sService.getMode();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in getMode:" +e);
        }
        return ret;
    }
    
    /**
     * The NI, UP, CP and roaming setters each forward only the flag and keep no local copy. Their
     * matching getters below therefore always ask the service again.
     */
    public void setNiEnable(boolean enable) {
        log("setNiEnable enable=" + enable);
        try {
            sService.setNiEnable(enable);
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in setNiEnable:" +e);
        }
    }
    
    public void setUpEnable(boolean enable) {
        log("setUpEnable enable=" + enable);
        try {
            sService.setUpEnable(enable);
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in setUpEnable:" +e);
        }
    }
      
    public void setCpEnable(boolean enable) {
        log("setCpEnable enable=" + enable);
        try {
            sService.setCpEnable(enable);
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in setCpEnable:" +e);
        }
    }
      
    public void setRoamingEnable(boolean enable) {
        log("setRoamingEnable enable=" + enable);
        try {
            sService.setRoamingEnable(enable);
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in setRoamingEnable:" +e);
        }
    }   
     
    /**
     * As with getStatus, false covers both the feature being off and the remote call failing.
     */
    public boolean getNiStatus() {
        log("getNiStatus");
        boolean ret = false;
        try {
            ret = sService.getNiStatus();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in getNiStatus:" +e);
        }
        return ret;
    } 
      
    public boolean getUpStatus() {
        log("getUpStatus");
        boolean ret = false;
        try {
            ret = sService.getUpStatus();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in getUpStatus:" +e);
        }
        return ret;
    }     
      
    public boolean getCpStatus() {
        log("getCpStatus");
        boolean ret = false;
        try {
            ret = sService.getCpStatus();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in getCpStatus:" +e);
        }
        return ret;
    }    
      
    public boolean getRoamingStatus() {
        log("getRoamingStatus");
        boolean ret = false;
        try {
            ret = sService.getRoamingStatus();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in getRoamingStatus:" +e);
        }
        return ret;
    }    
    
    
    /**
     * The command and bundle are forwarded unchanged. The failure default of 0 is the same value
     * the service could return as a real result.
     */
    public int extraCommand(String command, Bundle extra) {
        log("extraCommand command=" + command + " extra=" + extra);
        int ret = 0;
        try {
            ret = sService.extraCommand(command, extra);
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in extraCommand:" +e);
        }
        return ret;
    }
    
    /**
     * Both values are forwarded unchecked; nothing here compares response against the
     * AGPS_NI_RESPONSE codes.
     */
    public void niUserResponse(int sessionId, int response) {
        log("niUserResponse sssionId=" + sessionId + " response=" + response);
        try {
            sService.niUserResponse(sessionId, response);
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in niUserResponse:" +e);
        }
    }
    
    /**
     * Sends a bare request with no arguments. If the remote call fails, this is only logged and
     * the caller cannot tell that no session started.
     */
    public void startSILR() {
        log("startSILR");
        try {
            sService.startSILR();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in startSILR:" +e);
        }
    }

    public void startSIPeiodic() {
        log("startSIPeiodic");
        try {
            sService.startSIPeiodic();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in startSIPeiodic:" +e);
        }
    }
   
    public void startSIAreaEvent() {
        log("startSIAreaEvent");
        try {
            sService.startSIAreaEvent();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in startSIAreaEvent:" +e);
        }
    }
   
    /**
     * Takes no session identifier, so whichever triggered session the service holds is the one it
     * is asked to stop.
     */
    public void stopTriggeredSession() {
        log("stopTriggeredSession");
        try {
            sService.stopTriggeredSession();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in stopTriggeredSession:" +e);
        }
    }
   
    /**
     * The array is sent as given, including null. Concatenating it into the log message prints the
     * array reference, not its entries.
     */
    public void setSI3PartyMsisdn(String[] msisdnList) {
        log("setSI3PartyMsisdn msisdnList=" + msisdnList);
        try {
            sService.setSI3PartyMsisdn(msisdnList);
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in setSI3PartyMsisdn:" +e);
        }
    }

    public void setSILRMsisdn(String msisdn) {
        log("setSILRMsisdn msisdn=" + msisdn);
        try {
            sService.setSILRMsisdn(msisdn);
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in setSILRMsisdn:" +e);
        }
    }

    /**
     * Returns null on RemoteException, which is also what a caller would see if no list were set.
     */
    public String[] getSI3PartyMsisdn() {
        log("getSI3PartyMsisdn");
        String[] ret = null;
        try {
            ret = sService.getSI3PartyMsisdn();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in setSI3PartyMsisdn:" +e);
        }
        return ret;
    }

    public String getSILRMsisdn() {
        log("getSILRMsisdn");
        String ret = null;
        try {
            ret = sService.getSILRMsisdn();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in setSI3PartyMsisdn:" +e);
        }
        return ret;
    }

    
    /**
     * The CDMA profile travels through its own remote call, separate from setProfile and
     * getProfile.
     */
    public void setCdmaProfile(MtkAgpsCdmaProfile p) {
        log("setCdmaProfile");
        try {
            sService.setCdmaProfile(p);
        } catch(RemoteException e) {
            loge("ERR: RemoteException in setProfile:" +e);
        }
    }
    
    public MtkAgpsCdmaProfile getCdmaProfile() {
        log("getCdmaProfile");
        MtkAgpsCdmaProfile ret = null;
        try {
            ret = sService.getCdmaProfile();
        } catch(RemoteException e) {   
            loge("ERR: RemoteException in getProfile:" +e);
        }
        return ret;
    }    
    
    /**
     * Debug messages go to the MtkAgps tag with a "[MtkAgpsManager]" prefix and a trailing space.
     */
    private void log(String info) {
        Xlog.d(TAG, "[MtkAgpsManager] " + info + " ");
    }
    
    /**
     * Error messages use the same tag at error level with a different prefix, so filtering by tag
     * shows both levels together.
     */
    private void loge(String info) {
        Xlog.e(TAG, "[MtkAgpsManagerService][agps] ERR: " + info + " ");
    }
}

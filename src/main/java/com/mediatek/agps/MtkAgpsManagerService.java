/*
 * Bridges the Android framework and a local-socket daemon named agpsd for assisted GPS. Binder
 * calls, broadcasts, telephony callbacks and SMS or WAP push messages become little-endian frames,
 * each a five-int header plus optional payload, all written under the mIO lock. The MtkAgpsIO
 * reader thread decodes agpsd's frames. It passes UI, settings and GPS work to mAgpsHandler, and
 * data-connection requests to ApnHandler on its own thread. mConfig, mProfile, mCdmaProfile, the
 * IP and MSISDN fields and the per-SIM listener flags are the shared state, and
 * updateAllCurrnetConfig2Agpsd replays them after every reconnect. All setup happens in the
 * constructor, and only when both A-GPS and GPS support are flagged.
 */
package com.mediatek.agps;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Gravity;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.mediatek.common.agps.IMtkAgpsManager;
import com.mediatek.common.agps.MtkAgpsCdmaProfile;
import com.mediatek.common.agps.MtkAgpsConfig;
import com.mediatek.common.agps.MtkAgpsProfile;
import com.mediatek.common.agps.MtkAgpsProfileManager;
import com.mediatek.common.agps.MtkAgpsTargetArea;
import com.mediatek.telephony.TelephonyManagerEx;
import com.mediatek.xlog.Xlog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import libcore.io.Libcore;
import libcore.io.OsConstants;
import libcore.io.StructAddrinfo;

/**
 * Public methods here are binder entry points, but most of them rely on fields that the
 * constructor fills only when A-GPS and GPS support are both true.
 */
public class MtkAgpsManagerService extends IMtkAgpsManager.Stub {
	// =========================================================
	// APIs Declaration
	// =========================================================

	/**
	 * Trigger SUPL INIT Session
	 */
	public void startSILR() {
		log("startSILR");
		// Each SUPL2 trigger is a header-only frame whose field1 picks the session type. This one
		// sends [20, 0, -1, -1, -1]. startSIPeiodic, startSIAreaEvent and stopTriggeredSession
		// differ only in that field: 1, 2 and 3.
		writeData2Agpsd(AGPS_CMD_START_SUPL2_SESSION, AGPS_SUPL2_START_SILR);
	}

	/**
	 * Trigger Periodic SUPL INIT Session
	 */
	public void startSIPeiodic() {
		log("startSIPeiodic");
		writeData2Agpsd(AGPS_CMD_START_SUPL2_SESSION, AGPS_SUPL2_START_PERIODIC);
	}

	/**
	 * Trigger Area Event SUPL INIT Session
	 */
	public void startSIAreaEvent() {
		log("startSIAreaEvent");
		writeData2Agpsd(AGPS_CMD_START_SUPL2_SESSION, AGPS_SUPL2_START_AREA_EVENT);
	}

	/**
	 * Stop triggered SI Session
	 */
	public void stopTriggeredSession() {
		log("stopTriggeredSession");
		writeData2Agpsd(AGPS_CMD_START_SUPL2_SESSION, AGPS_SUPL2_STOP_SESSION);
	}

	/**
	 * Set 3 Party MSISDN for SUPL INIT
	 *
	 * @param msisdnList
	 *            MSISDN list for SUPL INIT Session. The max length of the list
	 *            is 10. The max number of each MSISDN string is 31.
	 */
	public void setSI3PartyMsisdn(String[] msisdnList) {
		log("setSI3PartyMsisdn");
		// Validation is all-or-nothing. A null list, more than 10 entries, or any null or
		// over-31-character entry rejects the whole call, keeps the previous list and sends
		// nothing.
		if (msisdnList == null) {
			loge("setSI3PartyMsisdn msisdnList is null");
			return;
		}

		if (msisdnList.length > 10) {
			loge("setSI3PartyMsisdn the length of msisdnList is over 10");
			return;
		}

		for (int i = 0; i < msisdnList.length; i++) {
			String msisdn = msisdnList[i];
			if (msisdn == null) {
				loge("setSI3PartyMsisdn index=" + i + " is null");
				return;
			}

			// The limit counts chars with String.length, while the frame carries
			// getBytes().length, so multi-byte characters give a larger byte count than 31.
			if (msisdn.length() > 31) {
				loge("setSI3PartyMsisdn index=" + i + " length is over 31, len=" + msisdn.length());
				return;
			}
		}
		// The accepted list is stored so that updateAllCurrnetConfig2Agpsd can resend it after a
		// reconnect.
		mSI3PartyMsisdn = msisdnList;
		writeData2Agpsd(AGPS_CMD_SET_3PARTY_MSISDN, mSI3PartyMsisdn);
	}

	/**
	 * Set MSISDN for SI Location Request
	 *
	 * @param msisdn
	 *            Max Length is 31.
	 */
	public void setSILRMsisdn(String msisdn) {
		log("startSILR msisdn=" + msisdn);

		if (msisdn == null) {
			loge("startSILR msisdn is null");
			return;
		}

		if (msisdn.length() > 31) {
			loge("startSILR length of misidn is over 31, len=" + msisdn.length());
			return;
		}
		mSILRMsisdn = msisdn;
		// Frame: [22, byte length, -1, -1, -1] followed by the raw bytes; for "12345" field1 is 5
		// and five payload bytes follow.
		writeData2Agpsd(AGPS_CMD_SET_SILR_MSISDN, mSILRMsisdn.getBytes().length, AGPS_STUFFING, AGPS_STUFFING,
					AGPS_STUFFING, mSILRMsisdn);
	}

	/**
	 * To get SI3PartyMsisdnList with specific length.
	 */
	public String[] getSI3PartyMsisdn() {
		return mSI3PartyMsisdn;
	}

	/**
	 * To get SILRMsisdn.
	 */
	public String getSILRMsisdn() {
		return mSILRMsisdn;
	}

	/**
	 * Set CDMA Profile from outside
	 *
	 * @param profile
	 *            setting provided from outside
	 */
	public void setCdmaProfile(MtkAgpsCdmaProfile profile) {
		// enforceCallingOrSelfPermission throws SecurityException when neither the caller nor this
		// process holds WRITE_SECURE_SETTINGS, so such callers never reach the checks below.
		mContext.enforceCallingOrSelfPermission(android.Manifest.permission.WRITE_SECURE_SETTINGS, "setCdmaProfile");
		if (profile == null) {
			loge("[setCdmaProfile] profile is null" + getCallingProcessInfo());

			return;
		}

		// Every string must be non-null, because writeCdmaProfile2Agpsd calls getBytes on all five
		// while building the frame.
		if (profile.mName == null) {
			loge("[setCdmaProfile] mName is null");
			return;
		}

		if (profile.mMcpAddr == null) {
			loge("[setCdmaProfile] mMcpAddr is null");
			return;
		}

		if (profile.mPdeIp4Addr == null) {
			loge("[setCdmaProfile] mPdeIp4Addr is null");
			return;
		}

		if (profile.mPdeIp6Addr == null) {
			loge("[setCdmaProfile] mPdeIp6Addr is null");
			return;
		}

		if (profile.mPdeUrlAddr == null) {
			loge("[setCdmaProfile] mPdeUrlAddr is null");
			return;
		}
		if (GPS_DEBUG) {
			log("[setCdmaProfile] " + profile + getCallingProcessInfo());
		}

		// Stored before sending, so enable() and the reconnect replay reuse it even when the
		// socket is down and this write is skipped.
		mCdmaProfile = profile;
		writeCdmaProfile2Agpsd(mCdmaProfile); // send to agpsd
	}

	/**
	 * Get Cdma profile setting
	 *
	 * @return the current setting of agps Cdma profile
	 */
	public MtkAgpsCdmaProfile getCdmaProfile() {
		return mCdmaProfile;
	}

	/**
	 * Turns A-GPS on in agpsd and then refreshes what the daemon needs for a session. The ENABLE
	 * frame reuses the profile layout: field1 tls, field2 port, field3 and field4 the byte lengths
	 * of name and addr. Both strings then follow back to back with no separator, so those two
	 * lengths are what delimit them. mStatus is set before the per-SIM pushes and the
	 * STATUS_UPDATED broadcast, so both see the new state.
	 */
	public void enable() {
		if (GPS_DEBUG) {
			log("[enable] " + mProfile + getCallingProcessInfo());
		}
		writeData2Agpsd(AGPS_CMD_ENABLE, mProfile.tls, mProfile.port, mProfile.name.getBytes().length,
				 mProfile.addr.getBytes().length,  mProfile.name, mProfile.addr);
		mStatus = true;
		writeCdmaProfile2Agpsd(mCdmaProfile);
		// Pushes the IMSI and the current cell for every SIM, so agpsd has them without waiting
		// for the next telephony callback.
		for (int i = 0; i < mAgpsPhoneListener.length; i++) {
			mAgpsPhoneListener[i].updateIMSI2AgpsdEx();
			mAgpsPhoneListener[i].updateCellInfo2AgpsdEx();
		}

		sendStatusUpdate();
	}

	/**
	 * Only the DISABLE command is sent. Profile, config and SIM state stay in memory and are
	 * resent by the next enable().
	 */
	public void disable() {
		if (GPS_DEBUG) {
			log("[disable]" + getCallingProcessInfo());
		}
		writeData2Agpsd(AGPS_CMD_DISABLE);
		mStatus = false;
		sendStatusUpdate();
	}

	public boolean getStatus() {
		return mStatus;
	}

	/**
	 * Validation is left to writeAgpsConfig2Agpsd. A config with null extAddress or mlcNum, or
	 * with suplVersion outside 1..2, is rejected and mConfig keeps its previous value.
	 */
	public void setConfig(MtkAgpsConfig config) {
		if (GPS_DEBUG) {
			log("[setConfig]" + getCallingProcessInfo());
		}
		writeAgpsConfig2Agpsd(config);
	}

	public MtkAgpsConfig getConfig() {
		return mConfig;
	}

	/**
	 * Set Agps Profile from outside
	 */
	public void setProfile(MtkAgpsProfile profile) {
		mContext.enforceCallingOrSelfPermission(android.Manifest.permission.WRITE_SECURE_SETTINGS, "setProfile");
		if (profile == null) {
			loge("[setProfile] profile is null" + getCallingProcessInfo());
			return;
		}

		// name and addr are turned into bytes for the frame below, so both must be present.
		if (profile.addr == null || profile.name == null) {
			loge("[setPorifle] something is null addr=" + profile.addr + " name=" + profile.name);
			return;
		}

		if (GPS_DEBUG) {
			log("[setProfile] " + profile + getCallingProcessInfo());
		}

		// mProfile is replaced before sending, so enable() and the reconnect replay use the new
		// server even if this write is skipped.
		mProfile = profile;
		writeData2Agpsd(AGPS_CMD_PROFILE, mProfile.tls, mProfile.port, mProfile.name.getBytes().length,
			mProfile.addr.getBytes().length, mProfile.name, mProfile.addr);

		// The PROFILE_UPDATED broadcast goes out only after boot has completed (see
		// agpsSendBroadcast).
		sendProfileUpdate(profile);
	}

	public MtkAgpsProfile getProfile() {
		return mProfile;
	}

	/**
	 * Like the other single-field setters below, this edits the live mConfig and then resends the
	 * whole config frame; there is no per-field command.
	 */
	public void setMode(int mode) {
		if (GPS_DEBUG) {
			log("[setMode] mode=" + mode + getCallingProcessInfo());
		}

		mConfig.siMode = mode;
		writeAgpsConfig2Agpsd(mConfig);
	}

	public int getMode() {
		return mConfig.siMode;
	}

	public void setNiEnable(boolean enable) {
		if (GPS_DEBUG) {
			log("[setNiEnable] enable=" + enable + getCallingProcessInfo());
		}

		mConfig.niEnable = enable ? 1 : 0;
		writeAgpsConfig2Agpsd(mConfig);
	}

	// agpsProtocol: 0 = UP, 1 = CP
	public void setUpEnable(boolean enable) {
		if (GPS_DEBUG) {
			log("[setUpEnable] enable=" + enable + getCallingProcessInfo());
		}
		// setUpEnable and setCpEnable write the same field in opposite senses: setCpEnable(false)
		// stores 0, exactly as setUpEnable(true) does.
		mConfig.agpsProtocol = enable ? 0 : 1;
		writeAgpsConfig2Agpsd(mConfig);
	}

	public void setCpEnable(boolean enable) {
		if (GPS_DEBUG) {
			log("[setCpEnable] enable=" + enable + getCallingProcessInfo());
		}

		mConfig.agpsProtocol = enable ? 1 : 0;
		writeAgpsConfig2Agpsd(mConfig);
	}

	public void setRoamingEnable(boolean enable) {
		if (GPS_DEBUG) {
			log("[setRoamingEnable] enable=" + enable + getCallingProcessInfo());
		}

		mConfig.roaming = enable ? 1 : 0;
		writeAgpsConfig2Agpsd(mConfig);
	}

	public boolean getNiStatus() {
		// getNiStatus and getRoamingStatus treat any nonzero value as on. getCpStatus likewise
		// reports CP for any agpsProtocol other than 0.
		return (mConfig.niEnable != 0);
	}

	public boolean getUpStatus() {
		return (mConfig.agpsProtocol == 0);
	}

	public boolean getCpStatus() {
		return (mConfig.agpsProtocol != 0);
	}

	public boolean getRoamingStatus() {
		return (mConfig.roaming != 0);
	}

	/*
	 * Send extra commands to Agps Service
	 */
	public int extraCommand(String command, Bundle extra) {
		if (GPS_DEBUG) {
			log("[extraCommand] command=" + command + getCallingProcessInfo());
		}

		// Returns -1 only for a null command, or for a command that needs extras and got none. Any
		// other string, including an unknown one, falls through and returns 0, and an unknown one
		// sends nothing.
		if (command == null) {
			loge("[extraCommand] command is null");
			return -1;
		} else if (command.equals("USING_XML")) {
			// Re-applies the on/off value the profile manager already holds; the XML file is not
			// read again here.
			log(" using_xml enable agps=" + mProfileManager.getAgpsStatus());
			if (mProfileManager.getAgpsStatus()) {
				enable();
			} else {
				disable();
			}
		} else if (command.equals("RESET_TO_DEFAULT")) {
			log("reset to default");
			// Re-initialises the existing profile, CDMA profile and config objects in place from
			// built-in values overlaid with the profile manager, which also clears both MSISDN
			// settings. All state is then replayed to agpsd and the profile is rebroadcast.
			initAgpsProfile(mProfile);
			initCdmaProfile(mCdmaProfile);
			initAgpsConfig(mConfig);
			if (mProfileManager.getAgpsStatus()) {
				mStatus = true; 
			} else {
				mStatus = false;
			}
			mConfig.niEnable = mProfileManager.getNiStatus() ? 1 : 0;
			mConfig.agpsProtocol = mProfileManager.getCpUpSelection() ? 1 : 0;
			mConfig.roaming = mProfileManager.getRoamingStatus() ? 1 : 0;
			updateAllCurrnetConfig2Agpsd();
			sendProfileUpdate(mProfile);
	
		} else if (command.equals("RESET_AGPSD")) {
			log("recv reset agpsd");
			writeData2Agpsd(AGPS_CMD_RESET_AGPSD);
		}
		/*
		 * MNL and GPS test commands
		 */
		else if (command.equals("MNL_TEST_ORIGINAL")) {
			writeData2Agpsd(AGPS_CMD_MNL_TEST_ORIGINAL);
		} else if (command.equals("MNL_TEST_SI")) {
			writeData2Agpsd(AGPS_CMD_MNL_TEST_SI);
		} else if (command.equals("MNL_TEST_NI")) {
			writeData2Agpsd(AGPS_CMD_MNL_TEST_NI);
		} else if (command.equals("MNL_TEST_OPEN")) {
			writeData2Agpsd(AGPS_CMD_MNL_TEST_OPEN);
		} else if (command.equals("MNL_TEST_CLOSE")) {
			writeData2Agpsd(AGPS_CMD_MNL_TEST_CLOSE);
		} else if (command.equals("MNL_TEST_START_485")) {
			writeData2Agpsd(AGPS_CMD_MNL_START_485);
		} else if (command.equals("MNL_TEST_STOP_485")) {
			writeData2Agpsd(AGPS_CMD_MNL_STOP_485);
		} else if (command.equals("MNL_TEST_START_486")) {
			writeData2Agpsd(AGPS_CMD_MNL_START_486);
		} else if (command.equals("MNL_TEST_STOP_486")) {
			writeData2Agpsd(AGPS_CMD_MNL_STOP_486);
		} else if (command.equals("OPEN_GPS")) {
			writeData2Agpsd(AGPS_CMD_TEST_OPEN_GPS);
		} else if (command.equals("CLOSE_GPS")) {
			writeData2Agpsd(AGPS_CMD_TEST_CLOSE_GPS);
		} else if (command.equals("RESET_GPS")) {
			writeData2Agpsd(AGPS_CMD_TEST_RESET_GPS);
		}
		/*
		 * Auto Test
		 */
		else if (command.equals("AUTO_TEST_OFF")) {
			writeData2Agpsd(AGPS_CMD_AUTO_TEST_OFF);
		} else if (command.equals("AUTO_TEST_RUN_EVDO")) {
			if (extra == null) {
				loge("cmd is AUTO_TEST_RUN_EVDO, but extra is null\n");
				return -1;
			} else {
				// Bundle.getInt returns 0 when the TC key is absent, so a bundle without it still
				// sends test case 0.
				int TC = extra.getInt("TC");
				writeData2Agpsd(AGPS_CMD_AUTO_TEST_RUN_EVDO, TC);
			}
		} else if (command.equals("AUTO_TEST_ON_V2_GEMINI")) {
			writeData2Agpsd(AGPS_CMD_AUTO_TEST_ON_V2_GEMINI);
		} else if (command.equals("AUTO_TEST_ON_V2_DT")) {
			writeData2Agpsd(AGPS_CMD_AUTO_TEST_ON_V2_DT);
		} else if (command.equals("AUTO_TEST_RUN_V2")) {
			if (extra == null) {
				loge("cmd is AUTO_TEST_RUN_V2, but extra is null\n");
				return -1;
			} else {
				int TC = extra.getInt("TC");
				writeData2Agpsd(AGPS_CMD_AUTO_TEST_RUN_V2, TC);
			}
		}
		/*
		 * UDP TRIGGER
		 */
		else if (command.equals("TRIG_SUPL_INIT_UDP")) {
			writeData2Agpsd(AGPS_CMD_TRIG_SUPL_INIT_UDP);
		}
		/*
		 * Enable GPS RAW data
		 */
		else if (command.equals("ENABLE_RAW_DATA")) {
			if (extra == null) {
				loge("cmd is ENABLE_RAW_DATA, but extra is null\n");
				return -1;
			}
			// A missing ENABLE key defaults to 0 and is still sent.
			int enable = extra.getInt("ENABLE", 0);
			writeData2Agpsd(AGPS_CMD_ENABLE_RAW_DATA, enable);
		}
		/*
		 * Trigger ESUPL INIT
		 */
		else if (command.equals("TRIG_E_SUPL_INIT_ESLP_UDP")) {
			writeData2Agpsd(AGPS_CMD_TRIG_E_SUPLINIT_ESLP);
		} else if (command.equals("TRIG_E_SUPL_INIT_UDP")) {
			writeData2Agpsd(AGPS_CMD_TRIG_E_SUPLINIT);
		}
		/*
		 * General operation
		 */
		else if (command.equals("EXTRA_CMD")) {
			if (extra == null) {
				loge("cmd is EXTRA_CMD, but extra is null\n");
				return -1;
			}
			// The CMD value is forwarded raw as field1 of an AGPS_CMD_EXTRA frame; an absent key
			// gives 0.
			int cmd = extra.getInt("CMD", 0);
			writeData2Agpsd(AGPS_CMD_EXTRA, cmd);
		}

		return 0;
	}

	private void msleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Interfaces for NI
	 */
	public void niUserResponse(int sessionId, int response) {
		if (GPS_DEBUG) {
			log("[niUserResponse] sessionId=" + sessionId + " response=" + response + getCallingProcessInfo());
		}
		// Field order is response in field1, then sessionId in field2.
		writeData2Agpsd(AGPS_CMD_RESP, response, sessionId);
	}

	// =========================================================
	// Define Constant which needs to keep with Agpsd
	// =========================================================

	public final static int AGPS_CONN_REQ_DATA_CONN = 0;
	/**
	 * These two values arrive as field1 of an AGPS_IND_CONN_ACTION frame and choose the branch in
	 * handleConnAction.
	 */
	public final static int AGPS_CONN_RELEASE_DATA_CONN = 1;

	private static final String WAKELOCK_KEY = "MTK_AGPS";
	private static final String TAG = "MtkAgps";
	/**
	 * A compile-time true, so every log call guarded by it runs.
	 */
	private static final boolean GPS_DEBUG = true;
	/**
	 * Name in the reserved local-socket namespace that connectSocket dials.
	 */
	private final static String SOCKET_NAME_AGPS = "agpsd";

	// Command define
	public final static int AGPS_CMD_ENABLE = 1;
	/**
	 * AGPS_CMD_* values are always the first int of a frame written to the socket.
	 */
	public final static int AGPS_CMD_DISABLE = 2;
	public final static int AGPS_CMD_PROFILE = 3;
	public final static int AGPS_CMD_CONFIG = 4;
	public final static int AGPS_CMD_RESP = 5;
	public final static int AGPS_CMD_CELLINFO = 6;
	public final static int AGPS_CMD_NI_REQ = 7;
	public final static int AGPS_CMD_GPS_STATE = 8;
	public final static int AGPS_CMD_EMERGENCY_STATE = 9;
	public final static int AGPS_CMD_SIM_STATE = 10;
	public final static int AGPS_CMD_SIM_CALL_STATE = 11;
	public final static int AGPS_CMD_SIM_NW_TYPE = 12;
	public final static int AGPS_CMD_SIM_ROAMING_STATE = 13;
	public final static int AGPS_CMD_SIM_DATA_CONN_STATE = 14;
	public final static int AGPS_CMD_LOCATION_RESULT = 15;
	public final static int AGPS_CMD_NW_IPADDR = 16;
	public final static int AGPS_CMD_WIFI_DATA_CONN = 17;

	public static final int AGPS_CMD_EXTRA = 19;
	public static final int AGPS_CMD_RESET_AGPSD = 18;

	public final static int AGPS_CMD_START_SUPL2_SESSION = 20;
	public final static int AGPS_CMD_SET_3PARTY_MSISDN = 21;
	public final static int AGPS_CMD_SET_SILR_MSISDN = 22;

	public final static int AGPS_CMD_UPDATE_CDMA_PROFILE = 23;
	public final static int AGPS_CMD_UPDATE_CELLINFO = 24;
	public final static int AGPS_CMD_UPDATE_IMSI = 25;
	public final static int AGPS_CMD_UPDATE_EPC_MORL_LPP_PAYLOAD = 26;

	// 30. 31. 32 (Control DataConn)
	public static final int AGPS_CMD_DATA_CONN_OPEN = 30;
	public static final int AGPS_CMD_DATA_CONN_CLOSED = 31;
	public static final int AGPS_CMD_DATA_CONN_FAILED = 32;

	public static final int AGPS_CMD_MNL_TEST_ORIGINAL = 101;
	public static final int AGPS_CMD_MNL_TEST_SI = 102;
	public static final int AGPS_CMD_MNL_TEST_NI = 103;
	public static final int AGPS_CMD_MNL_TEST_OPEN = 104;
	public static final int AGPS_CMD_MNL_TEST_CLOSE = 105;
	public static final int AGPS_CMD_MNL_START_485 = 106;
	public static final int AGPS_CMD_MNL_STOP_485 = 107;
	public static final int AGPS_CMD_MNL_START_486 = 108;
	public static final int AGPS_CMD_MNL_STOP_486 = 109;

	public static final int AGPS_CMD_TEST_OPEN_GPS = 111;
	public static final int AGPS_CMD_TEST_CLOSE_GPS = 112;
	public static final int AGPS_CMD_TEST_RESET_GPS = 113;

	public static final int AGPS_CMD_AUTO_TEST_OFF = 122;
	public static final int AGPS_CMD_AUTO_TEST_ON_V2_GEMINI = 124;
	public static final int AGPS_CMD_AUTO_TEST_ON_V2_DT = 125;
	public static final int AGPS_CMD_AUTO_TEST_RUN_V2 = 126;
	public static final int AGPS_CMD_AUTO_TEST_RUN_EVDO = 127;
	public static final int AGPS_CMD_TRIG_SUPL_INIT_UDP = 131;
	public static final int AGPS_CMD_ENABLE_RAW_DATA = 132;
	public static final int AGPS_CMD_TRIG_E_SUPLINIT_ESLP = 133;
	public static final int AGPS_CMD_TRIG_E_SUPLINIT = 134;

	// SUPL2 session types
	public static final int AGPS_SUPL2_START_SILR = 0;
	public static final int AGPS_SUPL2_START_PERIODIC = 1;
	public static final int AGPS_SUPL2_START_AREA_EVENT = 2;
	public static final int AGPS_SUPL2_STOP_SESSION = 3;

	// Filler for unused fields of a command
	private final static int AGPS_STUFFING = -1; 

	/**
	 * EPO event frames carry the intent's event value in field1; the status receiver forwards only
	 * values 22 to 26.
	 */
	public static final int AGPS_CMD_EPO_EVENT = 50;

	// Dedicated SUPL APN policy
	private static final int DEDICATED_SUPL_APN_NONE = 0;
	/**
	 * Values of mConfig.dedicatedAPN, which the profile manager supplies; handleConnAction
	 * switches on them, and any other value only logs an error.
	 */
	private static final int DEDICATED_SUPL_APN_WHEN_DATA_CONN_ON = 1;
	private static final int DEDICATED_SUPL_APN_ALWAYS = 2;

	// For Emergency Call
	private final static String EMERGENCY_CALL_ACTION = "android.location.agps.EMERGENCY_CALL";
	private final static String EXTRA_GPSSTATUS = "enabled";

	// For GPS Control related
	private static final String GPS_POS_FIRST_FIXED = "android.location.gps.GPS_POS_FIRST_FIXED";
	private final static String GPS_STATUS_CHANGED = "android.location.GPS_ENABLED_CHANGE";

	private static final String SMS_DATA_RECEIVED = "android.intent.action.DATA_SMS_RECEIVED";
	
	public static final int NO_SIM = 0;
	public static final int SINGLE_SIM_SIM1 = 1;
	public static final int SINGLE_SIM_SIM2 = 2;
	public static final int DUAL_SIM = 3;

	// For GPS Control
	public static final int GPS_CONTROL_CLOSE_GPS_IND = 0;
	public static final int GPS_CONTROL_OPEN_GPS_IND = 1;
	public static final int GPS_CONTROL_RESET_IND = 2;
	
	private final static String WAP_DATA_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	private final static String CONTENT_MIME_TYPE = "application/vnd.omaloc-supl-init";
	private final static String X_APPLICATION_ID_FIELD_VALUE = "x-oma-application:ulp.ua";
	private final static String X_WAP_APPLICATION_ID_KEY = "X-Wap-Application-Id";

	// Event parameters
	public final static int BUF_STREAM_SIZE = 512;
	/**
	 * BUF_STREAM_SIZE sizes both the buffered output stream and the socket send buffer.
	 * MAX_RECONNECT bounds the retry loop in MtkAgpsIO.run, whose attempts are one second apart,
	 * to about 20 seconds.
	 */
	public final static int MAX_RECONNECT = 20;

	// Emergency related const
	public final static int AGPS_EM_NONE = 0;
	/**
	 * Values received in field1 of AGPS_IND_EM. getEmString turns them into toast text, while
	 * AGPS_EM_UPDATE_CMCC_LOG triggers a media scan instead.
	 */
	public final static int AGPS_EM_RECV_SI_REQ = 0x1;
	public final static int AGPS_EM_POS_FIXED = 0x2;
	public final static int AGPS_EM_UPDATE_CMCC_LOG = 0x3;
	public final static int AGPS_EM_CNT = 4;

	// Error Cause related const
	public final static int AGPS_CAUSE_NONE = 0;
	/**
	 * Causes received in field1 of AGPS_IND_ERROR and shown as toast text through getErrString;
	 * AGPS_CAUSE_NONE and the count constants have no text and fall to the default string.
	 */
	public final static int AGPS_CAUSE_NETWORK_CREATE_FAIL = 1;
	public final static int AGPS_CAUSE_BAD_PUSH_CONTENT = 2;
	public final static int AGPS_CAUSE_NOT_SUPPORTED = 3;
	public final static int AGPS_CAUSE_REQ_NOT_ACCEPTED = 4;
	public final static int AGPS_CAUSE_NO_RESOURCE = 5;
	public final static int AGPS_CAUSE_NETWORK_DISCONN = 6;
	public final static int AGPS_CAUSE_REMOTE_ABORT = 7;
	public final static int AGPS_CAUSE_TIMER_EXPIRY = 8;
	public final static int AGPS_CAUSE_REMOTE_MSG_ERROR = 9;
	public final static int AGPS_CAUSE_USER_AGREE = 10;
	public final static int AGPS_CAUSE_USER_DENY = 11;
	public final static int AGPS_CAUSE_NO_POSITION = 12;
	public final static int AGPS_CAUSE_TLS_AUTH_FAIL = 13;
	public final static int AGPS_CP_UP_VERIFY_TIMEOUT = 14;
	public final static int AGPS_MODEM_RESET_HAPPEN = 15;
	public final static int AGPS_CAUSE_CNT = 16;

	// Event Msg related const
	public final static int AGPS_IND_EM = 1;
	/**
	 * Command codes read from agpsd; run() switches on them, and several are reused as
	 * Message.what for mAgpsHandler.
	 */
	public final static int AGPS_IND_NOTIFY = 2;
	public final static int AGPS_IND_ERROR = 3;
	public final static int AGPS_IND_CANCEL = 4;
	public final static int AGPS_IND_MSG = 5;
	public final static int AGPS_IND_GPS = 6;
	public final static int AGPS_IND_TOAST = 7;
	public final static int AGPS_IND_CONFIG = 8;
	public final static int AGPS_IND_USER_RESP = 9;
	public final static int AGPS_IND_FAKE_GPS_STATE = 10;
	public final static int AGPS_IND_DIALOG_MSG = 11;
	public final static int AGPS_IND_CONN_ACTION = 12;
	

	/**
	 * Only the initial capacity of the SMS payload buffer; ByteArrayOutputStream grows past it.
	 */
	private final int SMS_MAX_LENGTH = 256;

	private final int DATA_DISCONNECTED = 0;
	private final int DATA_CONNECTED = 1;

	private ConnectivityManager mConnMgr;
	private HandlerThread mApnHandlerThread;
	private ApnHandler mApnHandler;
	private HandlerThread mStateHandlerThread;
	private Handler mStateHandler;

	private boolean mIsGemini = false;
	private boolean mIsGPSStart = false;
	/**
	 * Public and written from several threads: connectSocket sets it, and disconnSocket and the
	 * reader's error path clear it. updateAllCurrnetConfig2Agpsd replays state only while it is
	 * true.
	 */
	public boolean mIsSocketOK = false;
	private String mRequestId = null;
	private String mClientName = null;
	/**
	 * Last known local IPv4 address as text, sent with AGPS_CMD_NW_IPADDR. Wi-Fi connects and
	 * mobile data connects replace it, and a reconnect replays it.
	 */
	private String mIpAddr = "127.0.0.0";
	/**
	 * True between a Wi-Fi CONNECTED event and the next Wi-Fi DISCONNECTED or WIFI_STATE_DISABLED.
	 * handleConnAction uses it as the fallback when no SIM has data.
	 */
	private boolean mDataConnWifi = false;
	private ITelephony mTelephonyServicer;
	private TelephonyManager mTelephonyMgr;
	private TelephonyManagerEx mTelephonyMgrEx;
	private WifiManager mWifiMgr;

	private MtkAgpsProfile mProfile;
	private MtkAgpsProfileManager mProfileManager = new MtkAgpsProfileManager();

	private MtkAgpsCdmaProfile mCdmaProfile;
	private MtkAgpsConfig mConfig;
	private MtkAgpsIO mIO;
	private Handler mHandler;
	private boolean mIsBootCompleted = false;

	/**
	 * Held while agpsd reports GPS open. It is not reference counted, so one release undoes any
	 * number of acquires.
	 */
	private final PowerManager.WakeLock mWakeLock;

	private Context mContext;
	/**
	 * Last on/off state sent to agpsd; set to false when the reader thread gives up reconnecting.
	 */
	private boolean mStatus = false;
	private String mSILRMsisdn = "";
	private String[] mSI3PartyMsisdn = {""};
	/**
	 * One listener per SIM slot, with the array index equal to the SIM id; null unless the
	 * constructor runs its full setup.
	 */
	private AgpsPhoneStateListener mAgpsPhoneListener[] = null;
	/**
	 * Opaque payload taken from the profile manager and pushed as is with
	 * AGPS_CMD_UPDATE_EPC_MORL_LPP_PAYLOAD.
	 */
	private byte[] mEpcMolrLppPayload = null;
	private int mTotalSimNum = 1;
	private GpsStatusObserver mGpsStatusObserver;
	private LocationManager mLocationManager;
	/**
	 * Counts the settings changes still expected after this service forced the GPS provider on;
	 * see the AGPS_IND_GPS handling and GpsStatusObserver.
	 */
	private int mGpsForceEnabledFlag = 0;
	/**
	 * A single reused Toast whose text is replaced on each showToast call, so a new message
	 * overwrites one still on screen.
	 */
	private Toast toast;
	private int toastCount = 0;

	/**
	 * Every callback ignores its event. The listener exists only so that requestLocationUpdates
	 * can hold a GPS request while agpsd has GPS open, and removeUpdates can drop it.
	 */
	private LocationListener mLocListener = new LocationListener() {
		public void onLocationChanged(Location loc) {}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	/**
	 * Observer for GPS status change.
	 */
	private class GpsStatusObserver extends ContentObserver {
		public GpsStatusObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean change) {
			boolean status = isGpsAvailable();
			// Each settings change uses up one count of the force-enable flag. The service's own
			// forced enable consumes one of the two. If any further change, such as the user
			// toggling GPS, arrives before agpsd closes GPS, the flag reaches 0 and the setting is
			// not switched back off.
			if (mGpsForceEnabledFlag > 0) {
				mGpsForceEnabledFlag--;
			}
			log("GPS Status in Settings=" + status + " mGpsForceEnabledFlag=" + mGpsForceEnabledFlag);
		}
	}

	private boolean isGpsAvailable() {
		boolean status = Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(),
			LocationManager.GPS_PROVIDER);
		return status;
	}

	/**
	 * Any parse failure is caught and the default returned; a property value of "abc" yields
	 * defaultValue.
	 */
	private int getIntProperty(String prop, int defaultValue) {
		int ret = defaultValue;
		try {
			String value = SystemProperties.get(prop, String.valueOf(defaultValue));
			ret = Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	private boolean getBoolPorperty(String prop, boolean defaultValue) {
		boolean ret = defaultValue;
		try {
			String value = SystemProperties.get(prop,
				(defaultValue == true) ? "true" : "false");
			// Only the exact string "true" gives true; "1" or "TRUE" give false.
			if (value.compareTo("true") == 0) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Without dual-SIM support the count is fixed at 1; otherwise the SIM-number property decides,
	 * with 2 as its default.
	 */
	private int getSimCount() {
		int simCount = 1;
		if (getBoolPorperty("ro.mediatek.gemini_support", false)) {
			simCount = getIntProperty("persist.gemini.sim_num", 2);
		}
		return simCount;
	} 

	private void showToast(String msg) {
		log("showToast msg=" + msg);
		// Toasts appear only when the config's emEnable is nonzero, and each one is numbered with
		// a running count, e.g. "[3] Position Fixed".
		if (mConfig.emEnable != 0) {
			toastCount++;
			toast.setText("[" + toastCount + "] " + msg);
			toast.show();
		}
	}

	private void log(String info) {
		Xlog.d(TAG, "[MtkAgpsManagerService] " + info + " ");
	}

	// Logs and also broadcasts the message as AGPS_MESSAGE
	private void logs(String info) {
		Xlog.d(TAG, "[MtkAgpsManagerService] " + info + " ");
		// mIO is null until the constructor creates it, so earlier calls only reach the log.
		if (mIO != null) {
			mIO.handleMsg(info, 0);
		}
	}

	private void loge(String info) {
		Xlog.e(TAG, "[MtkAgpsManagerService][agps] ERR: " + info + " ");
		// Type 1 marks the text as an error in the AGPS_MESSAGE broadcast; logs uses type 0.
		if (mIO != null) {
			mIO.handleMsg(info, 1);
		}
	}

	/*
	 * Class for handle Socket Read and Write
	 */
	class MtkAgpsIO extends Thread {
		/**
		 * Owns the socket to agpsd. Every writer uses its output stream under the mIO monitor,
		 * while run() on this thread is the only reader, blocking on frames of five little-endian
		 * ints plus optional strings.
		 */
		private int mTyp = -1;
		private int mId = -1;
		private boolean mEnabled = true;
		private String mSocketName = null;
		private LocalSocket mSocket = null;
		private OutputStream mOut = null;
		/**
		 * Scratch space for readInt and readShort; only the reader thread touches it.
		 */
		private byte buf[];
		private DataInputStream mDin = null;

		public MtkAgpsIO(String socket_name) {
			mSocketName = socket_name;
			buf = new byte[8];
		}

		/**
		 * Names the four notification types for logging only; handleNotify acts on the numeric
		 * type.
		 */
		private String getNotifyString(int type) {
			String s;
			if (type == 1) {
				s = "NOTIFY_ONLY";
			} else if (type == 2) {
				s = "VERIFY_ALLOW_IF_NO_ANSWER";
			} else if (type == 3) {
				s = "VERIFY_DENY_IF_NO_ANSWER";
			} else if (type == 4) {
				s = "PRIVACY_OVERWRITE";
			} else {
				s = "UNKNOWN";
			}
			return s;
		}

		/**
		 * Packs a string under key "msg", plus an int under "type" in the overload below, so the
		 * work runs on mAgpsHandler's thread rather than on this reader thread.
		 */
		private void sendMsgToHandler(int what, String msg) {
			Message m = new Message();
			m.what = what;
			Bundle b = new Bundle();
			b.putString("msg", msg);
			m.setData(b);
			mAgpsHandler.sendMessage(m);
		}

		private void sendMsgToHandler(int what, String msg, int type) {
			Message m = new Message();
			m.what = what;
			Bundle b = new Bundle();
			b.putString("msg", msg);
			b.putInt("type", type);
			m.setData(b);
			mAgpsHandler.sendMessage(m);
		}

		private void handleEm(int type) {
			if (GPS_DEBUG) {
				log("handleEm msg=[" + getEmString(type) + "]");
			}
			sendMsgToHandler(AGPS_IND_EM, getEmString(type), type);
		}

		private void handleErr(int type) {
			if (GPS_DEBUG) {
				log("handleErr msg=[" + getErrString(type) + "]");
			}
			// Only the text is passed on; the error code itself does not reach the handler.
			sendMsgToHandler(AGPS_IND_ERROR, getErrString(type));
		}

		public void handleToast(String msg) {
			if (GPS_DEBUG) {
				log("handlerToast msg=[" + msg + "]");
			}

			sendMsgToHandler(AGPS_IND_TOAST, msg);
		}

		private void handleNotify(int type, String requestId, String clientName,
									int sessionId) {
			if (GPS_DEBUG) {
				log("handleNotify type[=" + getNotifyString(type)
					+ "] requestId=[" + requestId + "] clientName=["
					+ clientName + "] id=[" + sessionId + "]");

			}

			// A privacy-override notification sends a broadcast only while the framework has not
			// started GPS, as tracked from GPS_ENABLED_CHANGE. No dialog is shown for this type.
			if (type == 4) // AGPS_NOTIFY_PRIVACY_OVERRIDE
			{
				Intent intent;
				if (GPS_DEBUG) {
					log("send intent to LocationController for hiding GPS icon");
				}
					
				if (mIsGPSStart == false) {
					// agpsSendBroadcast intent to LocationController for hide
					// GPS icon in status-bar
					intent = new Intent("android.location.PRIVACY_OVERWRITE");
					agpsSendBroadcast(intent);
				}
			}

			// Types 1 to 3 launch the settings dialog activity with the session data. NEW_TASK
			// allows the start from a non-activity context, and SINGLE_TOP reuses a dialog already
			// on top.
			if ((type == 1) || (type == 2) || (type == 3)) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", type);
				bundle.putInt("session_id", sessionId);
				bundle.putString("request_id", requestId);
				bundle.putString("client_name", clientName);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setComponent(new ComponentName("com.android.settings",
					"com.mediatek.lbs.AgpsNotifyDialog"));
				
				mContext.startActivity(intent);
			}
		}

		private void handleConfig(int type, int value) {
			if (GPS_DEBUG) {
				log("handleConfig type=[" + type + "] value=[" + value + "]");
			}

			// Each accepted type changes one field and resends the whole config, which also
			// broadcasts STATUS_UPDATED; an unknown type changes nothing.
			switch (type) {
			case 0:
				mConfig.agpsProtocol = value;
				writeAgpsConfig2Agpsd(mConfig);
				break;

			case 1:
				mConfig.cpMolrType = value;
				writeAgpsConfig2Agpsd(mConfig);
				break;

			case 2:
				mConfig.siMode = value;
				writeAgpsConfig2Agpsd(mConfig);
				break;

			default:
				loge("Unknown config type=" + type + " value=" + value);
			}
		}

		private void handleUserResp(int resp) {
			if (GPS_DEBUG) {
				log("handleUserResp resp=[" + resp + "]");
			}

			Bundle bundle = new Bundle();

			// Only responses 1 and 2 reach the dialog; anything else is logged and dropped.
			if (resp == 1) {
				bundle.putInt("resp", resp);
			} else if (resp == 2) {
				bundle.putInt("resp", resp);
			} else {
				loge("Unknown user resp=" + resp);
				return;
			}

			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setComponent(new ComponentName("com.android.settings",
				"com.mediatek.lbs.AgpsNotifyDialog"));
			mContext.startActivity(intent);
		}

		private void handleFakeGpsState(int off_on) {
			if (GPS_DEBUG) {
				log("handleFakeGpsState off_on=[" + off_on + "]");
			}
			// Reports a GPS state to agpsd without touching mIsGPSStart, so the state tracked from
			// the framework stays as it was.
			GpsState(((off_on != 0) ? true : false));
		}

		private void handleDialogMsg(int type, String title, String msg) {
			if (GPS_DEBUG) {
				log("handleDialogMsg type=[" + type + "] title=[" + title + "] msg=["
					+ msg + "]");
			}

			Bundle bundle = new Bundle();
			
			Intent intent = new Intent("com.mediatek.agps.AGPS_DIALOG_MESSAGE");
			intent.putExtra("type", type);
			intent.putExtra("title", title);
			intent.putExtra("msg", msg);
			agpsSendBroadcast(intent);
		}

		/**
		 * Turns agpsd's request to open or release a data path into ApnHandler messages, which run
		 * in order on the APN thread.
		 */
		private void handleConnAction(int action, String slpAddr, boolean isEmergency) {
			if (GPS_DEBUG) {
				log("handleConnAction  action=" + action + " slpAddr=[" + slpAddr + "] isEmergency=" + isEmergency);
			}
			switch (action) {
			case AGPS_CONN_REQ_DATA_CONN: {
				switch (mConfig.dedicatedAPN) {
				case DEDICATED_SUPL_APN_NONE:
					logs("DEDICATED_SUPL_APN_NONE");
					// With no dedicated APN, the session is marked on and then the server is
					// resolved and routed over whatever network is up. Both messages go to the
					// same queue in this order, so the route request sees the session flag set.
					sendMessageToApnHandler(ApnHandler.EVENT_ENABLE_SESSION, null, null, isEmergency);
					sendMessageToApnHandler(ApnHandler.EVENT_REQUEST_ROUTE_TO_HOST, slpAddr, null, isEmergency);
					break;
				case DEDICATED_SUPL_APN_WHEN_DATA_CONN_ON:
					logs("DEDICATED_SUPL_APN_WHEN_DATA_CONN_ON");
					boolean hasConn = false;
					// Picks the first SIM in slot order that is in service, has data and is not on
					// CDMA; only such a SIM gets the dedicated SUPL APN.
					for (int i = 0; i < mAgpsPhoneListener.length; i++) {
						AgpsPhoneStateListener listener = mAgpsPhoneListener[i];
						int networkType = listener.getNetworkType();
						if (GPS_DEBUG) {
							log("i=" + i + " isSimReady=" + listener.isSimReady()
								+ " isDataConnected=" + listener.isDataConnected()
								+ " networkType=" + networkType);
						}

						if (listener.isSimReady() && listener.isDataConnected()
							&& (networkType != AgpsPhoneStateListener.NETWORK_TYPE_CDMA)) {
							logs("SIM=" + (i + 1) + " has data connection");
							sendMessageToApnHandler(ApnHandler.EVENT_START_USING_NETWORK, slpAddr, null, isEmergency);
							hasConn = true;
							break;
						}
					}

					if (hasConn == false) {
						// With no suitable SIM, Wi-Fi gets the plain route path; otherwise agpsd
						// is told at once that the connection failed.
						if (mDataConnWifi) {
							logs("Wifi has data connection");
							sendMessageToApnHandler(ApnHandler.EVENT_ENABLE_SESSION, null, null, isEmergency);
							sendMessageToApnHandler(ApnHandler.EVENT_REQUEST_ROUTE_TO_HOST, slpAddr, null, isEmergency);
						} else {
							loge("no available SIM");
							writeData2Agpsd(AGPS_CMD_DATA_CONN_FAILED);
						}
					}
					break;
				case DEDICATED_SUPL_APN_ALWAYS:
					logs("DEDICATED_SUPL_APN_ALWAYS");
					sendMessageToApnHandler(ApnHandler.EVENT_START_USING_NETWORK, slpAddr, null, isEmergency);
					break;
				default:
					loge("unknown dedicatedAPN=" + mConfig.dedicatedAPN);
				}
			}
				break;
			case AGPS_CONN_RELEASE_DATA_CONN:
				// Release also goes through ApnHandler, so it runs after any open request already
				// queued.
				sendMessageToApnHandler(ApnHandler.EVENT_STOP_USING_NETWORK, null, null, isEmergency);
				break;
			default:
				loge("handleConnAction  unknown action=" + action);
			}
		}

		/**
		 * Launches the notification dialog activity with a cancel flag set to true.
		 */
		private void handleCancel() {
			if (GPS_DEBUG) {
				log("handleCancel");
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean("cancel", true);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setComponent(new ComponentName("com.android.settings",
				"com.mediatek.lbs.AgpsNotifyDialog"));
			mContext.startActivity(intent);
		}

		/**
		 * Public because logs and loge call it from other threads. The text ends up in an
		 * AGPS_MESSAGE broadcast through mAgpsHandler.
		 */
		public void handleMsg(String msg, int type) {
			sendMsgToHandler(AGPS_IND_MSG, msg, type);
		}

		/**
		 * mAgpsHandler acts on type 0, 1 or 2 (close, open, reset).
		 */
		private void handleGps(int type) {
			if (GPS_DEBUG) {
				log("handleGps type=[" + type + "]");
			}

			Message m = new Message();
			m.what = AGPS_IND_GPS;
			Bundle b = new Bundle();
			b.putInt("type", type);
			m.setData(b);
			mAgpsHandler.sendMessage(m);
		}

		private String readNextString(int len) throws IOException {
			// A length of -1 (the stuffing value) or 0 means no string and yields null. Otherwise
			// exactly len bytes are read, blocking until they arrive, and a closed stream throws
			// and sends run() into its reconnect path. The bytes are decoded with the platform
			// default charset.
			if ((len == AGPS_STUFFING) || (len == 0)) {
				return null;
			}

			byte[] tmpBuf = new byte[len];
			if (mDin != null) {
				mDin.readFully(tmpBuf, 0, len);
			}
			return new String(tmpBuf);
		}

		/**
		 * Reads one frame per pass: five little-endian ints (the command and four fields), then
		 * any strings whose lengths those fields give. Any exception, including an unknown
		 * command, drops the socket, waits 500 ms and retries up to MAX_RECONNECT times one second
		 * apart. On success the full state is replayed; on failure the thread ends with mStatus
		 * false.
		 */
		public void run() {
			while (mEnabled == true) {
				try {
					if (GPS_DEBUG) {
						log("reading...");
					}

					int cmd = mIO.readInt();
					int field1 = mIO.readInt();
					int field2 = mIO.readInt();
					int field3 = mIO.readInt();
					int field4 = mIO.readInt();
					
					if (GPS_DEBUG) {
						log("cmd=" + cmd + " f1=" + field1 + " f2=" + field2
							+ " f3=" + field3 + " f4=" + field4);
					}
					switch (cmd) {
					case AGPS_IND_EM:
						handleEm(field1);
						break;
	
					case AGPS_IND_NOTIFY:
						// For NOTIFY, field2 and field3 are the byte lengths of the request id and
						// client name that follow in that order, and field4 is the session id.
						String requestId = readNextString(field2);
						String clientName = readNextString(field3);

						handleNotify(field1, requestId, clientName, field4);
						break;

					case AGPS_IND_ERROR:
						handleErr(field1);
						break;

					case AGPS_IND_CANCEL:
						handleCancel();
						break;

					case AGPS_IND_MSG:
						handleMsg(readNextString(field1), field2);
						break;

					case AGPS_IND_GPS:
						handleGps(field1);
						break;

					case AGPS_IND_TOAST:
						handleToast(readNextString(field1));
						break;

					case AGPS_IND_CONFIG:
						handleConfig(field1, field2);
						break;

					case AGPS_IND_USER_RESP:
						handleUserResp(field1);
						break;

					case AGPS_IND_FAKE_GPS_STATE:
						handleFakeGpsState(field1);
						break;

					case AGPS_IND_DIALOG_MSG:
						// The title and then the message are read, in the order of their lengths
						// in field2 and field3.
						handleDialogMsg(field1, readNextString(field2), readNextString(field3));
						break;

					case AGPS_IND_CONN_ACTION:
						// field2 is the length of the server address that follows, and field3 is
						// nonzero for an emergency session.
						handleConnAction(field1, readNextString(field2),
							(field3 != 0));
						break;
					default:
						if (GPS_DEBUG) {
							log("ERR: unknown cmd recv in MtkAgpsIO");
						}
						// Throwing sends an unknown command into the same disconnect-and-reconnect
						// path as a read failure.
						throw new Exception("Unknown cmd recv");
					}

				} catch (Exception e) {
					boolean isSuccess = false;
					int reconnect_num = 0;

					e.printStackTrace();
					mIsSocketOK = false;
					// Closing first clears the streams, so writers on other threads see
					// IsOutputReady false and skip their frames until a reconnect succeeds.
					disconnSocket();

					/*
					 * Create a simplest recovery handler
					 */
					try {
						if (GPS_DEBUG) {
							log("before waiting 500 ms");
						}
						sleep(500);
						if (GPS_DEBUG) {
							log("after waiting 500 ms");
						}
					} catch (InterruptedException ie) {
						e.printStackTrace();
					}

					// At most MAX_RECONNECT (20) attempts with a one-second sleep after each
					// failure: about 20 seconds on top of the first 500 ms.
					while ((!isSuccess)
						&& (reconnect_num < MtkAgpsManagerService.MAX_RECONNECT)) {
						isSuccess = connectSocket();
						reconnect_num++;
						if (!isSuccess) {
							if (GPS_DEBUG) {
								log("reconnected to Socket fail, reconnect times is: " + reconnect_num);
							}

							try {
								sleep(1000);
							} catch (InterruptedException ie) {
								e.printStackTrace();
							}
						}
					}

					if (!isSuccess) {
						loge("ERR: reconnected to Socket fail!  MtkAgpsManagerService thread forced to exit!");
						// With mEnabled cleared, the continue falls out of the while loop and the
						// thread ends; nothing here starts it again.
						mEnabled = false;
						mStatus = false;
						continue;
					}

					mIsSocketOK = true;

					if (GPS_DEBUG) {
						log("reconnected to Socket OK!   Initialize mtk_agpsd's Status !");
					}
					// Replays config, CDMA profile, enable state, per-SIM flags, Wi-Fi state, IP
					// address, MSISDNs and payload, so the new connection receives the same state
					// as before.
					updateAllCurrnetConfig2Agpsd();
				}
			}

			if (GPS_DEBUG) {
				log("ERR: exit while loop, agpsd cannot be connected");
			}
		}

		/**
		 * Only clears the flag; a reader blocked in readFully stays blocked until data arrives or
		 * the socket fails.
		 */
		public void stopReading() {
			mEnabled = false;
			loge("MtkAgpsIO will stop reading..");
		}

		/**
		 * Writers call this under the mIO lock and drop their frame when it returns false; nothing
		 * is queued for later.
		 */
		public boolean IsOutputReady() {
			if (mOut == null) {
				loge("OutputStream is not ready!!");
				return false;
			} else {
				return true;
			}
		}

		public void flush() {
			if (mOut != null) {
				try {
					mOut.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		public boolean connectSocket() {
			// An existing socket is reused as is and true is returned.
			if (mSocket != null) {
				if (GPS_DEBUG) {
					log("socket (" + mSocketName + ") has already been connected..");
				}
			} else {
				try {
					mSocket = new LocalSocket();
					LocalSocketAddress addr = new LocalSocketAddress(
						mSocketName,
						LocalSocketAddress.Namespace.RESERVED);
					if (GPS_DEBUG) {
						log("before connect to " + mSocketName);
					}
					mSocket.connect(addr);

					if (GPS_DEBUG) {
						log("afer connect to " + mSocketName);
					}

					// Writes go through a 512-byte buffer, so a frame built from many writeInt
					// calls leaves as one flush; reads use a DataInputStream for readFully.
					mOut = new BufferedOutputStream(mSocket.getOutputStream(),
						BUF_STREAM_SIZE);
					mDin = new DataInputStream(mSocket.getInputStream());

					int sendBufferSize = mSocket.getSendBufferSize();

					if (GPS_DEBUG) {
						log("before changing send buffer size=" + sendBufferSize);
					}
					// The send buffer is set to the same 512 bytes; the sizes before and after are
					// only logged.
					mSocket.setSendBufferSize(BUF_STREAM_SIZE);
					sendBufferSize = mSocket.getSendBufferSize();
					if (GPS_DEBUG) {
						log("after changing send buffer size=" + sendBufferSize);
					}

					// After boot, this broadcast reaches the status receiver, which shows an
					// agpsd-restarted toast and drops any held GPS request. During the
					// constructor's first connect boot is not yet complete, so nothing is sent.
					if (mIsBootCompleted) {
						mContext.sendBroadcast(new Intent("com.mediatek.agps.toast"));
					}
				} catch (IOException e) {
					// On failure the half-built socket and streams are torn down, so the next
					// attempt starts from scratch.
					e.printStackTrace();
					disconnSocket();
					return false;
				}

				mIsSocketOK = true;
			}

			return true;
		}

		public void disconnSocket() {
			if (GPS_DEBUG) {
				log("disconnSocket " + mSocketName);
			}

			// Socket and streams are each closed if present; even if a close throws, all three are
			// nulled below.
			try {
				if (mSocket != null) {
					mSocket.close();
				}

				if (mOut != null) {
					mOut.close();
				}

				if (mDin != null) {
					mDin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
			mOut = null;
			mDin = null;
			mIsSocketOK = false;
		}

		public void writeByte(int b) throws IOException {
			mOut.write(b);
		}

		public void writeBytes(String s) throws IOException {
			mOut.write(s.getBytes());
		}

		public void writeBytes(byte[] s) throws IOException {
			mOut.write(s);
		}

		public void writeDouble(double d) throws IOException {
			writeLong(Double.doubleToLongBits(d));
		}

		public void writeFloat(float f) throws IOException {
			writeInt(Float.floatToIntBits(f));
		}

		// Little-endian encoding
		public void writeInt(int i) throws IOException {
			// The low 16 bits go first, so 0x01020304 goes out as bytes 04 03 02 01.
			writeShort(i & 0xffff);
			writeShort(i >> 16 & 0xffff);
		}

		public void writeLong(long l) throws IOException {
			// The low 32-bit word goes first, so the whole long is little-endian too; writeDouble
			// relies on this for the IEEE bits.
			writeInt((int) (l & 0xffffffffL));
			writeInt((int) (l >> 32 & 0xffffffffL));
		}

		public void writeShort(int i) throws IOException {
			// Lowest byte first. write(int) sends only the low 8 bits anyway; the mask makes that
			// explicit.
			mOut.write(i & 0xff);
			mOut.write(i >> 8 & 0xff);
		}

		public final int readInt() throws IOException {
			mDin.readFully(buf, 0, 4);
			// Rebuilds a little-endian int. buf[3] is not masked, so its sign carries into the top
			// byte: bytes FF FF FF FF give -1, which is how the stuffing value round-trips.
			return buf[3] << 24 | (buf[2] & 0xff) << 16 | (buf[1] & 0xff) << 8
				| buf[0] & 0xff;
		}

		public final short readShort() throws IOException {
			mDin.readFully(buf, 0, 2);
			return (short) ((buf[1] & 0xff) << 8 | buf[0] & 0xff);
		}

		public final void readFully(byte b[]) throws IOException {
			mDin.readFully(b, 0, b.length);
		}

		public final void readFully(byte b[], int off, int len)
			throws IOException {
			mDin.readFully(b, off, len);
		}
	}

	/*
	 * Handle Message from AgpsIO
	 */
	private Handler mAgpsHandler = new Handler() {
		// mAgpsHandler is created in a field initializer, so it binds to the looper of the thread
		// that constructs the service. Toasts, the wake lock, settings writes and location calls
		// triggered by agpsd all run there.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int type;

			switch (msg.what) 
			{
			case AGPS_IND_EM:
				type = bundle.getInt("type");
				if (GPS_DEBUG) {
					log("handleMessage AGPS_IND_EM type = " + type);
				}
				// The log-update case makes the media scanner index the two log files on external
				// storage; other types just show their text as a toast.
				if (type == AGPS_EM_UPDATE_CMCC_LOG) {
					String[] paths = new String[] {
						"/sdcard/A-GPS.LOG", "/sdcard/GPS.LOG" };
					MediaScannerConnection.scanFile(
						mContext, paths, null, null);
					if (GPS_DEBUG) {
						log("Update cmcc agps log done (media scanner)");
					}
				} else {

					showToast(bundle.getString("msg"));
				}
				break;

			case AGPS_IND_ERROR:
				showToast("ERR: " + bundle.getString("msg"));

				break;

			// Every logs and loge line, and agpsd's own messages, become an AGPS_MESSAGE broadcast
			// with a type of 0 or 1 (dropped before boot).
			case AGPS_IND_MSG: {
				Intent intent = new Intent("com.mediatek.agps.AGPS_MESSAGE");
				intent.putExtra("msg", bundle.getString("msg"));
				intent.putExtra("type", bundle.getInt("type"));
				agpsSendBroadcast(intent);
			}
				break;
			case AGPS_IND_GPS:
				type = bundle.getInt("type");
				
				if (type == 0)
				{
					// On GPS close, the wake lock is released and the GPS request dropped. If this
					// service forced the setting on and no outside change has since used up the
					// flag, the setting is switched back off.
					mWakeLock.release();
					mLocationManager.removeUpdates(mLocListener);

					if (mGpsForceEnabledFlag > 0) {
						log("disable GPS setting");
						mGpsForceEnabledFlag = 0;
						Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
							LocationManager.GPS_PROVIDER, false);					
					}				
				} 
				else if (type == 1) 
				{
					// On GPS open, the CPU is kept awake. If GPS is off in settings it is forced
					// on with a flag of 2, so the observer can tell this change from a later one.
					mWakeLock.acquire();

					if (isGpsAvailable() == false) {
						log("force enable GPS setting");
						mGpsForceEnabledFlag = 2;
						Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
							LocationManager.GPS_PROVIDER, true);
					}
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocListener);
				}
				else if (type == 2)
				{
					// On reset, the GPS provider is asked to delete all six kinds of aiding data.
					Bundle extras = new Bundle();
					extras.putBoolean("ephemeris", true);
			        extras.putBoolean("almanac", true);
			        extras.putBoolean("position", true);
			        extras.putBoolean("time", true);
			        extras.putBoolean("iono", true);
			        extras.putBoolean("utc", true);			
			        mLocationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,"delete_aiding_data", extras);
				}
				break;

			case AGPS_IND_TOAST:
				showToast(bundle.getString("msg"));
				break;

			default:
				if (GPS_DEBUG) {
					log("ERR: unknown what recv by mAgpsHandler");
				}

			}
		}
	};

	/*
	 * Map emergency/error ids to display strings
	 */
	private String getEmString(int id) {
		String s;
		switch (id)
		{
		case AGPS_EM_RECV_SI_REQ:
			{
				s = "SI Request Received";
			}
			break;

		case AGPS_EM_POS_FIXED: {
				s = "Position Fixed";
			}
			break;

		case AGPS_EM_UPDATE_CMCC_LOG: {
				s = "Update CMCC log";
			} 
			break;

		// Unknown ids, including AGPS_EM_NONE, get the default text.
		default: s = "A-GPS Default String";
		}

		return s;
	}

	private String getErrString(int id) {
		String s;
		switch (id)
		{
		case AGPS_CAUSE_NETWORK_CREATE_FAIL: {
				s = "Network Create Fail";
			}
			break;

		case AGPS_CAUSE_BAD_PUSH_CONTENT: {
				s = "Incorrect PUSH content";
			}
			break;

		case AGPS_CAUSE_NOT_SUPPORTED: {
				s = "Unsupported Operation";
			}
			break;

		case AGPS_CAUSE_REQ_NOT_ACCEPTED: {
				s = "Requeset Not Accepted";
			}
			break;

		case AGPS_CAUSE_NO_RESOURCE: {
				s = "No Resourcce to Handle new process";
			}
			break;

		case AGPS_CAUSE_NETWORK_DISCONN: {
				s = "Network Connection is Down";
			}
			break;

		case AGPS_CAUSE_REMOTE_ABORT: {
				s = "Remote Side Abort the Session (receive SUPL END)";
			}
			break;

		case AGPS_CAUSE_TIMER_EXPIRY: {
				s = "Expect Message not Back During a Specific Time Interval";
			}
			break;

		case AGPS_CAUSE_REMOTE_MSG_ERROR: {
				s = "Receive Incorrect Message Content";
			}
			break;

		case AGPS_CAUSE_USER_AGREE: {
				s = "User agree on confirmation";
			}
			break;

		case AGPS_CAUSE_USER_DENY: {
				s = "User deny on confirmation";
			}
			break;

		case AGPS_CAUSE_NO_POSITION: {
				s = "Only for NO Position";
			}
			break;

		case AGPS_CAUSE_TLS_AUTH_FAIL: {
				s = "TLS authentication fail";
			}
			break;

		case AGPS_CP_UP_VERIFY_TIMEOUT: {
				s = "Waiting verification timeout";
			}
			break;

		case AGPS_MODEM_RESET_HAPPEN: {
				s = "Modem reset happen";
			}
			break;

		// AGPS_CAUSE_NONE and any unknown code get the default text.
		default: s = "A-GPS Default String";
		}

		return s;
	}

	// =========================================================
	// Mobile Manager Service Function
	// =========================================================

	public MtkAgpsManagerService(Context context, boolean isGemini,
			boolean isAgpsSupport, boolean isGpsSupport) {
		// Read first because it decides below whether TelephonyManager or TelephonyManagerEx is
		// used and how many listeners are built.
		mTotalSimNum = getSimCount();
		log("******** MtkAgpsManagerService isGemini=" + isGemini
			+ " isAgpsSupport=" + isAgpsSupport + " simCount=" + mTotalSimNum + " ver=4.06 ********");

		mContext = context;
		mIsGemini = isGemini;
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
		mWakeLock.setReferenceCounted(false);

		// Without both A-GPS and GPS support, the service keeps only its context and wake lock;
		// profile, config, socket, handlers and listeners stay null.
		if (isAgpsSupport && isGpsSupport) {
			mGpsStatusObserver = new GpsStatusObserver(new Handler(
				Looper.myLooper()));
			mContext.getContentResolver().registerContentObserver(
				Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
								   false, mGpsStatusObserver);

			// The profile manager is loaded before the init helpers, because each of them reads
			// its values.
			mProfileManager.updateAgpsProfile("/etc/agps_profiles_conf.xml");
			if(GPS_DEBUG) {
				log("ProfileManager " + mProfileManager);
			}
			mProfile = new MtkAgpsProfile();
			initAgpsProfile(mProfile);
			
			mCdmaProfile = new MtkAgpsCdmaProfile();
			initCdmaProfile(mCdmaProfile);
			
			mConfig = new MtkAgpsConfig();
			initAgpsConfig(mConfig);

			toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);

			mIO = new MtkAgpsIO(SOCKET_NAME_AGPS);

			// The reader thread starts only after a successful connect, and the initial config,
			// CDMA profile and payload are sent right after. On failure no reader thread starts,
			// so no reconnect loop runs and later writes are skipped while mOut stays null.
			if (mIO.connectSocket() == true) 
			{
				mIO.start();
				writeAgpsConfig2Agpsd(mConfig);
				writeCdmaProfile2Agpsd(mCdmaProfile);
				writeData2Agpsd(AGPS_CMD_UPDATE_EPC_MORL_LPP_PAYLOAD, mEpcMolrLppPayload);
				mIsSocketOK = true;
			}
			else
			{
				loge("connectSocket fail --> no MtkAgpsService!!!!");
			}

			mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			mApnHandlerThread = new HandlerThread("MtkAgps");
			// Two separate handler threads: one serialises APN and routing work, the other runs
			// the status receiver's onReceive.
			mApnHandlerThread.start();
			mApnHandler = new ApnHandler(mApnHandlerThread.getLooper());

			mStateHandlerThread = new HandlerThread("MtkAgps");
			mStateHandlerThread.start();
			mStateHandler = new Handler(mStateHandlerThread.getLooper());

			if (mTotalSimNum == 1) {
				mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			} else {
				mTelephonyMgrEx = new TelephonyManagerEx(context);
			}
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

			if (mTotalSimNum > 4) {
				mTotalSimNum = 2;
			}

			
			mAgpsPhoneListener = new AgpsPhoneStateListener[mTotalSimNum];
			for (int i = 0; i < mAgpsPhoneListener.length; i++) {
				
				// Listener i reports SIM i. The single-SIM path registers through
				// TelephonyManager, and the multi-SIM path passes the SIM index to
				// TelephonyManagerEx.
				mAgpsPhoneListener[i] = new AgpsPhoneStateListener(mIsGemini, i);

				// listen multi sim state with Gemini Plus for MTK proprietary TelephonyManagerEx
				if (mTotalSimNum == 1) {
					mTelephonyMgr.listen(mAgpsPhoneListener[0],
							 PhoneStateListener.LISTEN_CELL_LOCATION 
									| PhoneStateListener.LISTEN_SERVICE_STATE 
									| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
									| PhoneStateListener.LISTEN_CALL_STATE);
				} else {
					mTelephonyMgrEx.listen(mAgpsPhoneListener[i], PhoneStateListener.LISTEN_CELL_LOCATION 
									| PhoneStateListener.LISTEN_SERVICE_STATE 
									| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
									| PhoneStateListener.LISTEN_CALL_STATE, i);
				}
			}
			/*
			 * Register SMS
			 */
			IntentFilter smsFilter = new IntentFilter();
			smsFilter.addAction(SMS_DATA_RECEIVED);
			smsFilter.addCategory("android.intent.category.default");
			// Only SMS intents with the sms data scheme match; the receiver checks the port
			// itself.
			smsFilter.addDataScheme("sms");
			mContext.registerReceiver(mSmsReceiver, smsFilter);

			/*
			 * Register WapPush
			 */
			IntentFilter wapFilter = new IntentFilter();
			wapFilter.addAction(WAP_DATA_RECEIVED);
			wapFilter.addCategory("android.intent.category.default");

			try {
				// Limits WAP push delivery to the SUPL INIT content type; a malformed type is only
				// logged, and the receiver is still registered.
				wapFilter.addDataType(CONTENT_MIME_TYPE);
			} catch (IntentFilter.MalformedMimeTypeException e) {
				loge("Unexpected Content-type WapPush message for AGPS");
				e.printStackTrace();
			}
			mContext.registerReceiver(mWappushReceiver, wapFilter);

			/*
			 * Register Status
			 */
			IntentFilter StatusFilter = new IntentFilter();
			StatusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION_IMMEDIATE);
			StatusFilter.addAction(GPS_STATUS_CHANGED);
			StatusFilter.addAction(EMERGENCY_CALL_ACTION);
			StatusFilter.addAction(GPS_POS_FIRST_FIXED);
			StatusFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			StatusFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			StatusFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
			StatusFilter.addAction("android.intent.action.ACTION_SHUTDOWN_IPO");
			StatusFilter.addAction("android.intent.action.ACTION_BOOT_IPO");
			StatusFilter.addAction("com.mediatek.agps.toast");
			StatusFilter.addAction("com.mediatek.agps.EPO_EVENT");
			// Passing mStateHandler makes onReceive run on the state handler thread.
			mContext.registerReceiver(mStatusReceiver, StatusFilter, null,
				mStateHandler);

			if (GPS_DEBUG) {
				log("agps status from xml=" + mProfileManager.getAgpsStatus());
			}
			// The initial on/off state comes from the XML. enable() or disable() also sends the
			// first status broadcast, which is dropped if boot has not completed.
			if (mProfileManager.getAgpsStatus()) {
				enable();
			} else {
				disable();
			}
		}
	}

	/*
	 * Class for phone listener (Data connection & service state & IMSI)
	 */
	class AgpsPhoneStateListener extends PhoneStateListener {
		/**
		 * Network type codes sent to agpsd; getNetworkTypeInt maps telephony types onto them.
		 */
		public final static int NETWORK_TYPE_NONE = -1;
		public final static int NETWORK_TYPE_GSM  = 0;
		public final static int NETWORK_TYPE_WCDMA = 1;
		public final static int NETWORK_TYPE_CDMA = 2;
		public final static int NETWORK_TYPE_LTE = 3;

		private int mSimId = 0;
		private boolean mIsGemini = true;

		/**
		 * Cached per-SIM state, updated only by the callbacks below. ApnHandler, handleConnAction
		 * and the reconnect replay read these flags rather than querying telephony.
		 */
		private int mNetworkType = NETWORK_TYPE_NONE;
		private boolean mIsNetworkRoaming = false;
		private boolean mIsSimReady = false;
		private boolean mIsDataConnected = false;

		public AgpsPhoneStateListener(boolean isGemini, int whichSim) {
			mIsGemini = isGemini;
			// SIM ids outside 0..3 fall back to 0.
			if ((whichSim >= 0) && (whichSim < 4)) {
				mSimId = whichSim;
			} else {
				mSimId = 0;
			}
		}

		public AgpsPhoneStateListener() {
			this(true, 0);

		}

		private int getSimNum() {
			return mSimId;
		}

		public int getNetworkType() {
			return mNetworkType;
		}

		public boolean isNetworkRoaming() {
			return mIsNetworkRoaming;
		}

		public boolean isSimReady() {
			return mIsSimReady;
		}

		public boolean isDataConnected() {
			return mIsDataConnected;
		}

		/*
		 * Map the telephony network type to NETWORK_TYPE_*
		 */
		private int getNetworkTypeInt() {
			int networkType;
			int retType = NETWORK_TYPE_NONE;

			if (mTotalSimNum == 1) {
				networkType = mTelephonyMgr.getNetworkType();
			} else {
				networkType = mTelephonyMgrEx.getNetworkType(getSimNum());
			}
			
			if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				retType = NETWORK_TYPE_NONE;
				log("SIM=" + (mSimId + 1) + " network type is Unknown  networkType=" + networkType);
			} else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
				retType = NETWORK_TYPE_LTE;
				log("SIM=" + (mSimId + 1) + " network type is LTE  networkType=" + networkType);
			} else if ((networkType == TelephonyManager.NETWORK_TYPE_EVDO_0)
				|| (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A)
				|| (networkType == TelephonyManager.NETWORK_TYPE_EVDO_B)
				|| (networkType == TelephonyManager.NETWORK_TYPE_1xRTT)
				|| (networkType == TelephonyManager.NETWORK_TYPE_EHRPD)
				|| (networkType == TelephonyManager.NETWORK_TYPE_CDMA)) {
				retType = NETWORK_TYPE_CDMA;
				log("SIM=" + (mSimId + 1) + " network type is CDMA networkType=" + networkType);
			} else {
				if ((networkType == TelephonyManager.NETWORK_TYPE_GPRS)
					|| (networkType == TelephonyManager.NETWORK_TYPE_EDGE)) {
					retType = NETWORK_TYPE_GSM;
					log("SIM=" + (mSimId + 1) + " network type is GSM networkType=" + networkType);
				} else {
					retType = NETWORK_TYPE_WCDMA;
					log("SIM=" + (mSimId + 1) + " network type is WCDMA networkType=" + networkType);
				}
			}

			return retType;
		}

		/**
		 * Returns the first non-loopback IPv4 address found across all interfaces, which need not
		 * belong to this SIM's data link. Returns null if there is none or enumeration throws.
		 */
		private String getLocalIpAddress() {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
					en.hasMoreElements();)
				{
					NetworkInterface intf = en.nextElement();

					for (Enumeration<InetAddress> enumIpAddr
						= intf.getInetAddresses();
						enumIpAddr.hasMoreElements();)
					{
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
							String s = inetAddress.getHostAddress().toString();
							if (GPS_DEBUG) {
								log("IP=" + s);
							}
							return s;
						}
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		private void updateSimStatus2Agpsd(boolean status) {
			mIsSimReady = status;
			writeData2Agpsd(AGPS_CMD_SIM_STATE, mSimId, mIsSimReady ? 1 : 0);
		}

		private void updateNetworkType2Agpsd() {
			if (mTotalSimNum == 1) {
				mNetworkType = getNetworkTypeInt();
				writeData2Agpsd(AGPS_CMD_SIM_NW_TYPE, 0, mNetworkType);
			} else {
				mNetworkType = getNetworkTypeInt();
				writeData2Agpsd(AGPS_CMD_SIM_NW_TYPE, mSimId, mNetworkType);
			}
		}

		private void updateConnectionState2Agpsd(boolean status) {
			mIsDataConnected = status;
			writeData2Agpsd(AGPS_CMD_SIM_DATA_CONN_STATE, mSimId, mIsDataConnected ? 1 : 0);
		}

		private void updateIPAdress() {
			String ip = getLocalIpAddress();
			// A null lookup keeps the last mIpAddr and sends nothing. field1 is the string length
			// in chars, which for a dotted ASCII address equals the byte count written after the
			// header.
			if (null != ip) {
				mIpAddr = ip;
				writeData2Agpsd(AGPS_CMD_NW_IPADDR, mIpAddr.length(), AGPS_STUFFING, AGPS_STUFFING, AGPS_STUFFING, mIpAddr);
			}
		}

		private void updateRoamingStatus2Agpsd() {
			if (mTotalSimNum == 1) {
				mIsNetworkRoaming = mTelephonyMgr.isNetworkRoaming();
			} else {
				mIsNetworkRoaming = mTelephonyMgrEx.isNetworkRoaming(getSimNum());
			}
			writeData2Agpsd(AGPS_CMD_SIM_ROAMING_STATE, mSimId,
				mIsNetworkRoaming ? 1 : 0);
		}

		private void updateCallState2Agpsd(int state) {
			writeData2Agpsd(AGPS_CMD_SIM_CALL_STATE, mSimId, state);
		}

		/**
		 * Replaces every character from index lenShow on with X, e.g. "123456789012345" with
		 * lenShow 6 becomes "123456XXXXXXXXX". null stays null, and a string no longer than
		 * lenShow is unchanged.
		 */
		public StringBuilder generateProtectedIMSI(String imsi, int lenShow) {
			StringBuilder protectedIMSI = null;
			
			if (imsi != null) {
				protectedIMSI = new StringBuilder(imsi);
				for (int i = lenShow; i < protectedIMSI.length(); i++) {
					protectedIMSI.setCharAt(i, 'X');
				}
			}
			return protectedIMSI;
		}
		
		/*
		 * Write CellInfo to agpsd
		 */
		public int updateCellInfo2Agpsd() {
			CellLocation cellLocation;
			String imsi;
			String mccMnc;

			if (mTotalSimNum == 1) {
				cellLocation = mTelephonyMgr.getCellLocation();
				imsi = mTelephonyMgr.getSubscriberId();
				mccMnc = mTelephonyMgr.getNetworkOperator();
			} else {
				cellLocation = mTelephonyMgrEx.getCellLocation(getSimNum());
				imsi = mTelephonyMgrEx.getSubscriberId(getSimNum());
				mccMnc = mTelephonyMgrEx.getNetworkOperator(getSimNum());
			}

			if (cellLocation instanceof GsmCellLocation)
			{
			   	GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
			   	int lac;
			   	int cid;
			   	try {
			   		lac = gsmCellLocation.getLac();
			   		cid = gsmCellLocation.getCid();
			   	} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}
		   		if(imsi != null && mccMnc != null) {
		   			// Send the data: lac, cid, IMSI, mccMnc
		   			writeData2Agpsd(AGPS_CMD_CELLINFO, lac, cid,
						imsi.getBytes().length, mccMnc.getBytes().length, imsi, mccMnc);
		   			changeSlpProfileBasedOnMccMnc(mccMnc);
		   			return 0;			
		   		} else {
					loge("invalid imsi=" + generateProtectedIMSI(imsi, 6) + " mccMnc=" + mccMnc
						 + " on SIM=" + (mSimId + 1));
				}
			} else {
			   loge("Gsm cell is unavailable on SIM=" + (mSimId + 1));
			}
			return -1;
		}
		
		public void updateIMSI2AgpsdEx() {
			String imsi;
			
			if (mTotalSimNum == 1) {
				imsi = mTelephonyMgr.getSubscriberId();
			} else {
				imsi = mTelephonyMgrEx.getSubscriberId(getSimNum());
			}

			// Only non-null IMSIs of at most 18 characters are sent; others are logged in masked
			// form.
			if (imsi != null && imsi.length() <= 18) {
				writeIMSI2Agpsd(mSimId, imsi);
			} else {
				loge("imsi=" + generateProtectedIMSI(imsi, 6) + " is invalid on SIM=" + (mSimId + 1));
			}
		}
		
		/**
		 * Uses only the first entry of getAllCellInfo. A null or empty list falls back to the
		 * CellLocation path, which handles only GSM-style locations.
		 */
		public void updateCellInfo2AgpsdEx() {
			List<CellInfo> cells;

			log("mTotalSimNum=" + mTotalSimNum + " use getAllCellInfo()");
			
			if (mTotalSimNum == 1) {
				cells = mTelephonyMgr.getAllCellInfo();
			} else {
				cells = mTelephonyMgrEx.getAllCellInfo(getSimNum());
			}
			
			if (cells == null) {
				log("getAllCellInfo return null");
				updateCellInfoToAgpsLegacy();
			} else if (cells.size() == 0) {
				loge("cells.size is 0");
				updateCellInfoToAgpsLegacy();
			} else {
				updateCellInfoToAgps(cells.get(0));
			}
		}
		
		private void updateCellInfoToAgpsLegacy() {
			CellLocation cellLocation;
			String mccMnc;

			if (mTotalSimNum == 1) {
				cellLocation = mTelephonyMgr.getCellLocation();
				mccMnc = mTelephonyMgr.getNetworkOperator();
			} else {
				cellLocation = mTelephonyMgrEx.getCellLocation(getSimNum());
				mccMnc = mTelephonyMgrEx.getNetworkOperator(getSimNum());
			}			
				
			if (cellLocation instanceof GsmCellLocation)
			{
				GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
				try {
					int lac = gsmCellLocation.getLac();
					int cid = gsmCellLocation.getCid();

					if(mccMnc != null && mccMnc.length() > 0) {
						int networkType = getNetworkTypeInt();
						// A non-numeric operator string throws NumberFormatException, which is
						// caught below, so nothing is sent.
						int value = Integer.valueOf(mccMnc);
						// Split the numeric operator, e.g. 46000 --> mcc=460, mnc=00
						int mcc = 0;
						int mnc = 0;
						// A 6-digit operator such as "310260" gives value 310260, mcc 310 and mnc
						// 260. Leading zeros of the mnc are lost in the int. Any other length logs
						// an error and still sends mcc and mnc as 0.
						if (mccMnc.length() == 5) {
							mcc = value / 100; // 2digit
							mnc = value % 100;
						} else if (mccMnc.length() == 6) {
							mcc = value / 1000; // 3digit
							mnc = value % 1000;
						} else {
							loge("invalid mccMnc len=" + mccMnc.length() + " digits");
						}
						writeCellInfo2Agpsd(mSimId, networkType, mcc, mnc, lac, cid, AGPS_STUFFING);
						changeSlpProfileBasedOnMccMnc(mccMnc);
					} else {
						loge("invalid mccMnc=" + mccMnc + " on SIM=" + (mSimId + 1));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			
			} else {
				loge("Gsm cell is unavailable on SIM=" + (mSimId + 1));
			}
		}
		
		/**
		 * Field meaning depends on the network type. GSM and WCDMA send mcc, mnc, lac, cid and
		 * stuffing; CDMA sends network id, system id, base station id, longitude and latitude; LTE
		 * sends mcc, mnc, ci, pci and tac. An unrecognised CellInfo subclass still sends a frame
		 * with every value set to stuffing.
		 */
		private void updateCellInfoToAgps(CellInfo c) {
			if (c instanceof CellInfoGsm) {
				CellIdentityGsm gsmCell = ((CellInfoGsm)c).getCellIdentity();				
				writeCellInfo2Agpsd(getSimNum(), NETWORK_TYPE_GSM, 
					gsmCell.getMcc(), gsmCell.getMnc(), gsmCell.getLac(), gsmCell.getCid(), AGPS_STUFFING);
			} else if (c instanceof CellInfoWcdma) {
				CellIdentityWcdma wcdmaCell = ((CellInfoWcdma)c).getCellIdentity();
				writeCellInfo2Agpsd(mSimId, NETWORK_TYPE_WCDMA, 
						wcdmaCell.getMcc(), wcdmaCell.getMnc(), wcdmaCell.getLac(), wcdmaCell.getCid(), AGPS_STUFFING);
			} else if (c instanceof CellInfoCdma) {
				CellIdentityCdma cdmaCell = ((CellInfoCdma)c).getCellIdentity();
				writeCellInfo2Agpsd(getSimNum(), NETWORK_TYPE_CDMA, 
						cdmaCell.getNetworkId(), cdmaCell.getSystemId(), cdmaCell.getBasestationId(), cdmaCell.getLongitude(), cdmaCell.getLatitude());
			} else if (c instanceof CellInfoLte) {
				CellIdentityLte lteCell = ((CellInfoLte)c).getCellIdentity();
				writeCellInfo2Agpsd(getSimNum(), NETWORK_TYPE_LTE, 
						lteCell.getMcc(), lteCell.getMnc(), lteCell.getCi(), lteCell.getPci(), lteCell.getTac());		
			} else {
				loge("unknown instance cell=" + c);
				writeCellInfo2Agpsd(getSimNum(), AGPS_STUFFING, AGPS_STUFFING, AGPS_STUFFING, AGPS_STUFFING, AGPS_STUFFING, AGPS_STUFFING);
			}
		}

		/**
		 * Every profile whose mccMnc equals the current operator is applied through setProfile,
		 * and each is written and broadcast; with several matches, the last one in the list stays
		 * active. This runs on every cell update, so a match is applied again each time.
		 */
		private void changeSlpProfileBasedOnMccMnc(String mccMnc) {
			List<MtkAgpsProfile> agpsProfiles;

			agpsProfiles = mProfileManager.getAllProfile();
			Iterator localIterator = agpsProfiles.iterator();
			
			while (localIterator.hasNext()) {
				MtkAgpsProfile profile = (MtkAgpsProfile) localIterator.next();
				if(profile.mccMnc != null && profile.mccMnc.compareTo(mccMnc) == 0) {
					log("changeSlpProfileBasedOnMccMnc mccMnc is matched=" + mccMnc);
					setProfile(profile);
				}
			}
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			log("SIM=" + (mSimId + 1) + " onCellLocationChanged");

			// A cell change refreshes both the IMSI and the cell identity for this SIM.
			updateIMSI2AgpsdEx();
			updateCellInfo2AgpsdEx();
			if (mIsSimReady) {
			}
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			// A connect updates the flag, IP address, IMSI and cell; a disconnect only clears the
			// flag. Other states, such as connecting or suspended, leave the previous flag.
			if (state == TelephonyManager.DATA_CONNECTED) 
			{
				log("SIM=" + (mSimId + 1) + " onDataConnectionStateChanged connected");
				updateConnectionState2Agpsd(true);
				updateIPAdress();
				updateIMSI2AgpsdEx();
				updateCellInfo2AgpsdEx();
			} 
			else if (state == TelephonyManager.DATA_DISCONNECTED)
			{
				log("SIM=" + (mSimId + 1) + " onDataConnectionStateChanged disconnected");
				updateConnectionState2Agpsd(false);
			}
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			// In service marks the SIM ready and refreshes roaming; out of service clears
			// readiness. Other states, such as emergency-only or power off, leave the flag as it
			// was.
			if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
				log("SIM=" + (mSimId + 1) + " onServiceStateChanged phone is in service");
				updateSimStatus2Agpsd(true);
				updateRoamingStatus2Agpsd();
			} else if (serviceState.getState() == ServiceState.STATE_OUT_OF_SERVICE) {
				log("SIM=" + (mSimId + 1) + " onServiceStateChanged phone is out of service");
				updateSimStatus2Agpsd(false);
			}
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// The raw call state (0, 1 or 2) is forwarded unchanged as field2.
			log("SIM=" + (mSimId + 1) + " onServiceStateChanged state=" + state 
				+ "  (0:idle 1:ringing 2:offhook)" + " incomingNumber=" + incomingNumber);
			// state --> 0 (TelephonyManager.CALL_STATE_IDLE)
			// state --> 1 (TelephonyManager.CALL_STATE_RINGING)
			// state --> 2 (TelephonyManager.CALL_STATE_OFFHOOK)
			updateCallState2Agpsd(state);
		}
	}

	/*
	 * Broadcast Receiver for Receiving SMS
	 */
	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
		// Accepts only DATA_SMS_RECEIVED on port 7275 or on the current profile's port; port -1
		// means the URI carried none. The user data of every PDU is joined in order into one
		// buffer and passed to niRequest.
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] niData = null;
			if (SMS_DATA_RECEIVED.equals(intent.getAction())) {
				Uri uri = intent.getData();

				int port_number = uri.getPort();
				log("received sms on port number:" + port_number
					+ ", while profile port:" + mProfile.port);
				if (port_number == -1) {
					log("ERR: Received SMS port number is undefined");
				} else if ((port_number == 7275)
					|| (port_number == mProfile.port)) {
					try {
						Bundle bundle = intent.getExtras();
						if (bundle != null) {
							// retrieve the SMS message received
							Object[] pdu_messages = (Object[]) bundle
								.get("pdus");
							if (pdu_messages != null) {
								SmsMessage[] smsMessage
									= new SmsMessage[pdu_messages.length];
								ByteArrayOutputStream output_buffer
									= new ByteArrayOutputStream(SMS_MAX_LENGTH);

								for (int n = 0; n < pdu_messages.length; n++) {
									byte[] temp_data;
									// createFromPdu parses each raw PDU. An exception here is
									// caught below, so nothing is sent for that intent.
									smsMessage[n] = SmsMessage.createFromPdu((byte[])pdu_messages[n]);
									temp_data = smsMessage[n].getUserData();
									output_buffer.write(temp_data, 0, temp_data.length);
								}

								niData = output_buffer.toByteArray();
							} else {
								log("ERR: Retrieved null pdus from bundle of NI request intent!");
							}
						} else {
							log("ERR: Retrieved null bundle from SMS message intent of NI request!");
						}

						if (niData != null) {
							if (GPS_DEBUG) {
								log("received SMS message data");
							}
							niRequest(niData);
						} else {
							log("ERR: Received null data in SMS message");
						}
					} catch (Exception e) {
						loge("Received error data in NI SMS message:" + e);
					}
				} else {
					log("ERR: Received sms on unexpected port:"
						+ port_number);
				}
			} else {
				log("ERR: Received SMS with unexpected intent action:"
					+ intent.getAction());
			}
		}
	};

	/*
	 * Broadcast Receiver for Status (GPS/Connection)
	 */
	private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			log("StatusReceiver action=" + action);
			// mIsGPSStart records the framework's GPS state for handleNotify, and the same value
			// is sent to agpsd.
			if (action.equals(GPS_STATUS_CHANGED)) {
				mIsGPSStart = intent.getBooleanExtra(EXTRA_GPSSTATUS, false);
				GpsState(mIsGPSStart);
			} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				mIsBootCompleted = true;
			} else if (action.equals("android.intent.action.ACTION_BOOT_IPO")) {
				mIsBootCompleted = true;
			} else if (action.equals("android.intent.action.ACTION_SHUTDOWN_IPO")) {
				// nothing to do on IPO shutdown
			} else if (action.equals("com.mediatek.agps.toast")) {
				// connectSocket sends this action after boot, so it marks a fresh socket: the
				// toast is shown and any GPS request held for agpsd is dropped.
				mIO.handleToast("agpsd has been re-started");
				mLocationManager.removeUpdates(mLocListener);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION_IMMEDIATE)) {
				NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				log("" + info);

				// Only a connected SUPL-type mobile network counts. It completes an APN request
				// that startUsingNetworkFeature reported as started, by asking ApnHandler to route
				// to the server; ApnHandler ignores it when no session is pending.
				if ((info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)) {
					log("This is SUPL type event, send to ApnHandler");

					if (info.isConnected()) {
						sendMessageToApnHandler(ApnHandler.EVENT_REQUEST_ROUTE_TO_HOST, null, info, false);
					}
				}
			} else if (action.equals(EMERGENCY_CALL_ACTION)) {
				String call_number;
				Bundle mbundle = intent.getExtras();

				if (mbundle != null) {
					int state = mbundle.getInt("EM_Call_State");
					call_number = mbundle.getString("Call_Number");
					// Only a call with a number forwards its state; a null number is logged.
					if (call_number != null) {
						emergencyCallState(state);
					} else {
						if (call_number == null) {
							loge("Emergency call is triggered but receive null number"); 
						} else {
							loge("AGPS Received unsupport emergency call number: " + call_number);
						}
					}
				}
			} else if (action.equals(GPS_POS_FIRST_FIXED)) {
				Location location = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(intent.getDoubleExtra("latitude", 0));
				location.setLongitude(intent.getDoubleExtra("longitude", 0));
				location.setAltitude(intent.getDoubleExtra("altitude", 0));
				location.setSpeed(intent.getFloatExtra("speed", 0));
				location.setBearing(intent.getFloatExtra("bearing", 0));
				location.setAccuracy(intent.getFloatExtra("accuracy", 0));
				location.setTime(intent.getLongExtra("timestamp", 0));
				// Every missing extra defaults to 0, except TTFF, which defaults to -1.
				sendLocation2Agpsd(location, intent.getIntExtra("TTFF", -1));
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkinfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// A missing NetworkInfo counts as DISCONNECTED, which clears the Wi-Fi flag below.
				NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;

				if (networkinfo != null) {
					state = networkinfo.getState();
				} else {
					loge("NETWORK_STATE_CHANGED_ACTION is triggered but receive null networkinfo");
				}

				if (state == NetworkInfo.State.CONNECTED) {
					mWifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiinfo = mWifiMgr.getConnectionInfo();

					if (wifiinfo != null) {
						int IPAddr = wifiinfo.getIpAddress();

						// getIpAddress keeps the first octet in the low byte, so the string is
						// built low byte first: 0x04030201 gives h=1, i=2, j=3, k=4, joined in
						// that order.
						int k = (int) ((IPAddr >> 24) & 0xFF);
						int j = (int) ((IPAddr >> 16) & 0xFF);
						int i = (int) ((IPAddr >> 8) & 0xFF);
						int h = (int) (IPAddr & 0xFF);

						mIpAddr = h + "." + i + "." + j + "." + k;
						log("WIFI connected IP=" + mIpAddr);
						mDataConnWifi = true;
						writeData2Agpsd(AGPS_CMD_NW_IPADDR, mIpAddr.length(), AGPS_STUFFING,
							AGPS_STUFFING, AGPS_STUFFING, mIpAddr);
						writeData2Agpsd(AGPS_CMD_WIFI_DATA_CONN, (mDataConnWifi) ? 1 : 0);
					} else {
						loge("NETWORK CONNECTED but receive null wifiinfo");
					}
				} else if (state == NetworkInfo.State.DISCONNECTED) {
					log("WIFI disconnected");
					mDataConnWifi = false;
					writeData2Agpsd(AGPS_CMD_WIFI_DATA_CONN, (mDataConnWifi) ? 1 : 0);
				}
			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				// Only WIFI_STATE_DISABLED clears the flag here; the flag is set again only by a
				// network CONNECTED event.
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					log("WIFI disabled");
					mDataConnWifi = false;
					writeData2Agpsd(AGPS_CMD_WIFI_DATA_CONN, (mDataConnWifi) ? 1 : 0);
				}
			}

			else if (action.equals("com.mediatek.agps.EPO_EVENT")) {
				int event = intent.getIntExtra("event", 0);
				log("recv EPO_EVENT=" + event);
				// Events outside 22..26 inclusive, including the default 0 for a missing extra,
				// are logged but not forwarded.
				if ((22 <= event) && (event <= 26)) {
					writeData2Agpsd(AGPS_CMD_EPO_EVENT, event);
				}
			} else {
				log("ERR: Intent received but not action: " + action);
			}
			if (GPS_DEBUG) {
				log("StatusReceiver done");
			}
		}
	};

	/*
	 * Broadcast Receiver for Receiving WapPush
	 */
	private BroadcastReceiver mWappushReceiver = new BroadcastReceiver() {
        // Forwards the push body to agpsd as an NI request. If the headers map is missing the push
        // is rejected; if present, X-Wap-Application-Id must be absent or equal to the expected
        // value. A missing extras bundle skips the header check altogether.
        public void onReceive(Context context, Intent intent) {
        	if (WAP_DATA_RECEIVED.equals(intent.getAction())) {
            	byte[] niData = intent.getByteArrayExtra("data");
            	Bundle bundle = intent.getExtras();
            	if (bundle != null) {
                HashMap<String,String> mHeaders = (HashMap<String,String>)bundle.get("wspHeaders");
                if(mHeaders == null) {
                    loge("NI request(WapPush message) is rejected because wspHeaders are not found!");
                    return;
                }

                String app_id = mHeaders.get(X_WAP_APPLICATION_ID_KEY);
    			if(app_id == null || app_id.equals(X_APPLICATION_ID_FIELD_VALUE) == true) {
    			} else {
                    loge("NI request(WapPush message) is rejected, because X-Wap-Application-Id is wrong !");
                    loge("Received Application-Id: " + app_id + "; Expected Application-Id: " +
                        X_APPLICATION_ID_FIELD_VALUE);
                    return;
    			}
            }

            if (niData != null) {
                if (GPS_DEBUG) {
                    log("received WapPush message data");
                }
                niRequest(niData);
            } else {
                loge("Received null data in WapPush message");
            }
        } else {
            log("ERR: Received Wappsuh with unexpected intent action:"
                + intent.getAction());
            }
        }
    };

	/*
	 * Send the first fixed location to agpsd
	 */
	private void sendLocation2Agpsd(Location location, int ttff) {
		// After the header come latitude, longitude and altitude as 8-byte doubles, time as an
		// 8-byte long, speed, bearing and accuracy as 4-byte floats, and TTFF as an int: 48
		// payload bytes, all little-endian.
		synchronized (mIO) {
			try {
				if (mIO.IsOutputReady()) {
					mIO.writeInt(AGPS_CMD_LOCATION_RESULT);
					mIO.writeInt(AGPS_STUFFING); // fd
					mIO.writeInt(AGPS_STUFFING); // stuff
					mIO.writeInt(AGPS_STUFFING); // stuff
					mIO.writeInt(AGPS_STUFFING); // stuff

					mIO.writeDouble(location.getLatitude());
					mIO.writeDouble(location.getLongitude());
					mIO.writeDouble(location.getAltitude());
					mIO.writeLong(location.getTime());
					mIO.writeFloat(location.getSpeed());
					mIO.writeFloat(location.getBearing());
					mIO.writeFloat(location.getAccuracy());
					mIO.writeInt(ttff);

					mIO.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Validate the config, keep it and send it to agpsd
	 */
	private int writeAgpsConfig2Agpsd(MtkAgpsConfig config) {
		// Returns -1 and leaves mConfig unchanged for a null config, null strings, or suplVersion
		// outside 1..2. A valid config becomes mConfig and STATUS_UPDATED is broadcast before the
		// socket is tried, so the stored config changes even when agpsd is unreachable, and 0 is
		// still returned.
		if (config == null) {
			loge("[agps_config] config is null");
			return -1;
		}

		if ((config.extAddress == null) || (config.mlcNum == null)) {
			loge("[agps_config] something is null extAddress="
				+ config.extAddress
				+ " mlcNum=" + config.mlcNum);
			return -1;
		}

		if ((config.suplVersion > 2) || (config.suplVersion <= 0)) {
			loge("[agps_config] suplVersion is incorrect " + config.suplVersion);
			return -1;
		}

		mConfig = config;

		sendStatusUpdate();
		dumpAgpsConfig(mConfig);

		synchronized (mIO) {
			try {
				if (mIO.IsOutputReady()) 
				{
					
					mIO.writeInt(AGPS_CMD_CONFIG);
					mIO.writeInt(AGPS_STUFFING); // fd
					mIO.writeInt(AGPS_STUFFING); // stuff
					mIO.writeInt(AGPS_STUFFING); // stuff
					mIO.writeInt(AGPS_STUFFING); // stuff

					// Payload order after the header: 23 ints from siMode through gpevt; the byte
					// lengths of extAddress and mlcNum; suplVersion; 11 ints from enable3Party
					// through evdoAgpsPrefer; the target areas; then the two strings. Fields not
					// written, such as emEnable and dedicatedAPN, are used only inside this
					// service.
					mIO.writeInt(config.siMode);
					mIO.writeInt(config.setId);
					mIO.writeInt(config.qopHacc);
					mIO.writeInt(config.qopVacc);
					mIO.writeInt(config.qopAge);
					mIO.writeInt(config.qopDelay);
					mIO.writeInt(config.notifyTimeout);
					mIO.writeInt(config.verifyTimeout);

					mIO.writeInt(config.niEnable);
					mIO.writeInt(config.agpsProtocol);
					mIO.writeInt(config.extAddressEnable);
					mIO.writeInt(config.mlcNumEnable);
					mIO.writeInt(config.suplPosProtocol);
					mIO.writeInt(config.cpMolrType);
					mIO.writeInt(config.niIot);
					mIO.writeInt(config.logFileMaxSize);
					mIO.writeInt(config.simIdPref);
					mIO.writeInt(config.roaming);
					mIO.writeInt(config.caEnable);
					mIO.writeInt(config.eCidEnable);
					mIO.writeInt(config.supl2file);
					mIO.writeInt(config.pmtk9975);
					mIO.writeInt(config.gpevt);

					mIO.writeInt(config.extAddress.getBytes().length);
					mIO.writeInt(config.mlcNum.getBytes().length);

					mIO.writeInt(config.suplVersion);

					mIO.writeInt(config.enable3Party);
					mIO.writeInt(config.posMethod);
					mIO.writeInt(config.periodicNumOfFix);
					mIO.writeInt(config.periodicInterval);
					mIO.writeInt(config.periodicStartTime);
					mIO.writeInt(config.eventStartTime);
					mIO.writeInt(config.eventStopTime);
					mIO.writeInt(config.eventType);
					mIO.writeInt(config.eventInterval);
					mIO.writeInt(config.eventMaxNumReport);
					mIO.writeInt(config.evdoAgpsPrefer);
					
					// Areas are preceded by their count, 0 for a null list. Each area is three
					// ints and two floats, 20 bytes, so the single default area adds 4 + 20 bytes.
					if(config.targetAreaList == null) {
						mIO.writeInt(0);
					} else {
						mIO.writeInt(config.targetAreaList.length);

						for (int i = 0; i < config.targetAreaList.length; i++) {
							// Every entry in the list is cast to MtkAgpsTargetArea.
							MtkAgpsTargetArea area = (MtkAgpsTargetArea) config.targetAreaList[i];
							mIO.writeInt(area.type);
							mIO.writeInt(area.radius);
							mIO.writeInt(area.latSign);
							mIO.writeFloat(area.lat);
							mIO.writeFloat(area.lng);
						}
					}
					mIO.writeBytes(config.extAddress);
					mIO.writeBytes(config.mlcNum);
					mIO.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}

	/**
	 * The shorter overloads pad missing fields with AGPS_STUFFING, so every frame keeps the
	 * five-int header.
	 */
	private void writeData2Agpsd(int cmd) {
		writeData2Agpsd(cmd, AGPS_STUFFING, AGPS_STUFFING, AGPS_STUFFING,
			AGPS_STUFFING);
	}

	private void writeData2Agpsd(int cmd, int data1) {
		writeData2Agpsd(cmd, data1,AGPS_STUFFING, AGPS_STUFFING, AGPS_STUFFING);
	}

	private void writeData2Agpsd(int cmd, int data1, int data2) {
		writeData2Agpsd(cmd, data1, data2, AGPS_STUFFING, AGPS_STUFFING);
	}

	private void writeData2Agpsd(int cmd, int data1, int data2, int data3) {
		writeData2Agpsd(cmd, data1, data2, data3, AGPS_STUFFING);
	}

	private void writeData2Agpsd(int cmd, int data1, int data2, int data3,
						   int data4)
	{
		// Locking mIO keeps frames from different threads from interleaving on the stream. The
		// reader thread reads without this lock, so a pending read does not block writes.
		synchronized (mIO) {
			try {
				if (mIO.IsOutputReady()) {
					mIO.writeInt(cmd);
					mIO.writeInt(data1);
					mIO.writeInt(data2);
					mIO.writeInt(data3);
					mIO.writeInt(data4);

					mIO.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void writeData2Agpsd(int cmd, int data1, int data2, int data3,
						   int data4, byte[] data5) {
		synchronized (mIO) {
			if (mIO.IsOutputReady()) {
				try {
					mIO.writeInt(cmd);
					mIO.writeInt(data1);
					mIO.writeInt(data2);
					mIO.writeInt(data3);
					mIO.writeInt(data4);

					// Raw bytes follow with no length of their own; the caller puts their count in
					// a header field, as niRequest does in data1.
					mIO.writeBytes(data5);

					mIO.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void writeData2Agpsd(int cmd, int data1, int data2, int data3,
						   int data4, String data5) {
		synchronized (mIO) {
			if (mIO.IsOutputReady()) {
				try {
					mIO.writeInt(cmd);
					mIO.writeInt(data1);
					mIO.writeInt(data2);
					mIO.writeInt(data3);
					mIO.writeInt(data4);

					mIO.writeBytes(data5);

					mIO.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Field1 is the entry count, and each string is preceded by its own byte length: {"123",
	 * "4567"} writes 2 in the header, then 3, "123", 4, "4567".
	 */
	private void writeData2Agpsd(int cmd, String[] strArray) {
		synchronized (mIO) {
			if (mIO.IsOutputReady()) {
				try {
					mIO.writeInt(cmd);
					mIO.writeInt(strArray.length);
					mIO.writeInt(AGPS_STUFFING);
					mIO.writeInt(AGPS_STUFFING);
					mIO.writeInt(AGPS_STUFFING);

					for(String str : strArray) {
						mIO.writeInt(str.getBytes().length);
						mIO.writeBytes(str);
					}
					
					mIO.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Field1 carries the payload length, and the bytes follow directly.
	 */
	private void writeData2Agpsd(int cmd, byte[] data) {
		synchronized (mIO) {
			if (mIO.IsOutputReady()) {
				try {
					mIO.writeInt(cmd);
					mIO.writeInt(data.length);
					mIO.writeInt(AGPS_STUFFING);
					mIO.writeInt(AGPS_STUFFING);
					mIO.writeInt(AGPS_STUFFING);

					mIO.writeBytes(data);

					mIO.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Two strings follow back to back; their byte lengths must already be in the header, as enable
	 * and setProfile put them in data3 and data4.
	 */
	private void writeData2Agpsd(int cmd, int data1, int data2, int data3,
						   int data4, String data5, String data6) {
		synchronized (mIO) {
			if (mIO.IsOutputReady()) {
				try {
					mIO.writeInt(cmd);
					mIO.writeInt(data1);
					mIO.writeInt(data2);
					mIO.writeInt(data3);
					mIO.writeInt(data4);

					mIO.writeBytes(data5);
					mIO.writeBytes(data6);

					mIO.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void writeCdmaProfile2Agpsd(MtkAgpsCdmaProfile profile) {
		synchronized (mIO) {
			if (mIO.IsOutputReady()) {
				try {
					mIO.writeInt(AGPS_CMD_UPDATE_CDMA_PROFILE);
					mIO.writeInt(AGPS_STUFFING);
					mIO.writeInt(AGPS_STUFFING);
					mIO.writeInt(AGPS_STUFFING);
					mIO.writeInt(AGPS_STUFFING);

					// Six ints, then the byte lengths of the five strings, then the strings
					// themselves in the same order.
					mIO.writeInt(profile.mMcpEnable);
					mIO.writeInt(profile.mMcpPort);
					mIO.writeInt(profile.mPdeAddrValid);
					mIO.writeInt(profile.mPdeIpType);
					mIO.writeInt(profile.mPdePort);
					mIO.writeInt(profile.mPdeUrlValid);

					mIO.writeInt(profile.mName.getBytes().length);
					mIO.writeInt(profile.mMcpAddr.getBytes().length);
					mIO.writeInt(profile.mPdeIp4Addr.getBytes().length);
					mIO.writeInt(profile.mPdeIp6Addr.getBytes().length);
					mIO.writeInt(profile.mPdeUrlAddr.getBytes().length);

					mIO.writeBytes(profile.mName);
					mIO.writeBytes(profile.mMcpAddr);
					mIO.writeBytes(profile.mPdeIp4Addr);
					mIO.writeBytes(profile.mPdeIp6Addr);
					mIO.writeBytes(profile.mPdeUrlAddr);
					mIO.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void writeIMSI2Agpsd(int index, String imsi) {
		synchronized (mIO) {
			try {
				if (mIO.IsOutputReady()) {
					mIO.writeInt(AGPS_CMD_UPDATE_IMSI);
					mIO.writeInt(index);
					// Header field1 is the SIM index and field2 the IMSI byte length.
					mIO.writeInt(imsi.getBytes().length);
					mIO.writeInt(AGPS_STUFFING);
					mIO.writeInt(AGPS_STUFFING);

					mIO.writeBytes(imsi);
					mIO.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void writeCellInfo2Agpsd(int sim_id, int networkType, int data1, int data2,
							   int data3, int data4, int data5) {
		synchronized (mIO) {
			try {
				if (mIO.IsOutputReady()) {
					mIO.writeInt(AGPS_CMD_UPDATE_CELLINFO);
					// The header carries the SIM id and network type; the five values after it
					// mean different things per type, as set out at updateCellInfoToAgps.
					mIO.writeInt(sim_id);
					mIO.writeInt(networkType);
					mIO.writeInt(AGPS_STUFFING);
					mIO.writeInt(AGPS_STUFFING);

					mIO.writeInt(data1);
					mIO.writeInt(data2);
					mIO.writeInt(data3);
					mIO.writeInt(data4);
					mIO.writeInt(data5);
					mIO.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void agpsSendBroadcast(Intent intent) {
		// Until BOOT_COMPLETED or the IPO boot action is seen, broadcasts are dropped, not queued;
		// afterwards they go to all users.
		if (mIsBootCompleted) {
			mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
		} else {
			log("agpsSendBroadcast failed due to boot is not cimpleted");
		}
	}

	/*
	 * Send Profile Change Event to other programs (name/addr)
	 */
	private void sendProfileUpdate(MtkAgpsProfile profile) {
		Intent intent = new Intent("com.mediatek.agps.PROFILE_UPDATED");

		intent.putExtra("name", profile.name);
		intent.putExtra("addr", profile.addr);
		intent.putExtra("port", profile.port);
		intent.putExtra("tls", profile.tls);
		intent.putExtra("showType", profile.showType);
		intent.putExtra("backupSlpNameVar", profile.backupSlpNameVar);
		intent.putExtra("code", profile.code);
		intent.putExtra("addrType", profile.addrType);
		intent.putExtra("providerId", profile.providerId);
		intent.putExtra("defaultApn", profile.defaultApn);
		intent.putExtra("optionApn", profile.optionApn);
		intent.putExtra("optionApn2", profile.optionApn2);
		intent.putExtra("appId", profile.appId);
		agpsSendBroadcast(intent);
	}

	/*
	 * Send Status Change Event to others
	 */
	private void sendStatusUpdate() {
		Intent intent = new Intent("com.mediatek.agps.STATUS_UPDATED");

		// status is the boolean mStatus; the other three are the raw int config values, not
		// booleans.
		intent.putExtra("status", mStatus);
		intent.putExtra("roaming", mConfig.roaming);
		intent.putExtra("agpsProtocol", mConfig.agpsProtocol);
		intent.putExtra("niEnable", mConfig.niEnable);
		agpsSendBroadcast(intent);
	}

	/*
	 * Agps Settings: start from built-in defaults, then override with the
	 * values from the profile manager
	 */
	private void initAgpsConfig(MtkAgpsConfig config) {
		// Built-in defaults come first. The profile manager values further down overwrite many of
		// them, so only fields it does not supply, such as the QoP and the periodic and event
		// settings, keep these numbers.
		config.siMode = 1;
		config.setId = 0;
		config.qopHacc = 22;
		config.qopVacc = 0;
		config.qopAge = 0;
		config.qopDelay = 0;
		config.notifyTimeout = 8;
		config.verifyTimeout = 8;
		config.niEnable = 1;
		config.agpsProtocol = 0;
		config.extAddress = "0123456789*#+";
		config.extAddressEnable = 0;
		config.mlcNum = "0123456789*#+";
		config.mlcNumEnable = 0;
		config.suplPosProtocol = 0;
		config.cpMolrType = 0;
		config.log2file = 0;
		config.supl2file = 0;
		config.log2uart = 0;
		config.niIot = 0;
		config.logFileMaxSize = 10;
		config.simIdPref = 1;
		config.roaming = 0;
		config.caEnable = 0;
		config.emEnable = 0;
		config.niTimer = 1;
		config.eCidEnable = 1;
		config.pmtk9975 = 0;
		config.gpevt = 0;
		config.dedicatedAPN = DEDICATED_SUPL_APN_WHEN_DATA_CONN_ON;
		config.suplVersion = 1;
		config.enable3Party = 0;
		config.posMethod = 1;
		config.periodicNumOfFix = 50;
		config.periodicInterval = 60;
		config.periodicStartTime = 30;
		config.eventStartTime = 30;
		config.eventStopTime = 240;
		config.eventType = 0;
		config.eventInterval = 60;
		config.eventMaxNumReport = 6;

		// A single default target area is always installed, so the config frame carries one area
		// unless a caller replaces the list.
		config.targetAreaList = new Parcelable[1];

		MtkAgpsTargetArea area = new MtkAgpsTargetArea();
		area.type = 0;
		area.radius = 1000;
		area.latSign = 0;
		area.lat = 35.666668F;
		area.lng = 139.75F;
		config.targetAreaList[0] = area;

		// Resetting the config also clears both MSISDN settings to empty.
		mSILRMsisdn = "";
		mSI3PartyMsisdn = new String[]{""};

		config.simIdPref = mProfileManager.getCpPreferSim();
		config.niEnable = (mProfileManager.getNiStatus()) ? 1 : 0;
		config.roaming = mProfileManager.getRoamingStatus() ? 1 : 0;
		config.agpsProtocol = (mProfileManager.getCpUpSelection()) ? 1 : 0;
		config.notifyTimeout = mProfileManager.getNotifyTimeout();
		config.verifyTimeout = mProfileManager.getVerifyTimeout();
		config.siMode = mProfileManager.getSiMode();
		config.caEnable = mProfileManager.getCaStatus() ? 1 : 0;
		config.eCidEnable = mProfileManager.getEcidStatus() ? 1 : 0;
		config.pmtk9975 = mProfileManager.getPmtk997_5() ? 1 : 0;
		config.gpevt = mProfileManager.getGpevt() ? 1 : 0;
		config.dedicatedAPN = mProfileManager.getDedicatedAPN();
		config.suplVersion = mProfileManager.getSuplVersion();
		config.evdoAgpsPrefer = mProfileManager.getEvdoPrefer();

		// The payload is taken from the profile manager here and sent by the constructor and on
		// every reconnect.
		mEpcMolrLppPayload = mProfileManager.getEpcMolrLppPayload();
	}

	private void dumpAgpsConfig(MtkAgpsConfig config) {
		
		if (GPS_DEBUG) {
			log("dumpAgpsConfig mode=" + config.siMode
				+ " (0:MA 1:MB 2:Standalone)"
				+ " molr=" + config.agpsProtocol
				+ " (0:UP 1:CP)"
				+ " iot=" + config.niIot);
			log("" + config);
		}
	}

	/*
	 * Agps Settings: if the profile manager has no default profile, use
	 * google's default profile
	 */
	private void initAgpsProfile(MtkAgpsProfile profile) {
		// Copies the profile manager's default into the given object field by field, so existing
		// references to mProfile see the change. With no default, a built-in profile on port 7275
		// with tls set to 1 is used.
		MtkAgpsProfile p = mProfileManager.getDefaultProfile();
		if (p == null) {
			log("using default Google profile");
			profile.addr = "supl.google.com";
			profile.name = "GOOGLE";
			profile.port = 7275;
			profile.tls = 1;
			profile.code = "GOOGLE";
			profile.backupSlpNameVar = "GOOGLE_SPL_Name";
			profile.showType = 0;
			profile.addrType = null;
			profile.providerId = null;
			profile.defaultApn = null;
			profile.optionApn = null;
			profile.optionApn2 = null;
			profile.appId = null;
		} else {
			if (GPS_DEBUG) {
				log("using /etc/agps_profiles_conf.xml defaultProfile=" + p);
			}
			profile.addr = p.addr;
			profile.name = p.name;
			profile.port = p.port;
			profile.tls = p.tls;
			profile.code = p.code;
			profile.backupSlpNameVar = p.backupSlpNameVar;
			profile.showType = p.showType;
			profile.addrType = p.addrType;
			profile.providerId = p.providerId;
			profile.defaultApn = p.defaultApn;
			profile.optionApn = p.optionApn;
			profile.optionApn2 = p.optionApn2;
			profile.appId = p.appId;
		}
	}

	private void initCdmaProfile(MtkAgpsCdmaProfile cdmaProfile) {
		// Same in-place copy for the CDMA profile, with built-in placeholders when the profile
		// manager has no default. Every string stays non-null, so writeCdmaProfile2Agpsd can use
		// them all.
		MtkAgpsCdmaProfile c = mProfileManager.getDefaultCdmaProfile();
		if (c == null) {
			log("using default profile for CDMA");
			cdmaProfile.mName = "default CDMA profile";
			cdmaProfile.mMcpEnable = 0;
			cdmaProfile.mMcpAddr = "www.cdma.com";
			cdmaProfile.mMcpPort = 12345;
			cdmaProfile.mPdeAddrValid = 0;
			cdmaProfile.mPdeIpType = 0;
			cdmaProfile.mPdeIp4Addr = "1.1.1.1";
			cdmaProfile.mPdeIp6Addr = "1.2.3.4.5.6.7.8.9.0.1.2.3.4.5.6";
			cdmaProfile.mPdePort = 12345;
			cdmaProfile.mPdeUrlValid = 0;
			cdmaProfile.mPdeUrlAddr = "";
		} else {
			log("using /etc/agps_profiles_conf.xml for CDMA defaultProfile=" + c);
			cdmaProfile.mName = c.mName;
			cdmaProfile.mMcpEnable = c.mMcpEnable;
			cdmaProfile.mMcpAddr = c.mMcpAddr;
			cdmaProfile.mMcpPort = c.mMcpPort;
			cdmaProfile.mPdeAddrValid = c.mPdeAddrValid;
			cdmaProfile.mPdeIpType = c.mPdeIpType;
			cdmaProfile.mPdeIp4Addr = c.mPdeIp4Addr;
			cdmaProfile.mPdeIp6Addr = c.mPdeIp6Addr;
			cdmaProfile.mPdePort = c.mPdePort;
			cdmaProfile.mPdeUrlValid = c.mPdeUrlValid;
			cdmaProfile.mPdeUrlAddr = c.mPdeUrlAddr;
		}
	}

	/**
	 * Outside a binder call, Binder.getCallingPid returns this process's own pid, so internal
	 * callers such as changeSlpProfileBasedOnMccMnc log the service's own process.
	 */
	private String getCallingProcessInfo() {
		return " Pid=" + Binder.getCallingPid() + " AppName="
			+ getProcessName(Binder.getCallingPid());
	}

	/**
	 * Linear search of the running processes; returns null when the pid is not in the list.
	 */
	private String getProcessName(int pid) {
		ActivityManager am = (ActivityManager) mContext
			.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList;
		procList = am.getRunningAppProcesses();
		if (procList != null) {
			Iterator localIterator = procList.iterator();
			while (localIterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo proc;
				proc = (ActivityManager.RunningAppProcessInfo) localIterator.next();
				if (proc.pid == pid) {
					return proc.processName;
				}
			}
		}

		return null;
	}

	/**
	 * The network info travels in obj, and the address and emergency flag in the data bundle. A
	 * null slpAddr is stored as null and later means keep the previous address.
	 */
	private void sendMessageToApnHandler(int what, String slpAddr, NetworkInfo info, boolean isEmergency) {
		Message m = new Message();
		m.what = what;
		m.obj = info;
		Bundle b = new Bundle();
		b.putString("slpAddr", slpAddr);
		b.putBoolean("isEmergency", isEmergency);
		m.setData(b);
		mApnHandler.sendMessage(m);
	}

	class ApnHandler extends Handler
	{
		/**
		 * Runs on its own HandlerThread, so DNS lookups and connectivity calls happen there rather
		 * than on the caller's thread. mSessionOn gates route requests: ENABLE_SESSION or
		 * START_USING_NETWORK sets it, and the first route request or STOP_USING_NETWORK clears
		 * it.
		 */
		public static final int EVENT_ENABLE_SESSION = 0;
		public static final int EVENT_START_USING_NETWORK = 1;
		public static final int EVENT_STOP_USING_NETWORK = 2;
		public static final int EVENT_REQUEST_ROUTE_TO_HOST = 3;
		public static final int EVENT_GET_NETWORK_TYPE_BY_IP = 4;

		/**
		 * SIM index chosen for the dedicated APN; doStopUsingNetworkFeature reuses it, so start
		 * and stop target the same SIM.
		 */
		private int mSimUsed = 0;
		private boolean mSessionOn = false;
		private boolean mIsEmergency;
		private String mSlpAddr;

		// ^ -- Matches the starting position of the input.
		// $ -- Matches the ending position of the input.
		private static final String IPADDRESS_PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
			
		private Pattern mPattern = Pattern.compile(IPADDRESS_PATTERN);

		private boolean isIPAddress(String ip) {
			return mPattern.matcher(ip).matches();
		}

		public ApnHandler(Looper l) {
			super(l);
		}

		// Reverse the byte order of the address
		private int changeOrder(int input) {
			// Swaps the four bytes, e.g. 0x0100000A becomes 0x0A000001.
			int output = ((input >> 24) & 0x000000FF) |
						 ((input >> 8)  & 0x0000FF00) |
						 ((input << 8)  & 0x00FF0000) |
						 ((input << 24) & 0xFF000000);
			return output;
		}

		/**
		 * Resolves through getaddrinfo, limited to IPv4 stream results, and takes the first IPv4
		 * answer. The bytes are packed with the first octet in the low byte, so bytes 1, 2, 3, 4
		 * give 0x04030201. Returns -1 on lookup failure or when no IPv4 address comes back.
		 */
		private int lookupHost(String hostname) {
			InetAddress[] inetAddress;
			byte[] addrBytes=null;
			int addr=-1;

			try {
				StructAddrinfo hints = new StructAddrinfo();
				hints.ai_flags = OsConstants.AI_ADDRCONFIG;
				hints.ai_family = OsConstants.AF_INET;
				hints.ai_socktype = OsConstants.SOCK_STREAM;

				logs("before getByName  hostname=[" + hostname + "]");
				inetAddress = Libcore.os.getaddrinfo(hostname, hints);
				log("after  getByName  size=" + inetAddress.length);
				
			} catch (Exception e) {
				loge("cannot get IP address from hostname=[" + hostname + "]");
				e.printStackTrace();
				return addr;
			}

			for (InetAddress a : inetAddress) {
				if (a instanceof Inet4Address) {
					logs("after  getByName  addr=[" + a.getHostAddress() + "]");
					addrBytes = a.getAddress();
					break;
				}
			}

			if (addrBytes == null) {
				loge("there is no IPv4 address returned from DNS");
			} else {
				addr = ((addrBytes[3] & 0xff) << 24)
					| ((addrBytes[2] & 0xff) << 16)
					| ((addrBytes[1] & 0xff) << 8)
					|  (addrBytes[0] & 0xff);
			}
			
			return addr;
		}

		private int doStartUsingNetworkFeature() {
			int result;
			// check specified network is available
			if (mTotalSimNum != 1) {
				mSimUsed = 0;
				// Picks the first SIM that is in service, has data and is not on CDMA; if none
				// qualifies, mSimUsed stays 0.
				for (int i = 0; i < mAgpsPhoneListener.length; i++) {
					AgpsPhoneStateListener listener = mAgpsPhoneListener[i];
					int networkType = listener.getNetworkType();
					if (listener.isSimReady() && listener.isDataConnected()
						&& (networkType != AgpsPhoneStateListener.NETWORK_TYPE_CDMA)) {
						mSimUsed += i;
						break;
					}
				}
	
				if (GPS_DEBUG) {
					log("doStartUsingNetworkFeature mSimUsed=" + mSimUsed);
				}
	
				result = mConnMgr.startUsingNetworkFeatureGemini(ConnectivityManager.TYPE_MOBILE,
							"enableSUPL", mSimUsed);
			} else {
				result = mConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						 "enableSUPL");
			}
			return result;
		}

		private int doStopUsingNetworkFeature() {
			int result;
			if (mTotalSimNum == 1) {
				result = mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
							 "enableSUPL");
			} else {
				result = mConnMgr.stopUsingNetworkFeatureGemini(ConnectivityManager.TYPE_MOBILE,
						 "enableSUPL", mSimUsed);
			}
			return result;
		}

		private void doRequestRouteToHost(String slpAddr) {
			int ipaddr = lookupHost(slpAddr);

			// A failed lookup reports DATA_CONN_FAILED. Otherwise the route result is only logged
			// and DATA_CONN_OPEN is sent either way, with the address byte-swapped by changeOrder:
			// 0x04030201 is sent as 0x01020304.
			if (ipaddr == -1) {
				writeData2Agpsd(AGPS_CMD_DATA_CONN_FAILED);
			} else {
				if (!mConnMgr.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_SUPL, ipaddr)) {
					loge("requestRouteToHost failed for hostname=[" + slpAddr + "]");
				} 
				writeData2Agpsd(AGPS_CMD_DATA_CONN_OPEN, changeOrder(ipaddr));
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String tmpSlpAddr;
			int result;
			NetworkInfo info;
			
			switch (msg.what) {
			case EVENT_ENABLE_SESSION:
				mSessionOn = true;
				break;
			case EVENT_START_USING_NETWORK:
				mSlpAddr = bundle.getString("slpAddr");
				mIsEmergency = bundle.getBoolean("isEmergency");
				mSessionOn = true;
				result = doStartUsingNetworkFeature();
				logs("startUsingNetworkFeature  result=" + result + " isEmergency=" + mIsEmergency);
				// Result 0 (already active) routes at once. Result 1 (started) waits for the SUPL
				// connectivity broadcast to trigger routing. Any other result also queues a route
				// request, which then tries the lookup over whatever network is up.
				if (result == 0) {
					if (GPS_DEBUG) {
						log("APN_ALREADY_ACTIVE");
					}
					sendMessageToApnHandler(ApnHandler.EVENT_REQUEST_ROUTE_TO_HOST, null, null, mIsEmergency);
				} else if (result == 1) {
					if (GPS_DEBUG) {
						log("APN_REQUEST_STARTED");
					}
				} else {
					if (GPS_DEBUG) {
						log("APN_REQUEST_FAILED");
					}
					sendMessageToApnHandler(ApnHandler.EVENT_REQUEST_ROUTE_TO_HOST, null, null, mIsEmergency);
				}
				break;

			case EVENT_STOP_USING_NETWORK:
				mSessionOn = false;
				mIsEmergency = false;
				logs("stopUsingNetworkFeature");
				doStopUsingNetworkFeature();
				// agpsd is told the connection is closed whatever stopUsingNetworkFeature returns.
				writeData2Agpsd(AGPS_CMD_DATA_CONN_CLOSED);
				break;
				
			case EVENT_REQUEST_ROUTE_TO_HOST:
				// The session flag is consumed here, so only the first route request of a session
				// acts; later ones, such as a second connectivity broadcast, are logged and
				// ignored.
				if (mSessionOn) {
					mSessionOn = false;
					if (GPS_DEBUG) {
						log("requestRouteToHost");
					}
					tmpSlpAddr = bundle.getString("slpAddr");
					// A null address in the message keeps the one stored by START_USING_NETWORK.
					if (tmpSlpAddr != null) {
						mSlpAddr = tmpSlpAddr;
					}
								
					info = (NetworkInfo) msg.obj;
					if (info == null) {
						doRequestRouteToHost(mSlpAddr);
					} else if (info.isConnected() == false) {
						loge("info.isConnected is false");
						writeData2Agpsd(AGPS_CMD_DATA_CONN_FAILED);
					} else {
						doRequestRouteToHost(mSlpAddr);
					}
				} else {
					loge("EVENT_REQUEST_ROUTE_TO_HOST rcv, but session is not enabled");
				}
				break;

			case EVENT_GET_NETWORK_TYPE_BY_IP: {
				// Diagnostics only: logs each connected network's link addresses and sends nothing
				// to agpsd.
				log("getNetworkTypeByIP");
				NetworkInfo[] infoArray = mConnMgr.getAllNetworkInfo();
				for (NetworkInfo info2 : infoArray) {
					log("TypeName=" + info2.getTypeName()+" isConnected=" + info2.isConnected() + " extraInfo=" + info2.getExtraInfo());
					if (info2.isConnected()) {
						LinkProperties linkProperties = mConnMgr.getLinkProperties(info2.getType());
						Collection<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
						for(LinkAddress addr : linkAddresses)
							log("  hostAddress=[" + addr.getAddress().getHostAddress() + "]");
					}
				}}
				break;

			default:
				loge("ApnHandler  handleMessage unknown message=" + msg.what);
				break;
			}
		}
	}

	private void emergencyCallState(int state) {
		// Only states 0 and 1 are forwarded; other states are logged and dropped.
		if (state == 0) {
			log("Emergency Call Ended");
		} else if (state == 1) {
			log("Emergency Call Dialed");
		} else {
			loge("Unknown Emergency Call State=" + state);
			return;
		}
		writeData2Agpsd(AGPS_CMD_EMERGENCY_STATE, state);
	}

	private void GpsState(boolean state) {
		if (state == false) {
			log("GPS Stop");
			writeData2Agpsd(AGPS_CMD_GPS_STATE, 0x0);
		} else {
			log("GPS start");
			writeData2Agpsd(AGPS_CMD_GPS_STATE, 0x1);
		}
	}

	/**
	 * NI frame: field1 is the payload length, field2 is 1 if the GPS provider is enabled in
	 * settings, fields 3 and 4 are -1, then the raw push or SMS bytes follow. Always returns 0.
	 */
	private int niRequest(byte data[]) {
		writeData2Agpsd(AGPS_CMD_NI_REQ, data.length,
			isGpsAvailable() ? 1 : 0, -1, -1, data);
		return 0;
	}

	private void updateAllCurrnetConfig2Agpsd() {
		// Does nothing while the socket is marked down. enable() or disable() is chosen from
		// mStatus, and enable() itself resends the profile, the CDMA profile, IMSI and cell info,
		// so the CDMA profile goes out twice when enabled.
		if (mIsSocketOK) {
			log("updateAllCurrnetConfig2Agpsd");
			writeAgpsConfig2Agpsd(mConfig);
			writeCdmaProfile2Agpsd(mCdmaProfile);
			
			if (mStatus) {
				enable();
			} else {
				disable();
			}

			for (int i = 0; i < mAgpsPhoneListener.length; i++) {
				AgpsPhoneStateListener listener = mAgpsPhoneListener[i];
				// The array index serves as the SIM id, matching each listener's mSimId.
				writeData2Agpsd(AGPS_CMD_SIM_ROAMING_STATE, i, listener.isNetworkRoaming() ? 1 : 0);
				writeData2Agpsd(AGPS_CMD_SIM_STATE, i, listener.isSimReady() ? 1 : 0);
				writeData2Agpsd(AGPS_CMD_SIM_DATA_CONN_STATE, i, listener.isDataConnected() ? 1 : 0);
			}
			writeData2Agpsd(AGPS_CMD_WIFI_DATA_CONN, (mDataConnWifi) ? 1 : 0);
			writeData2Agpsd(AGPS_CMD_NW_IPADDR, mIpAddr.length(), AGPS_STUFFING,
				AGPS_STUFFING, AGPS_STUFFING, mIpAddr);
			writeData2Agpsd(AGPS_CMD_SET_SILR_MSISDN, mSILRMsisdn.getBytes().length, AGPS_STUFFING,
				AGPS_STUFFING, AGPS_STUFFING, mSILRMsisdn);
			writeData2Agpsd(AGPS_CMD_SET_3PARTY_MSISDN, mSI3PartyMsisdn);
			writeData2Agpsd(AGPS_CMD_UPDATE_EPC_MORL_LPP_PAYLOAD, mEpcMolrLppPayload);
		} 
	}
}

/*
 * Turns an Android SignalStrength snapshot into a bar level from 0 to 4. One shared instance holds
 * the latest snapshot stored by newInstance, and getLevel then scores it as CDMA/EVDO when the
 * snapshot is not GSM, otherwise as LTE, falling back to GSM when LTE scores 0. LTE readings and
 * the GSM RSCP value are fetched by reflection and read as 0 when that fails, so 0 is treated as
 * "not reported" throughout. Within each technology two metrics are scored separately and the
 * lower level wins.
 */
package com.vallalor.common.statusbar;

import android.telephony.SignalStrength;

import com.vallalor.common.util.Log;

public class VallalorSignalStrength {
	private final static String TAG = VallalorSignalStrength.class.getSimpleName();
	public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
	public static final int SIGNAL_STRENGTH_POOR = 1;
	public static final int SIGNAL_STRENGTH_MODERATE = 2;
	public static final int SIGNAL_STRENGTH_GOOD = 3;
	public static final int SIGNAL_STRENGTH_GREAT = 4;
	/**
	 * Shared instance; every caller of newInstance gets this same object.
	 */
	private static VallalorSignalStrength sSignalStrength;
	// lte signal threshold
	private static final int[] RSRP_THRESH_STRICT =
	{
	    -140, -115, -105, -95, -85, -44
	};
	private SignalStrength mStrength;
	private VallalorSignalStrength() {}
	
	/**
	 * Replaces the snapshot on the shared object, so anyone still holding a reference sees the new
	 * snapshot from then on.
	 */
	public static VallalorSignalStrength newInstance(SignalStrength ss) {
		if(sSignalStrength == null) {
			sSignalStrength = new VallalorSignalStrength();
		}
		sSignalStrength.mStrength = ss;
		return sSignalStrength;
	}
	/**
	 * Returns 0 for a null snapshot; an LTE result of 0 is treated as "no LTE" and replaced by the
	 * GSM level.
	 */
	public int getLevel() {
		int level;
		if(mStrength == null) {
			level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
		}else if(isCdma(mStrength)) {
			level = getCdmaLevel();
		}else {
			level = getLteLevel(mStrength);
			if (level == SIGNAL_STRENGTH_NONE_OR_UNKNOWN){
	            level = getGsmLevel();
	        }
		}
		return level;
	}
	private boolean isCdma(SignalStrength signalStrength) {
		return (signalStrength != null && !signalStrength.isGsm());
	}
	private int getGsmLevel() {
		return getGsmLevel(mStrength);
	}
	private int getLteLevel(SignalStrength ss) {
		int levelDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
		// -1 is a separate sentinel for "no usable level", distinct from level 0 which is a real
		// score of no signal.
		int levelRsrp = SIGNAL_STRENGTH_NONE_OR_UNKNOWN - 1;
		int levelSnr = SIGNAL_STRENGTH_NONE_OR_UNKNOWN - 1;
		int lteRsrp = getLteRsrp(ss);
		int lteRssnr = getLteRssnr(ss);
		int lteSignalStrength = getLteSignalStrength(ss);
		Log.i(TAG, "lteRsrp:"+lteRsrp+", lteRssnr:"+lteRssnr+", lteSignalStrength:"+lteSignalStrength);
	    // An RSRP of exactly 0 counts as not reported, matching the 0 returned when reflection
	    // fails.
	    if (lteRsrp != SIGNAL_STRENGTH_NONE_OR_UNKNOWN)
	    {
	        /* Level 4 is "great" | Level 0 is "no signal" | -1 means out of range. */
	        if (lteRsrp > RSRP_THRESH_STRICT[5])
	        {
	        	// Above -44 is out of range. E.g. -100 fails the -85 and -95 checks but passes
	        	// -105, giving MODERATE (2); below -140 no branch matches and the level stays -1.
	        	levelRsrp = SIGNAL_STRENGTH_NONE_OR_UNKNOWN - 1;
	        }
	        else if (lteRsrp >= RSRP_THRESH_STRICT[4])
	        {
	            levelRsrp = SIGNAL_STRENGTH_GREAT;
	        }
	        else if (lteRsrp >= RSRP_THRESH_STRICT[3])
	        {
	            levelRsrp = SIGNAL_STRENGTH_GOOD;
	        }
	        else if (lteRsrp >= RSRP_THRESH_STRICT[2])
	        {
	            levelRsrp = SIGNAL_STRENGTH_MODERATE;
	        }
	        else if (lteRsrp >= RSRP_THRESH_STRICT[1])
	        {
	            levelRsrp = SIGNAL_STRENGTH_POOR;
	        }
	        else if (lteRsrp >= RSRP_THRESH_STRICT[0])
	        {
	        	levelRsrp = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
	        }
	    }
	    // An RSSNR of exactly 0 is skipped as not reported. E.g. 50 is not above 300 or at least
	    // 130 but is at least 45, giving GOOD (3); below -200 the level stays -1.
	    if (lteRssnr != SIGNAL_STRENGTH_NONE_OR_UNKNOWN)
	    {
	        /* Level 4 is "great" | Level 0 is "no signal" | -1 means out of range. */
	        if (lteRssnr > 300)
	        {
	        	levelSnr = SIGNAL_STRENGTH_NONE_OR_UNKNOWN - 1;
	        }
	        else if (lteRssnr >= 130)
	        {
	            levelSnr = SIGNAL_STRENGTH_GREAT;
	        }
	        else if (lteRssnr >= 45)
	        {
	            levelSnr = SIGNAL_STRENGTH_GOOD;
	        }
	        else if (lteRssnr >= 10)
	        {
	            levelSnr = SIGNAL_STRENGTH_MODERATE;
	        }
	        else if (lteRssnr >= -30)
	        {
	            levelSnr = SIGNAL_STRENGTH_POOR;
	        }
	        else if (lteRssnr >= -200)
	        {
	        	levelSnr = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
	        }
	    }
	    /* Now, we will configure the appropriate signal level based upon the fact if one metric is present. */
	    Log.i(TAG, "getLTELevel - rsrp:"+lteRsrp+" snr:"+lteRssnr+" rsrpIconLevel:"+levelRsrp+" snrIconLevel:"+levelSnr);
	    // Both usable: the lower wins, e.g. RSRP level 2 and SNR level 3 give 2. Only SNR: SNR is
	    // used. Only RSRP: the final else uses RSRP. Neither: the signal strength fallback below
	    // decides, so the result is always 0 to 4.
	    if ((levelSnr != SIGNAL_STRENGTH_NONE_OR_UNKNOWN - 1) && (levelRsrp != SIGNAL_STRENGTH_NONE_OR_UNKNOWN - 1))
	    {
	        levelDbm = (levelRsrp < levelSnr ? levelRsrp : levelSnr);
	    }
	    else if (levelSnr != SIGNAL_STRENGTH_NONE_OR_UNKNOWN - 1)
	    {
	    	levelDbm = levelSnr;
	    }
	    else if (levelRsrp == SIGNAL_STRENGTH_NONE_OR_UNKNOWN - 1)
	    {
	        /* Neither RSRP nor SNR is usable, fall back to the LTE signal strength */
	    	levelDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
	        // E.g. 10 is not above 63 or at least 12 but is at least 8, giving GOOD (3); values
	        // above 63 or below 0 leave the level at 0.
	        if (lteSignalStrength != SIGNAL_STRENGTH_NONE_OR_UNKNOWN)
	        {
	            if (lteSignalStrength > 63)
	            {
	            	levelDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
	            }
	            else if (lteSignalStrength >= 12)
	            {
	            	levelDbm = SIGNAL_STRENGTH_GREAT;
	            }
	            else if (lteSignalStrength >= 8)
	            {
	            	levelDbm = SIGNAL_STRENGTH_GOOD;
	            }
	            else if (lteSignalStrength >= 5)
	            {
	            	levelDbm = SIGNAL_STRENGTH_MODERATE;
	            }
	            else if (lteSignalStrength >= 0)
	            {
	            	levelDbm = SIGNAL_STRENGTH_POOR;
	            }
	        }
	    }
	    else
	    {
	    	levelDbm = levelRsrp;
	    }
		return levelDbm;
	}
	/**
	 * Any exception, including a missing method or a null snapshot, is swallowed and yields 0,
	 * which callers read as not reported.
	 */
	private int getLteRssnr(SignalStrength ss) {
		int lteRssnr = 0;
		try {
			lteRssnr = (Integer)SignalStrength.class.getMethod("getLteRssnr").invoke(ss);
		}catch(Exception e) {
		}
		return lteRssnr;
	}
	private int getLteRsrp(SignalStrength ss) {
		int lteRsrp = 0;
		try {
			lteRsrp = (Integer)SignalStrength.class.getMethod("getLteRsrp").invoke(ss);
		}catch(Exception e) {
		}
		return lteRsrp;
	}
	private int getLteSignalStrength(SignalStrength ss) {
		int lteSignalStrength = 0;
		try {
			lteSignalStrength = (Integer)SignalStrength.class.getMethod("getLteSignalStrength").invoke(ss);
		}catch(Exception e) {
		}
		return lteSignalStrength;
	}
	private int getGsmRscpQdbm(SignalStrength ss) {
		int qdbm = 0;
		try {
			qdbm = (Integer)SignalStrength.class.getMethod("getGsmRscpQdbm").invoke(ss);
		}catch(Exception e) {
		}
		return qdbm;
	}
	/**
	 * If either technology scores 0 the other is used alone, e.g. CDMA 3 with EVDO 0 gives 3; with
	 * both known, CDMA 3 and EVDO 1 give 1.
	 */
	private int getCdmaLevel() {
		int cdmaLevel = getCdmaLevel(mStrength);
		int evdoLevel = getEvdoLevel(mStrength);
		int level;
		if (evdoLevel == SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
            /* We don't know evdo, use cdma */
			level = cdmaLevel;
        } else if (cdmaLevel == SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
            /* We don't know cdma, use evdo */
        	level = evdoLevel;
        } else {
            /* We know both, use the lowest level */
        	level = cdmaLevel < evdoLevel ? cdmaLevel : evdoLevel;
        }
		return level;
	}
	private int getCdmaLevel(SignalStrength ss) {
		int level;
        final int cdmaDbm = ss.getCdmaDbm();
        final int cdmaEcio = ss.getCdmaEcio();
        int levelDbm;
        int levelEcio;
        // E.g. a CDMA dBm of -90 misses -75 and -85 but passes -95, giving MODERATE (2); an Ec/Io
        // of -120 passes -130, also MODERATE, so the level is 2.
        if (cdmaDbm >= -75) {
            levelDbm = SIGNAL_STRENGTH_GREAT;
        } else if (cdmaDbm >= -85) {
            levelDbm = SIGNAL_STRENGTH_GOOD;
        } else if (cdmaDbm >= -95) {
            levelDbm = SIGNAL_STRENGTH_MODERATE;
        } else if (cdmaDbm >= -100) {
            levelDbm = SIGNAL_STRENGTH_POOR;
        } else {
            levelDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }
        // Ec/Io are in dB*10
        if (cdmaEcio >= -90) {
            levelEcio = SIGNAL_STRENGTH_GREAT;
        } else if (cdmaEcio >= -110) {
            levelEcio = SIGNAL_STRENGTH_GOOD;
        } else if (cdmaEcio >= -130) {
            levelEcio = SIGNAL_STRENGTH_MODERATE;
        } else if (cdmaEcio >= -150) {
            levelEcio = SIGNAL_STRENGTH_POOR;
        } else {
            levelEcio = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }
        level = (levelDbm < levelEcio) ? levelDbm : levelEcio;
        Log.i(TAG, "getCdmaLevel="+level);
        return level;
	}
	private int getEvdoLevel(SignalStrength ss) {
		int level;
        int evdoDbm = ss.getEvdoDbm();
        int evdoSnr = ss.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;
        // E.g. an EVDO dBm of -80 passes -90 (MODERATE) and an SNR of 6 passes 5 (GOOD); the
        // lower, 2, is returned.
        if (evdoDbm >= -65) {
            levelEvdoDbm = SIGNAL_STRENGTH_GREAT;
        } else if (evdoDbm >= -75) {
            levelEvdoDbm = SIGNAL_STRENGTH_GOOD;
        } else if (evdoDbm >= -90) {
            levelEvdoDbm = SIGNAL_STRENGTH_MODERATE;
        } else if (evdoDbm >= -105) {
            levelEvdoDbm = SIGNAL_STRENGTH_POOR;
        } else {
            levelEvdoDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }
        if (evdoSnr >= 7) {
            levelEvdoSnr = SIGNAL_STRENGTH_GREAT;
        } else if (evdoSnr >= 5) {
        	levelEvdoSnr = SIGNAL_STRENGTH_GOOD;
        } else if (evdoSnr >= 3) {
        	levelEvdoSnr = SIGNAL_STRENGTH_MODERATE;
        } else if (evdoSnr >= 1) {
        	levelEvdoSnr = SIGNAL_STRENGTH_POOR;
        } else {
        	levelEvdoSnr = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }
        level = (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
        Log.i(TAG, "getEvdoLevel="+level);
        return level;
	}
	/**
	 * A nonzero RSCP selects the thresholds: negative RSCP uses the stricter ASU cut-offs 15, 12
	 * and 9 with a floor above 5, while positive or zero RSCP uses 12, 8 and 5 with a floor above
	 * 2. An ASU of 99, the GSM code for unknown, always gives 0.
	 */
	private int getGsmLevel(SignalStrength ss) {
		int level;
		int asu = ss.getGsmSignalStrength();
        int gsmRscpQdbm = getGsmRscpQdbm(ss);
        if (gsmRscpQdbm != SIGNAL_STRENGTH_NONE_OR_UNKNOWN ) {
            if (gsmRscpQdbm < 0) {
            	if (asu > 5 && asu != 99) {
	            	// E.g. ASU 10 with a negative RSCP reaches only the 9 cut-off and gives
	            	// MODERATE, while the same ASU in the other branches passes 8 and gives GOOD.
	            	if (asu >= 15) level = SIGNAL_STRENGTH_GREAT;
	            	else if (asu >= 12) level = SIGNAL_STRENGTH_GOOD;
	            	else if (asu >= 9) level = SIGNAL_STRENGTH_MODERATE;
	            	else level = SIGNAL_STRENGTH_POOR;
            	}else {
            		level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            	}
            } else {
            	if (asu > 2 && asu != 99) {
	            	if (asu >= 12) level = SIGNAL_STRENGTH_GREAT;
	            	else if (asu >= 8) level = SIGNAL_STRENGTH_GOOD;
	            	else if (asu >= 5) level = SIGNAL_STRENGTH_MODERATE;
	            	else level = SIGNAL_STRENGTH_POOR;
            	}else {
            		level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            	}
            }
        } else {
            // Level from the GSM ASU value only
        	if (asu > 2 && asu != 99) {
            	if (asu >= 12) level = SIGNAL_STRENGTH_GREAT;
            	else if (asu >= 8) level = SIGNAL_STRENGTH_GOOD;
            	else if (asu >= 5) level = SIGNAL_STRENGTH_MODERATE;
            	else level = SIGNAL_STRENGTH_POOR;
        	}else {
        		level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        	}
        	// Logged only on the ASU-only path; the RSCP branches return without logging.
        	Log.i(TAG, "getGsmLevel="+level);
        }
        return level;
	}
}

package com.vallalor.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Locale;

public class PrivateApis {

	static final String TAG = PrivateApis.class.getSimpleName();

	static public Object callMethod(Class<?> classToCall, Object receiver, String method) {
		return callMethod(classToCall, receiver, method, null, null);
	}

	/**
	 * Lenient wrapper around callMethodUnsafe: it never throws and logs failures with the method
	 * and class names.
	 */
	static public Object callMethod(Class<?> classToCall, Object receiver,
			String method, Class<?>[] parametersTypes, Object[] args) {
		Object o = null;
		try {
			// Every failure, including a missing method or class, is logged and turned into a null
			// result. Callers cannot tell that apart from a method that returned null.
			o = callMethodUnsafe(classToCall, receiver, method, parametersTypes, args);
		} catch (Exception e) {
			// should not happen. unless API level does not have the method we are calling
			Log.e(TAG, "Failed calling " + method + "() of class " + classToCall.getSimpleName(), e);
		}
		return o;
	}
	
	/**
	 * Static-method form: the receiver is always null.
	 */
	public static Object callMethodUnsafe(Class<?> classToCall, String method, 
			Class<?>[] parametersTypes, Object[] args) throws IllegalAccessException, 
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		return callMethodUnsafe(classToCall, null, method, parametersTypes, args);
	}
	
	public static Object callMethodUnsafe(Class<?> classToCall, String method) throws IllegalAccessException, 
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		return callMethodUnsafe(classToCall, null, method, null, null);
	}
	
	public static Object callMethodUnsafe(Class<?> classToCall, Object receiver, String method)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		return callMethodUnsafe(classToCall, receiver, method, null, null);
	}

	public static Object callMethodUnsafe(Class<?> classToCall, Object receiver, String method, 
			Class<?>[] parametersTypes, Object[] args) throws IllegalAccessException, IllegalArgumentException, 
			InvocationTargetException, NoSuchMethodException {
		// getMethod finds only public methods, including inherited ones. A null parametersTypes
		// means a method with no parameters, and a null receiver calls a static method. Failures
		// propagate to the caller.
		return classToCall.getMethod(method, parametersTypes).invoke(receiver, args);
	}

	public static Class<?> callClass(String className) {
		Class<?> c = null;
		try {
			// Returns null when the class cannot be found, so callers must check before using the
			// result.
			c = Class.forName(className);
		} catch (ClassNotFoundException shouldNotHappen) {
			Log.e(TAG, "error get class "+className, shouldNotHappen);
		}
		return c;
	}

	/**
	 * Returns the detected country ISO code, falling back to the default locale's country.
	 */
	public static String getCurrentCountryIso(Context context) {
		String sCurrentCountryIso = getCurrentCountryIsoWithoutFallBack(context);
		// Only a null from detection triggers the locale fallback. Any non-null code from the
		// detector is returned as is.
		if (sCurrentCountryIso == null) {
			sCurrentCountryIso = Locale.getDefault().getCountry();
		}
		return sCurrentCountryIso;
	}

	public static String getCurrentCountryIsoWithoutFallBack(Context context) {
		// Each step can come back null: no detector service, no detected country, or no ISO code.
		// Any of them makes the result null.
		Object detector = context.getSystemService(ContextExposed.COUNTRY_DETECTOR);
		if (detector != null) {
			Object country = CountryDetectorExposed.detectCountry(detector);
			if (country != null) {
				String countryIso = CountryExposed.getCountryIso(country);
				if (countryIso != null) {
					return countryIso;
				}
			}
		}
		return null;
	}

	private static TelecomManager getTelecomManager() {
		return (TelecomManager) SApp.getApplication().getSystemService(Context.TELECOM_SERVICE);
	}

	public static boolean phoneIsInUse() {
		boolean phoneInUse = false;
		try {
			// Any throwable, such as a missing READ_PHONE_STATE, leaves the answer false.
			phoneInUse = getTelecomManager().isInCall();
		} catch (Throwable e) {
			Log.e(TAG, "phoneIsInUse failed", e);
			phoneInUse = false;
		}
		return phoneInUse;
	}

	public static void goToOngoingCall() {
		try {
			// Any throwable is logged and swallowed.
			getTelecomManager().showInCallScreen(false);
		} catch (Throwable e) {
			Log.e(TAG, "goToOngoingCall failed", e);
		}
	}

	public static boolean isRestricted(Context context) {
		// Delegates to hasUserRestriction, which reports true when the lookup fails. That makes
		// "restricted" the answer whenever the hidden method cannot be reached.
		return UserManagerExposed.hasUserRestriction((UserManager) context.getSystemService(Context.USER_SERVICE),
				"no_share_location");
	}

	public static class ContactsContractExposed {

		public static class ContactCounts {

			public static final String ADDRESS_BOOK_INDEX_EXTRAS = "address_book_index_extras";

			/**
			 * An integer array listing the number of contacts indexed by each
			 * address book index.  Corresponds to the strings in
			 * {@link #EXTRA_ADDRESS_BOOK_INDEX_TITLES}.
			 */
			public static final String EXTRA_ADDRESS_BOOK_INDEX_COUNTS =
					"android.provider.extra.ADDRESS_BOOK_INDEX_COUNTS";

			/**
			 * A string array listing the titles of address book index buckets.  The
			 * buckets include all the letters of the alphabet, plus a title for "#".
			 * Example: A, B, C, ..., X, Y, Z, #.  Titles can be overridden if
			 * necessary.
			 */
			public static final String EXTRA_ADDRESS_BOOK_INDEX_TITLES =
					"android.provider.extra.ADDRESS_BOOK_INDEX_TITLES";
		}

		public static class SearchSnippets {

			public static final String SNIPPET_ARGS_PARAM_KEY = "snippet_args";

		}

		public static class SearchSnippetColumns extends SearchSnippets {
		}

		/**
		 * @see android.provider.ContactsContract.Preferences
		 */
		public static class Preferences {
			/**
			 * A key for {@link android.content.SharedPreferences} that maps to the display order
			 * (primary first vs alternative first) of a contact's display name.
			 */
			public static final String DISPLAY_ORDER = "android.contacts.DISPLAY_ORDER";

			/**
			 * A key for {@link android.content.SharedPreferences} that maps to the sort order
			 * (primary first vs alternative first) of a contact's display name.
			 */
			public static final String SORT_ORDER = "android.contacts.SORT_ORDER";

			public static final int DISPLAY_ORDER_PRIMARY = 1;

			public static final int DISPLAY_ORDER_ALTERNATIVE = 2;

			public static final int SORT_ORDER_PRIMARY = 1;

			public static final int SORT_ORDER_ALTERNATIVE = 2;
		}

		public static class RawContactsEntity {
			public static final String FOR_EXPORT_ONLY = "for_export_only";
		}

		public static class RawContacts {
			public static final String NAME_VERIFIED = "name_verified";
		}
	}
	
	public static class LocationManagerExposed {

		/**
		 * Broadcast intent action sent when the GPS obtains a fix.
		 */
		public static final String GPS_FIX_CHANGE_ACTION = "android.location.GPS_FIX_CHANGE";

		/**
		 * Broadcast intent action sent when the high power GPS hardware is
		 * required for a service that has requested location updates.
		 */
		public static final String HIGH_POWER_REQUEST_CHANGE_ACTION =
				"android.location.HIGH_POWER_REQUEST_CHANGE";

	}

	public static class SettingsExposed {

		public static class Global {

			/**
			 * A comma separated list of radios. &lt;p&gt; Ex. "wifi,bluetooth".
			 * An empty string means that the device always toggle all radios.
			 * &lt;p&gt; Input: optional.
			 * @hide
			 */
			public static final String AIRPLANE_MODE_TOGGLEABLE_RADIOS =
					"airplane_mode_toggleable_radios";

			/**
			 * Read only, the state of wi-fi kept before user toggles airplane
			 * mode. Just used for storage, don't support change from user.
			 * 
			 * @hide
			 */
			public static final String WIFI_SAVED_STATE = "wifi_saved_state";

		}

		public static class Secure {

			/**
			 * Read only. This is the component names of the ON notifiers as
			 * specified by notification listener services. The Integer part
			 * of the key is the user handle.
			 *
			 * @hide
			 */
			public static final String ENABLED_NOTIFICATION_LISTENERS =
					"enabled_notification_listeners";

		}

		public static class System {

			/**
			 * Used with AlarmManager to keep track of the last time WiFi Hotspot
			 * was enabled so it can be automatically turned off by the automated
			 * alarm when the preset time elapses.
			 *
			 * @hide
			 */
			public static final String WIFI_HOTSPOT_START_TIME = "wifi_hotspot_start_time";

			/**
			 * Default value when no WiFi Hotspot start time is saved.
			 *
			 * @hide
			 */
			public static final int WIFI_HOTSPOT_DEFAULT_START_TIME = 0;

		}

	}

	/**
	 * @see com.android.internal.R
	 */
	public static class RExposed {

		private static Resources getSystemResources() {
			return Resources.getSystem();
		}

		private static int getSystemIdentifier(String name, String defType) {
			return getSystemResources().getIdentifier(name, defType, "android");
		}

		public static int getConfigMobileHotspotProvisionApp() {
			return getSystemIdentifier("config_mobile_hotspot_provision_app", "array");
		}

		public static int getIdMessage() {
			return getSystemIdentifier("message", "id");
		}

		public static String getLockscreenCarrierDefaultName(Context c) {
			return c.getString(getSystemIdentifier("lockscreen_carrier_default", "string"));
		}

	}

	@SuppressWarnings("rawtypes")
	public static class ServiceManagerExposed {

		/**
		 * Resolved once when the class loads. If the class is absent this stays null, and
		 * checkService then fails inside its try and returns null.
		 */
		private static final Class ServiceManager = getServiceManagerClass();

		public static IBinder getService(String name) {
			// Unlike checkService, this resolves the class again on each call. Failures are logged
			// by callMethod and come back as null.
			return (IBinder) callMethod(getServiceManagerClass(), null, "getService", 
					new Class[] {String.class}, new Object[] {name});
		}

		public static IBinder checkService(String name) {
			IBinder b = null;
			try {
				// checkService is looked up on every call but invoked as a static method, with no
				// receiver. Any failure, including a missing class, ends in the catch and a null
				// binder.
				b = (IBinder)ServiceManager.getMethod("checkService", String.class).invoke(null, name);
			} catch (Exception e) {
				Log.e(TAG, "Failed calling checkService", e);
			}
			return b;
		}

		private static Class getServiceManagerClass() {
			Class c = null;
			try {
				c = Class.forName("android.os.ServiceManager");
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "Failed calling class ServiceManager", e);
			}
			return c;
		}

	}

	public static class ContextExposed {

		public static int getThemeResId(Context c) {
			int result;
			try {
				// The value is returned directly from inside the try. The fallback below runs only
				// when the reflective call throws.
				return (Integer) Context.class.getMethod("getThemeResId").invoke(c);
			} catch (Exception e) {
				result = SafePrivateApis.ContextExposed.getThemeResIdHack(c);
			}
			return result;
		}

		public static final String COUNTRY_DETECTOR = "country_detector"; // hardcoded
		public static final String STATUS_BAR_SERVICE = "statusbar"; // hardcoded

	}

	private static class CountryExposed {

		private static Class<?> getExposedClass() {
			Class<?> c = null;
			try {
				c = Class.forName("android.location.Country");
			} catch (ClassNotFoundException shouldNotHappen) {
				Log.e(TAG, "error get class Country", shouldNotHappen);
			}
			return c;
		}

		public static final String getCountryIso(Object country) {
			String iso = null;
			try {
				iso = (String) getExposedClass().getMethod("getCountryIso").invoke(country);
			} catch (Exception e) {
				Log.e(TAG, "Failed calling getCountryIso", e);
			}
			return iso;
		}

	}

	private static class CountryDetectorExposed {

		private static Class<?> getExposedClass() {
			return callClass("android.location.CountryDetector");
		}

		public static Object detectCountry(Object countryDetector) {
			return callMethod(getExposedClass(), countryDetector, "detectCountry");
		}

	}

	/**
	 * @see android.os.SystemProperties
	 */
	public static class SystemPropertiesExposed {

		private static final Class<?> SP = getSystemPropertiesClass();

		public static String get(String key) {
			String result = null;
			try {
				result = (String) SP.getMethod("get", String.class).invoke(null, key);
			} catch (Exception e) {
				Log.e(TAG, "error calling SystemProperties.get", e);
			}
			return result;
		}

		public static String get(String key, String def) {
			String result = null;
			try {
				// On failure this returns null, not def. Callers that pass a default still need to
				// handle null.
				result = (String) SP.getMethod("get", String.class, String.class).invoke(null, key, def);
			} catch (Exception e) {
				Log.e(TAG, "error calling SystemProperties.get", e);
			}
			return result;
		}

		public static int getInt(final String key, int def) {

			try {
				return (Integer) callMethodUnsafe(getSystemPropertiesClass(), 
						"getInt", new Class[] {String.class, Integer.TYPE}, new Object[] {key, def});
			} catch (Exception shouldNotHappen) {
				Log.e(TAG, "error get calss SystemProperties", shouldNotHappen);
			}

			// Reached only when the reflective call throws, so def is returned both for an unset
			// property and for a missing method.
			return def;

		}

		private static Class<?> getSystemPropertiesClass() {
			Class<?> c = null;
			try {
				c = Class.forName("android.os.SystemProperties");
			} catch (ClassNotFoundException shouldNotHappen) {
				Log.e(TAG, "error get calss SystemProperties", shouldNotHappen);
			}
			return c;
		}

		private SystemPropertiesExposed() {
			// Instances are never wanted. Throwing here also stops construction through
			// reflection.
			throw new AssertionError();
		}

	}

	@SuppressWarnings("rawtypes")
	public static class ConnectivityManagerExposed {

		public static boolean getMobileDataEnabled(ConnectivityManager cm) {
			boolean result = false;
			try {
				result = (Boolean) ConnectivityManager.class.getMethod("getMobileDataEnabled").invoke(cm);
			} catch (Exception e) {
				Log.e(TAG, "error calling getMobileDataEnabled", e);
			}
			return result;
		}

		public static boolean isNetworkSupported(ConnectivityManager cm,int networkType) {
			boolean result = false;
			try {
				result = (Boolean) ConnectivityManager.class.getMethod("isNetworkSupported", int.class).invoke(cm, networkType);
			} catch (Exception e) {
				Log.e(TAG, "error calling isNetworkSupported", e);
			}
			return result;
		}

		public static String[] getTetherableWifiRegexs(ConnectivityManager cm) {
			// Starts as an empty array so that a failed lookup hands callers something they can
			// iterate instead of null.
			String[] result = new String[] {};
			try {
				result = (String[]) ConnectivityManager.class.getMethod("getTetherableWifiRegexs").invoke(cm);
			} catch (Exception e) {
				Log.e(TAG, "error calling getTherableWifiRegexs", e);
			}
			return result;
		}

		public static boolean requestRouteToHostAddress(ConnectivityManager cm, int networkType,
				InetAddress hostAddress) {
			boolean result = false;
			try {
				result =  (Boolean) ConnectivityManager.class.getMethod("requestRouteToHostAddress", int.class, InetAddress.class).invoke(cm, networkType, hostAddress);
			} catch (Exception e) {
				Log.e(TAG, "error calling requestRouteToHostAddress", e);
			}
			return result;
		}

		public static final String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED"; // hardcoded
		public static final String EXTRA_AVAILABLE_TETHER = "availableArray"; // hardcoded
		public static final String EXTRA_ACTIVE_TETHER = "activeArray"; // hardcoded
		public static final String EXTRA_ERRORED_TETHER = "erroredArray"; // hardcoded

	}

	@SuppressWarnings("rawtypes")
	public static class WifiManagerExposed {
		/**
		 * Broadcast intent action indicating that Wi-Fi AP has been enabled, disabled,
		 * enabling, disabling, or failed.
		 *
		 * @hide
		 */
		public static final String WIFI_AP_STATE_CHANGED_ACTION =
				"android.net.wifi.WIFI_AP_STATE_CHANGED";

		/**
		 * The lookup key for an int that indicates whether Wi-Fi AP is enabled,
		 * disabled, enabling, disabling, or failed.  Retrieve it with
		 * {@link android.content.Intent#getIntExtra(String,int)}.
		 *
		 * @see #WIFI_AP_STATE_DISABLED
		 * @see #WIFI_AP_STATE_ENABLED
		 * @see #WIFI_AP_STATE_DISABLING
		 * @see #WIFI_AP_STATE_ENABLING
		 * @see #WIFI_AP_STATE_FAILED
		 *
		 * @hide
		 */
		public static final String EXTRA_WIFI_AP_STATE = "wifi_state";

		/**
		 * The previous Wi-Fi state.
		 *
		 * @see #WIFI_AP_STATE_DISABLED
		 * @see #WIFI_AP_STATE_ENABLED
		 * @see #WIFI_AP_STATE_DISABLING
		 * @see #WIFI_AP_STATE_ENABLING
		 * @see #WIFI_AP_STATE_FAILED
		 *
		 * @hide
		 */
		public static final String EXTRA_PREVIOUS_WIFI_AP_STATE = "previous_wifi_state";

		/**
		 * @hide
		 */
		public static int WIFI_AP_STATE_DISABLING = getReflectedStaticIntWithDefault(
				"WIFI_AP_STATE_DISABLING",10);
		/**
		 * @hide
		 */
		public static int WIFI_AP_STATE_DISABLED = getReflectedStaticIntWithDefault(
				"WIFI_AP_STATE_DISABLED", 11);
		/**
		 * @hide
		 */
		public static int WIFI_AP_STATE_ENABLING = getReflectedStaticIntWithDefault(
				"WIFI_AP_STATE_ENABLING", 12);
		/**
		 * @hide
		 */
		public static int WIFI_AP_STATE_ENABLED = getReflectedStaticIntWithDefault(
				"WIFI_AP_STATE_ENABLED", 13);
		/**
		 * @hide
		 */
		public static int WIFI_AP_STATE_FAILED = getReflectedStaticIntWithDefault(
				"WIFI_AP_STATE_FAILED", 14);


		/**
		 * Reads the platform's own constant when WifiManager exposes it and falls back to
		 * defaultVal when it does not. The AP state fields are initialized through this at class
		 * load, so compare states against those fields, not against the literal defaults 10 to 14.
		 */
		private static int getReflectedStaticIntWithDefault(String fieldName, int defaultVal) {
			try {
				return (Integer) WifiManager.class.getField(fieldName).get(null);
			}
			catch (Exception e){}
			return defaultVal;
		}

		/**
		 * Start AccessPoint mode with the specified
		 * configuration. If the radio is already running in
		 * AP mode, update the new configuration
		 * Note that starting in access point mode disables station
		 * mode operation
		 * @param wifiConfig WifiConfiguration details for the AP
		 * @param enabled true to enable and false to disable
		 * @return {@code true} if the operation succeeds, else {@code false}
		 *
		 * @hide Dont open up yet
		 */
		public static boolean setWifiApEnabled(WifiManager wifiManager, WifiConfiguration wifiConfig, boolean enabled) {
			boolean result=false;
			try {
				result = (Boolean) WifiManager.class.getMethod("setWifiApEnabled",
						WifiConfiguration.class,Boolean.TYPE).invoke(wifiManager, wifiConfig, enabled);
			} catch (Exception e) {
				Log.e(TAG, "error calling setWifiApEnabled", e);
			}
			return result;
		}

		/**
		 * Gets the Wi-Fi enabled state.
		 * @return One of {@link #WIFI_AP_STATE_DISABLED},
		 *         {@link #WIFI_AP_STATE_DISABLING}, {@link #WIFI_AP_STATE_ENABLED},
		 *         {@link #WIFI_AP_STATE_ENABLING}, {@link #WIFI_AP_STATE_FAILED}
		 *
		 * @hide
		 */
		public static int getWifiApState(WifiManager wifiManager) {
			int result=0;
			try {
				result = (Integer) WifiManager.class.getMethod("getWifiApState").invoke(wifiManager);
			} catch (Exception e) {
				Log.e(TAG, "error calling getWifiApState", e);
				// On failure this reports DISABLED, so disableWifiApState sees nothing to turn off
				// and skips setWifiApEnabled.
				result = WIFI_AP_STATE_DISABLED;
			}
			return result;
		}
	}

	public static class UserManagerExposed {

		public static boolean hasUserRestriction(UserManager um, String restrictionKey) {
			// Starts as true, so a failed reflective call reports the restriction as present.
			// Callers such as isRestricted then treat the user as restricted.
			boolean result = true;
			try {
				result = (Boolean) UserManager.class.getMethod("hasUserRestriction", String.class).invoke(um, restrictionKey);
			} catch (Exception e) {
				Log.e(TAG, "error calling hasUserRestriction", e);
			}
			return result;
		}

	}

	public static class TelephonyPropertiesExposed {

		/** Whether the phone is in CDMA emergency callback mode */
		public static final String PROPERTY_INECM_MODE = "ril.cdma.inecmmode"; // hardcoded

		/** Property for roaming status for cdma/lte */
		public static final String PROPERTY_OPERATOR_ISROAMING = "gsm.operator.isroaming"; // hardcoded


	}

	public static class TelephonyManagerExposed {

		/*
		 * hidden Returns a constant indicating the radio technology (network
		 * type) currently in use on the device for voice transmission,
		 * or NETWORK_TYPE_UNKNOWN if the call fails.
		 */
		public static int getVoiceNetworkType(TelephonyManager tm) {
			// Stays NETWORK_TYPE_UNKNOWN when the hidden method is missing or throws.
			int result = TelephonyManager.NETWORK_TYPE_UNKNOWN;
			try {
				result = 
						(Integer) TelephonyManager.class.getMethod("getVoiceNetworkType").invoke(tm);
			} catch (Exception e) {
				Log.e(TAG, "Failed calling getVoiceNetworkType", e);
			}
			return result;
		}

		/**
		 * Retrieves the radio's NAI from NV
		 * @param tm the TelephonyManager
		 */
		public static String getNai(TelephonyManager tm) {
			String nai = null;
			try {
				nai = (String) TelephonyManager.class.getMethod("getNai").invoke(tm);
			} catch (Exception e) {
				Log.e(TAG, "error calling getNai", e);
			}
			return nai;
		}

		public static boolean getDataEnabled(TelephonyManager tm) {
			boolean result = false;
			try {
				result = (Boolean) TelephonyManager.class.getMethod("getDataEnabled").invoke(tm);
			} catch (Exception e) {
				Log.e(TAG, "error calling getMobileDataEnabled", e);
			}
			return result;
		}
	}

	public static class IntentExposed {

		/** Intent CALL_PRIVILEGED action = android.intent.action.CALL_PRIVILEGED */
		public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED"; // hardcoded

		/** Intent CALL_EMERGENCY action = android.intent.action.CALL_EMERGENCY */
		public static final String ACTION_CALL_EMERGENCY = "android.intent.action.CALL_EMERGENCY"; // hardcoded

		/**
		 * Intent DEVICE_STORAGE_FULL action = android.intent.action.DEVICE_STORAGE_FULL
		 * @hide
		 */
		public static final String ACTION_DEVICE_STORAGE_FULL = "android.intent.action.DEVICE_STORAGE_FULL"; // hardcoded
		/**
		 * Intent DEVICE_STORAGE_NOT_FULL action = android.intent.action.DEVICE_STORAGE_NOT_FULL
		 * @hide
		 */
		public static final String ACTION_DEVICE_STORAGE_NOT_FULL = "android.intent.action.DEVICE_STORAGE_NOT_FULL"; // hardcoded

		/**
		 * @hide
		 */
		public static final String ACTION_GET_MULTIPLE_PHONES = "com.android.contacts.action.GET_MULTIPLE_PHONES"; // hardcoded
		/**
		 * @hide
		 */
		public static final String EXTRA_PHONE_URIS = "com.android.contacts.extra.PHONE_URIS"; // hardcoded

	}

	public static class PowerManagerExposed {

		@SuppressWarnings("rawtypes")
		public static void goToSleep(PowerManager pm, long time) {
			try {
				PowerManager.class.getMethod("goToSleep", long.class).invoke(pm, time);
			} catch (Exception e) {
				Log.e(TAG, "Failed calling goToSleep", e);
			}
		}

	}

	public static class SystemExposed {

		/**
		 * Volume used for voice call.
		 * @hide
		 */
		public static final String VOLUME_VOICE = "volume_voice"; //hardcoded

		/**
		 * Volume used for system sound, e.g ui touch tone, keys
		 * @hide
		 */
		public static final String VOLUME_SYSTEM = "volume_system"; //hardcoded

		/**
		 * Volume used for incoming ringtone calls.
		 * @hide
		 */
		public static final String VOLUME_RING = "volume_ring"; //hardcoded

		/**
		 * Volume used for music playback
		 * @hide
		 */
		public static final String VOLUME_MUSIC = "volume_music"; //hardcoded

		/**
		 * Volume used for alarm triggered alerts.
		 * @hide
		 */
		public static final String VOLUME_ALARM = "volume_alarm"; //hardcoded

		/**
		 * Volume used for notification sound.
		 * @hide
		 */
		public static final String VOLUME_NOTIFICATION = "volume_notification"; //hardcoded

		/**
		 * Volume used for bluetooth sco
		 * @hide
		 */
		public static final String VOLUME_BLUETOOTH_SCO = "volume_bluetooth_sco"; //hardcoded

		/**
		 * Volume Settings array
		 * @hide
		 */
		public static final String[] VOLUME_SETTINGS = new String[]{VOLUME_VOICE,
				VOLUME_SYSTEM, VOLUME_RING, VOLUME_MUSIC, VOLUME_ALARM,
				VOLUME_NOTIFICATION, VOLUME_BLUETOOTH_SCO};


	}

	/**
	 * @see android.content.Intent
	 */
	public class TelephonyIntentsExposed {

		/**
		 * PHB State change values
		 * @hide
		 */
		public static final String ACTION_PHB_STATE_CHANGED = "android.intent.action.PHB_STATE_CHANGED"; //hardcoded

		/**
		 * Setting information notification
		 * @hide
		 */
		public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED"; //hardcoded

		/**
		 * Setting information notification
		 * @hide
		 */
		public static final String ACTION_SIM_INFO_UPDATE = "android.intent.action.SIM_INFO_UPDATE"; //hardcoded

		/**
		 * Setting information notification
		 * @hide
		 */
		public static final String ACTION_SERVICE_STATE_CHANGED = "android.intent.action.SERVICE_STATE"; //hardcoded

	}

	public static class TelephonyExposed {

		/**
		 * @see android.provider.Telephony.Intents
		 */
		public static class Intents {

			public static final String EXTRA_SHOW_SPN = "showSpn"; //hardcoded

			public static final String EXTRA_SHOW_PLMN = "showPlmn"; //hardcoded

			public static final String EXTRA_SPN = "spn"; //hardcoded

			public static final String EXTRA_DATA_SPN = "spnData"; //hardcoded

			public static final String EXTRA_PLMN = "plmn"; //hardcoded

			public static final String SPN_STRINGS_UPDATED_ACTION =
					"android.provider.Telephony.SPN_STRINGS_UPDATED"; //hardcoded

		}

	}

	public static class EriInfoExposed {

		public static final int ROAMING_INDICATOR_ON = 0; //hardcoded  for setRoamingIndicator().
		public static final int ROAMING_INDICATOR_OFF = 1; //hardcoded for setRoamingIndicator().
		public static final int ROAMING_INDICATOR_FLASH = 2; //hardcoded for setRoamingIndicator().

		public static final int ROAMING_ICON_MODE_NORMAL = 0; //hardcoded for setRoamingIconMode().
		public static final int ROAMING_ICON_MODE_FLASH = 1; //hardcoded for setRoamingIconMode().

	}

	public static class ServiceStateExposed {

		@SuppressWarnings("rawtypes")
		public static int getCdmaEriIconIndex(ServiceState ss) {
			// Stays 0 when the reflective call fails, and 0 is also a real icon index.
			int result = 0;
			try {
				result = (Integer) ServiceState.class.getMethod("getCdmaEriIconIndex").invoke(ss);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("rawtypes")
		public static int getCdmaEriIconMode(ServiceState ss) {
			int result = 0;
			try {
				result = (Integer) ServiceState.class.getMethod("getCdmaEriIconMode").invoke(ss);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("rawtypes")
		public static ServiceState newFromBundle(Bundle m) {
			// Null when the hidden factory cannot be called.
			ServiceState result = null;
			try {
				result = (ServiceState) ServiceState.class.getMethod("newFromBundle", Bundle.class).invoke(null, m);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}

	public static class UserHandleExposed {
		/** Multi-user support is always treated as enabled **/
		public static final boolean MU_ENABLED = true;

		public static final int PER_USER_RANGE = 100000;

		public static final int USER_OWNER = 0;

		public static final int myUserId() {
			int result;
			try {
				result = (Integer) callMethodUnsafe(UserHandle.class, "myUserId");
			} catch (Exception e) {
				Log.e(TAG, "error calling myUserId", e);
				// Falls back to computing the user from the process uid when the hidden method
				// cannot be called.
				result = getUserId(android.os.Process.myUid());
			}
			return result;
		}

		public static final int getUserId(int uid) {
			// Android gives each user a block of PER_USER_RANGE uids. For example, uid 1010123 /
			// 100000 gives user 10, and uid 10057 gives user 0.
			return uid / PER_USER_RANGE;
		}
				
	}

	public static class SignalStrengthExposed {

		public static int getLevel(SignalStrength ss) {
			int result = 0;
			try {
				// As in getThemeResId, the fallback runs only when the hidden getLevel call
				// throws.
				return (Integer) SignalStrength.class.getMethod("getLevel").invoke(ss);
			} catch (Exception e) {
				result = SafePrivateApis.SignalStrengthExposed.getGsmLevel(ss);
			}
			return result;
		}

	}

	public static class PduHeadersExposed {

		public static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;
		public static final int MESSAGE_TYPE_RETRIEVE_CONF = 0x84;
	}

	@SuppressWarnings("rawtypes")
	public static boolean airplaneToggableRadioModesContainsMode(Context context, String containedRadioMode) {
		String toggleable =
				Settings.Global.getString(context.getContentResolver(),
						SettingsExposed.Global.AIRPLANE_MODE_TOGGLEABLE_RADIOS);
		// This is a substring test on the comma-separated list, not a match on whole entries. A
		// null setting yields false.
		return toggleable != null ? toggleable.contains(containedRadioMode) : false;
	}

	public static void disableWifiApState(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int wifiApState = WifiManagerExposed.getWifiApState(mWifiManager);
		// Only the ENABLING and ENABLED states call setWifiApEnabled. A hotspot that is already
		// DISABLING, DISABLED or FAILED is left alone, as is one whose state could not be read.
		if ((wifiApState == WifiManagerExposed.WIFI_AP_STATE_ENABLING) ||
				(wifiApState == WifiManagerExposed.WIFI_AP_STATE_ENABLED)) {
			WifiManagerExposed.setWifiApEnabled(mWifiManager, null, false);
		}
	}

	public static void setWifiApStartTime(Context context, boolean value) {
		long lastTime = android.provider.Settings.System.getLong(context.getContentResolver(),
				SettingsExposed.System.WIFI_HOTSPOT_START_TIME, SettingsExposed.System.WIFI_HOTSPOT_DEFAULT_START_TIME);
		if (value) {
			// The start time is written only while the stored value is still the default 0.
			// Calling this again with true while the hotspot stays on keeps the first timestamp.
			if (lastTime == SettingsExposed.System.WIFI_HOTSPOT_DEFAULT_START_TIME) {
				android.provider.Settings.System.putLong(context.getContentResolver(), 
						SettingsExposed.System.WIFI_HOTSPOT_START_TIME, java.lang.System.currentTimeMillis());
				Log.d(TAG,"enable value: " + java.lang.System.currentTimeMillis());
			}
		} else {
			// Disabling writes back the default 0, so the next enable records a fresh start time.
			lastTime = SettingsExposed.System.WIFI_HOTSPOT_DEFAULT_START_TIME;
			Log.d(TAG,"disable value: " + lastTime);
			android.provider.Settings.System.putLong(context.getContentResolver(), 
					SettingsExposed.System.WIFI_HOTSPOT_START_TIME, lastTime);
		}
	}

	public static boolean getWifiSavedState(Context context) {
		boolean savedState = true;
		ContentResolver cr = context.getContentResolver();
		try {
			// Only a stored value of exactly 1 counts as saved-on. Any other number, or a missing
			// setting, yields false.
			if (Settings.Global.getInt(cr, SettingsExposed.Global.WIFI_SAVED_STATE) != 1) {
				savedState = false;
			}
		} catch (Settings.SettingNotFoundException e) {
			Log.d(TAG, "SettingNotFoundException");
			savedState = false;
		}
		return savedState;
	}

	public static void setWifiSavedState(Context context, boolean enable) {
		ContentResolver cr = context.getContentResolver();
		// Stores 1 for enabled and 0 for disabled, which matches the exact-1 test in
		// getWifiSavedState.
		Settings.Global.putInt(cr, SettingsExposed.Global.WIFI_SAVED_STATE, enable ? 1 : 0);
	}

	@SuppressWarnings("rawtypes")
	public static boolean isMobileDataEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null){
			// Mobile data counts as enabled only when the connectivity setting is on and airplane
			// mode is off.
			return ConnectivityManagerExposed.getMobileDataEnabled(cm) && !UtilFunctions.isAirplaneOn(context);
		}else{
			return false;
		}
	}

	public static boolean isDataEnabled(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null){
			// Same rule as isMobileDataEnabled, but the setting is read through TelephonyManager.
			return TelephonyManagerExposed.getDataEnabled(tm) && !UtilFunctions.isAirplaneOn(context);
		} else {
			return false;
		}
	}

	public static boolean isWifiOnlyDevice(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// isNetworkSupported returns false when its reflective call fails, so a failed lookup
		// reports the device as Wi-Fi only.
		return !ConnectivityManagerExposed.isNetworkSupported(cm,ConnectivityManager.TYPE_MOBILE);
	}

	@SuppressWarnings("rawtypes")
	public static boolean getMobileDataEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return ConnectivityManagerExposed.getMobileDataEnabled(cm);
	}

	public static boolean getDataConnectionStatus(Context context) {
		return UtilFunctions.isMobileDataEnabled(context);
	}

	@SuppressWarnings("rawtypes")
	public static String[] getTetherableWifiRegexs(Context context) {
		ConnectivityManager mCm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return ConnectivityManagerExposed.getTetherableWifiRegexs(mCm);
	}

	public static boolean isInecmMode() {
		// Boolean.parseBoolean returns true only for "true" in any letter case. An unset property
		// or a null from a failed lookup both read as false.
		return Boolean.parseBoolean(SystemPropertiesExposed.get(TelephonyPropertiesExposed.PROPERTY_INECM_MODE));		
	}

	public static boolean getCoverStatus() {
		//HallSensor_status equal to open = mTop does not cover mButtom
		//HallSensor_status equal to close = mTop covers mButtom
		boolean bStatus;
		// Only the exact property value "close" reports the cover as closed. Any other value
		// reports it as open.
		if("close".equals(SystemPropertiesExposed.get("hallsensor.status")))
		{
			bStatus = true;//mean Cover's device is closed
		}
		else
		{
			bStatus = false;
		}	
		return bStatus;
	}

	public static boolean isCdmaEri(ServiceState tempServiceState) {
		if (null != tempServiceState) {
			int iconIndex = ServiceStateExposed.getCdmaEriIconIndex(tempServiceState);
			// The icon getters return 0 when their reflective call fails, so the index never
			// matches ROAMING_INDICATOR_OFF (1) and a mode of 0 counts as NORMAL. A failed lookup
			// therefore makes this method return true, not false.
			if (iconIndex == EriInfoExposed.ROAMING_INDICATOR_OFF) {
				return false;
			}
			int iconMode = ServiceStateExposed.getCdmaEriIconMode(tempServiceState);
			if ((iconMode == EriInfoExposed.ROAMING_ICON_MODE_NORMAL) ||
					(iconMode == EriInfoExposed.ROAMING_ICON_MODE_FLASH)) {
				return true;
			}
		}
		return false;
	}

	public static boolean getWindoOverLayAddedOrNot2(Context context) {
		boolean isAllowed=false;
		String sClassName="android.provider.Settings";
		try {
			if (context != null) {
				final Class<?> classToInvestigate = Class.forName(sClassName);
				// The method is looked up among Settings' declared methods and invoked as a static
				// method with the calling uid and package name.
				final Method method = classToInvestigate.getDeclaredMethod("isCallingPackageAllowedToDrawOverlays", Context.class, int.class, String.class, boolean.class);
				final Object value = method.invoke(null,context,android.os.Process.myUid(),context.getPackageName(), false);
				if (value != null) {
					android.util.Log.i("Tag", value.toString());
				}
				// A null result fails when unboxed. That lands in the generic catch and leaves
				// isAllowed false.
				isAllowed=(Boolean)value;
			}
		} catch (final ClassNotFoundException e) {
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return isAllowed;
	}

}

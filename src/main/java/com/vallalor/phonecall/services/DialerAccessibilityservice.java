/*
 * Watches window-state accessibility events and tells this app's own components, through
 * package-scoped broadcasts, when the system in-call screen comes up and whether a launcher is on
 * top. Each window change is resolved to an activity through the package manager. An in-call
 * activity queues a 500 ms handler message, which sends CallWindow_Up if no other activity has
 * replaced it by then. Any other activity cancels that message and runs the launcher checks. Those
 * checks read three flags and a timestamp that mStateReceiver sets and clears from Activate and
 * Deactivate broadcasts. The static helpers check whether the service is enabled in secure
 * settings and open the accessibility settings screen.
 */
package com.vallalor.phonecall.services;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

public class DialerAccessibilityservice extends AccessibilityService {
	
	public static final String TAG = DialerAccessibilityservice.class.getSimpleName();

	/**
	 * Boolean extra on the Activate and Deactivate broadcasts: true selects the back-to-launcher
	 * flag, while absent or false selects the launcher-on-top pair.
	 */
	public static final String EXTRA_BACKTOLAUNCHER = "BackToLauncher";
	private static final int DEBOUNCE_CHECK = 101;
		
	/**
	 * Flattened name of the last in-call activity seen, or null once another activity has come to
	 * the front; the delayed handler message only acts when it is set.
	 */
	private String pendingActivityName = null;
	
	/**
	 * Set once a launcher has been seen after a pending check was armed; while it is set, the next
	 * non-launcher activity clears it and sends LauncherNotOnTop.
	 */
	private boolean mcheckLauncherOnTopState = false;
	/**
	 * One-shot flag: the next launcher activity sends LauncherOnTop once and clears it.
	 */
	private boolean mcheckBackToLauncherState = false;
	/**
	 * Armed by an Activate broadcast without the extra; a launcher activity seen within 1000 ms of
	 * arming turns it into mcheckLauncherOnTopState.
	 */
	private boolean mcheckLauncherStateOnTopPending = false;
	
	/**
	 * elapsedRealtime at which the pending check was armed; it opens the 1000 ms window tested in
	 * onAccessibilityEvent.
	 */
	long pendingSetupTime = 0;
	
	/**
	 * Guards register and unregister so each runs at most once per registration, because
	 * unregistering a receiver that is not registered throws.
	 */
	private boolean isReceiverRegister = false;
   	
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter dialogFilter = new IntentFilter("com.vallalor.phonecall.ActivateLauncherCheck");
		dialogFilter.addAction("com.vallalor.phonecall.DeactivateLauncherCheck");

		// Registered for the service's lifetime; onUnbind and onDestroy unregister it through the
		// same flag.
		registerReceiver(mStateReceiver, dialogFilter);
		isReceiverRegister = true;
	}

	@Override    
	public void onStart(Intent intent, int startId) {    
		super.onStart(intent, startId);
		
		// Registers only when no receiver is currently registered, for example after onUnbind has
		// removed it.
		if (!isReceiverRegister) {
			IntentFilter dialogFilter = new IntentFilter("com.vallalor.phonecall.ActivateLauncherCheck");
			dialogFilter.addAction("com.vallalor.phonecall.DeactivateLauncherCheck");

			registerReceiver(mStateReceiver, dialogFilter);
			isReceiverRegister = true;
		}
	}
    
	@Override    
	public boolean onUnbind(Intent intent) {
		if (isReceiverRegister) {
			unregisterReceiver(mStateReceiver);
			isReceiverRegister = false;
		}
		
		onBind(intent);
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		if (isReceiverRegister) {
			unregisterReceiver(mStateReceiver);
			isReceiverRegister = false;
		}
		super.onDestroy();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {     
                case DEBOUNCE_CHECK:
                    // the in-call screen is still the pending activity after the delay
                    if (pendingActivityName != null) {
                    	
                    	// Checks the name again, so only the in-call activity can trigger the
                    	// broadcast, using the same test as onAccessibilityEvent.
                    	if (pendingActivityName.contains("com.android.incallui") && pendingActivityName.contains("InCallActivity")) {
                    		// setPackage limits delivery to receivers in this app's package.
                    		Intent intent = new Intent("com.vallalor.phonecall.CallWindow_Up").setPackage(getPackageName());
                    		sendBroadcast(intent);
                    		Log.i(TAG, "send CallWindowUp");
                    	}
                    }
            }
        }
    };

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    	if (event == null)
    		return;
    	
    	// Only window-state changes are handled; every other event type is ignored.
    	switch(event.getEventType()) {
    	
			case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
				CharSequence cspackageName = event.getPackageName();
				CharSequence csclassName = event.getClassName();
				
				// Some windows report no package or class name, and both are needed to build a
				// component name.
				if (cspackageName != null && csclassName != null) {
					ComponentName componentName = new ComponentName(
							cspackageName.toString(),
							csclassName.toString());
					
					if (componentName != null) {
						// Dialogs and other non-activity windows resolve to null here and are
						// skipped, so they neither cancel a queued check nor touch the launcher
						// flags.
						ActivityInfo activityInfo = tryGetActivity(componentName);
						boolean isActivity = activityInfo != null;
						if (isActivity) {
							// The short form is package/.Class for classes inside their package,
							// for example com.android.incallui/.InCallActivity, so both substrings
							// below still match.
							String activityName = componentName.flattenToShortString();
	
							Log.i(TAG, "CurrentActivity:" + activityName);
							Log.i(TAG, "packagename:" + activityInfo.packageName);

							if (activityName != null && activityName.contains("com.android.incallui") && activityName.contains("InCallActivity")) {
								// Each in-call event drops any queued check and posts a new one
								// 500 ms out, so events at 0 ms and 300 ms produce a single check
								// at 800 ms.
								Log.i(TAG, "debounce check" + componentName.flattenToShortString());
								// start a "long" timeout
			                	mHandler.removeMessages(DEBOUNCE_CHECK);
			                	mHandler.sendEmptyMessageDelayed(DEBOUNCE_CHECK, 500);
			                	// remember the activity for the delayed check
			                	pendingActivityName = activityName;
							}
							else {
								// Clearing the name makes any queued check do nothing.
								pendingActivityName = null;
							
								// The launcher branch is taken when no launcher is confirmed and
								// either a pending check was armed within the last 1000 ms or none
								// is pending. For example, with a check armed at t=5000, a
								// launcher at t=5800 is confirmed, while a launcher at t=6200
								// falls to the else branch and changes nothing.
								if (!mcheckLauncherOnTopState && (pendingSetupTime+1000 >= SystemClock.elapsedRealtime()
										|| !mcheckLauncherStateOnTopPending)) {
									// The launcher test is a substring match on the package name;
									// a launcher activity with neither flag armed changes nothing.
									if ((mcheckBackToLauncherState || mcheckLauncherStateOnTopPending) && activityInfo.packageName != null && activityInfo.packageName.contains("launcher")) {
										if (mcheckLauncherStateOnTopPending) {
											mcheckLauncherOnTopState = true;
											mcheckLauncherStateOnTopPending = false;
										}
										
										if (mcheckBackToLauncherState) {
											mcheckBackToLauncherState = false;
											
											Intent intent = new Intent("com.vallalor.phonecall.LauncherOnTop").setPackage(getPackageName());
				                    		sendBroadcast(intent);
										}
									}
								}
								else if (activityInfo.packageName != null && !activityInfo.packageName.contains("launcher")) {
									// Reached when a non-launcher activity appears while a
									// launcher is confirmed, or while a pending check is more than
									// 1000 ms old; this resets both on-top flags and reports
									// LauncherNotOnTop.
									mcheckLauncherOnTopState = false;
						   			mcheckLauncherStateOnTopPending = false;

									Intent intent = new Intent("com.vallalor.phonecall.LauncherNotOnTop").setPackage(getPackageName());
		                    		sendBroadcast(intent);
								}
							}
						}
					}
				}
		    	break;
    	}
    }
    
    /**
     * Returns null for any component the package manager cannot resolve as an activity, which is
     * how non-activity windows are filtered out above.
     */
    private ActivityInfo tryGetActivity(ComponentName componentName) {
        try {
            return getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }        
    }

	@Override
	public void onInterrupt() {
	}
	
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
    	public void onReceive(Context context, Intent intent) {
    		// The extra picks which flags are set: true arms the one-shot back-to-launcher report,
    		// otherwise the pending on-top check is armed and its start time stamped.
    		if(intent.getAction().equals("com.vallalor.phonecall.ActivateLauncherCheck")) {
    			if ( intent.getExtras() != null && intent.getExtras().getBoolean(EXTRA_BACKTOLAUNCHER)) {
    				mcheckBackToLauncherState = true;
    			}
    			else {
					mcheckLauncherStateOnTopPending = true;		
					pendingSetupTime = SystemClock.elapsedRealtime();
    			}		
    		}
    		else if(intent.getAction().equals("com.vallalor.phonecall.DeactivateLauncherCheck")) {
    			// Deactivate mirrors Activate. Clearing the on-top pair stops LauncherNotOnTop
    			// reports until the check is armed again.
    			if ( intent.getExtras() != null && intent.getExtras().getBoolean(EXTRA_BACKTOLAUNCHER)) {
    				mcheckBackToLauncherState = false;
    			}
    			else {
    				mcheckLauncherOnTopState = false;
    				mcheckLauncherStateOnTopPending = false;
    			}
    		}
    	}
    };
   
    // To check if service is enabled
    public static boolean isSettingsOn(Context context) {
		boolean enable = false;
		int accessibilityEnabled = 0;
		
		// Expected entry in the colon-separated ENABLED_ACCESSIBILITY_SERVICES list, in
		// package/fully.qualified.ClassName form; it is compared case-insensitively below.
		String service = context.getPackageName() + "/" + DialerAccessibilityservice.class.getCanonicalName();
		try {
			// A missing ACCESSIBILITY_ENABLED setting leaves the value at 0, so the method returns
			// false.
			accessibilityEnabled = Settings.Secure.getInt(
				context.getApplicationContext().getContentResolver(),
				Settings.Secure.ACCESSIBILITY_ENABLED);
			Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
		} catch (Settings.SettingNotFoundException e) {
			Log.e(TAG, "Error finding setting, default accessibility to not found: "
			+ e.getMessage());
		}

		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
				':');

		if (accessibilityEnabled == 1) {
			Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
			String settingValue = Settings.Secure.getString(context
						.getApplicationContext().getContentResolver(),
						Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				mStringColonSplitter.setString(settingValue);
				// Returns true on the first matching entry; a null setting or no match falls
				// through to false.
				while (mStringColonSplitter.hasNext()) {
					String accessibilityService = mStringColonSplitter.next();
					Log.v(TAG, "-------------- > accessibilityService :: "
						+ accessibilityService + " " + service);
					if (accessibilityService.equalsIgnoreCase(service)) {
						Log.v(TAG,
								"We've found the correct setting - accessibility is switched on!");
						return enable = true;
					}
				}
			}
		} else {
			Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
		}

		return enable;
	}
	
    public static void gotoSetting(Context context) {
		try {
			// Tries the explicit Settings component first and uses it only when it resolves;
			// otherwise it starts the bare action. Any exception is printed and swallowed.
			Intent intent = new Intent(
					"android.settings.ACCESSIBILITY_SETTINGS");
			// NEW_TASK is required because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	intent.setComponent(new ComponentName(
    	        "com.android.settings",
    	        "com.android.settings.Settings$AccessibilitySettingsActivity"));
			List<ResolveInfo> resolveInfo = context.getApplicationContext()
					.getPackageManager()
					.queryIntentActivities(intent, 0);
			    			    
			if (resolveInfo != null && resolveInfo.size() > 0) {
				context.startActivity(intent);
			} else {
				// fall back to the general accessibility settings
				Intent intent2 = new Intent(
						"android.settings.ACCESSIBILITY_SETTINGS");
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

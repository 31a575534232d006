/*
 * Runs the in-call screen as an overlay window drawn over other apps while a call rings, is
 * dialing or is active. Start intents supply the number, ringing and outgoing flags and a start
 * time, and phone-state, Bluetooth and launcher broadcasts supply later changes. It keeps one
 * shown and at most one held ContactRecord, and moves mInCallState between NO_CALLS, INCOMING and
 * OFFHOOK in onStartCommand and switchCallScreenState. One CallScreenView holds a full-screen and
 * a cover-mode layout, chosen by sticky CoverStatus events, and is re-added under three
 * LayoutParams: full screen, header strip or popup banner. Delayed mHandler messages stop the
 * service once the phone is idle.
 */
package com.vallalor.phonecall.services;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.EmpPopupDelete;
import com.vallalor.common.Header1LineButtonVallalor;
import com.vallalor.common.HeaderVallalor;
import com.vallalor.common.LayoutVallalor;
import com.vallalor.common.TextVallalor;
import com.vallalor.common.dualsim.CustomPhoneStateListener;
import com.vallalor.common.dualsim.SimUtils;
import com.vallalor.common.notchtools.NotchTools;
import com.vallalor.common.statusbar.FloatWindowStatusBarView;
import com.vallalor.common.util.CoverUtil;
import com.vallalor.common.util.NotchScreenSupportUtil;
import com.vallalor.common.util.PermissionUtil;
import com.vallalor.common.util.SApp;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.common.util.TextColorUtil;
import com.vallalor.common.view.MarqueeTextView;
import com.vallalor.phonecall.CallTimer;
import com.vallalor.phonecall.ContactsAsyncHelper;
import com.vallalor.phonecall.DialerApplication;
import com.vallalor.phonecall.R;
import com.vallalor.phonecall.data.Contact;
import com.vallalor.phonecall.data.ContactRecord;
import com.vallalor.phonecall.ui.CallScreenView;
import com.vallalor.phonecall.util.CameraFlashUtility;
import com.vallalor.phonecall.util.EmergencyUtils;
import com.vallalor.phonecall.util.PrivateApis;
import com.vallalor.smartcoverlib.base.animation.ColorAnimator;
import com.vallalor.smartcoverlib.base.data.CoverDataUtil;
import com.vallalor.smartcoverlib.base.data.CoverTypeInteractor;
import com.vallalor.smartcoverlib.base.events.PhoneCallEndEvent;
import com.vallalor.smartcoverlib.base.events.PhonecallServiceEvent;
import com.vallalor.smartcoverlib.base.model.CoverStatus;
import com.vallalor.smartcoverlib.base.model.CoverType;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives async contact-photo results, handles clicks on the overlay's buttons, and takes key
 * events from the call screen so that Back is swallowed.
 */
public class IncallService extends Service implements ContactsAsyncHelper.OnImageLoadCompleteListener,
        View.OnClickListener, View.OnKeyListener {
    /**
     * Log tag, also used as the tag of the proximity wake lock created in acquireProximaity.
     */
    public static final String TAG = IncallService.class.getSimpleName();

    /**
     * Runtime permissions onStartCommand requires from Android O on; if any is not granted the
     * service stops itself before anything is drawn.
     */
    public static final String[] DIALER_PERMISSIONS = {
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Same set without ANSWER_PHONE_CALLS, which only exists from O, so below O this list is
     * checked instead.
     */
    public static final String[] DIALER_BELOW_O_PERMISSIONS = {
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_PHONE_STATE
    };


    /**
     * create sos end process action
     */
    public static final String ACTION_STOP_EMG_FOLLOW = "com.vallalor.stopEmgfollow";
    /**
     * Boolean extra, always put as true, on the ACTION_STOP_EMG_FOLLOW broadcast sent after an
     * end-call path reports success.
     */
    public static final String EXTRA_FILED_SOS_END = "SOS_END";

    /**
     * Extra put on the ACTION_DIAL intent of the add-call button, so the activity that opens can
     * tell it was started during a call.
     */
    static final String ADD_CALL_MODE_KEY = "add_call_mode";
    /**
     * Alpha out of 255 applied to the backgrounds of the more-controls buttons, roughly 78 percent
     * opacity.
     */
    private static final int ALPHA = 200;
    /**
     * Alpha of the back header background, 100 out of 255, roughly 39 percent opacity.
     */
    private static final int ALPHA_FLOWHEADER = 100;
    /**
     * Static, so it is shared across service instances; releaseFlash releases it on the flash
     * executor and sets it to null.
     */
    private static CameraFlashUtility mCameraUtil;

    /*
     * Active call state
     */
    public enum InCallState {
        NO_CALLS, //no connections
        INCOMING, //ringing
        /**
         * Answered, or dialing out; the only state in which updateCallTime writes an elapsed time.
         */
        OFFHOOK;

        public boolean isIncoming() {
            return this == INCOMING;
        }

        /**
         * True for ringing or off-hook, that is for every state except NO_CALLS.
         */
        public boolean isConnectingOrConnected() {
            return this == INCOMING || this == OFFHOOK;
        }
    }

    /**
     * Token handed to ContactsAsyncHelper with each photo load; onImageLoadComplete receives it
     * back but does not branch on it.
     */
    private static final int TOKEN_UPDATE_PHOTO_FOR_CALL_STATE = 0;
    /**
     * mHandler message codes below; each value is handled by the switch in mHandler, and codes
     * must stay distinct since the switch compares them directly.
     */
    private static final int SHOW_CALL_END_FINISHED = 101;

    private static final int CHECK_PHONE_STATE = 102;
    private static final int BACK_ANSWER_KEY = 104;
    private static final int TURN_ON_FLASH = 106;
    private static final int FORCE_CALLSCREEN_TO_CONNECTION = 105;
    private static final int DOUBLE_CHECK_BLUETOOTH_AUDIO_STATE = 107;
    private static final int HIDE_TOAST_MESSAGE = 108;
    private static final int DOUBLE_CHECK_INCOMINGCALL_IS_ACCEPTED = 109;
    private static final int CHECK_CALLSTATUS_TO_ENDSERVICE = 110;

    /**
     * Tick period of mCallTimer, so the elapsed-time label is redrawn once per second.
     */
    private static final long CALL_TIME_UPDATE_INTERVAL = 1000; // in milliseconds
    /**
     * Tick period of mInComingCallATimer, so each ringing icon frame stays for one second before
     * the next.
     */
    private static final long INCOMING_CALLA_UPDATE_INTERVAL = 1000; // in milliseconds


    /**
     * Window manager the overlay is added to and removed from; assigned near the end of
     * initInflater, before any start intent can add the view.
     */
    private WindowManager mWm;
    private CallScreenView mCallScreenView;
    private Header1LineButtonVallalor mBackHeader1Line;
    private ButtonVallalor mBackButton;
    /**
     * True while mCallScreenView is attached to mWm; most window helpers take it as their
     * visibleStatus argument and do nothing when it does not match the state they need.
     */
    private boolean mWindowAdded = false;
    /**
     * True while the window uses mZoomOutLp, the header-sized strip; zoomInCallScreen and
     * makeCallScreenVisible set it back to false.
     */
    private boolean misZoomOut = false;
    /**
     * Full-screen immersive params, the default shape of the call window.
     */
    private WindowManager.LayoutParams mLp;

    /**
     * Header-height strip params used by zoomOutCallScreen; not focusable and not touch modal, so
     * touches below the strip reach the screen underneath.
     */
    private WindowManager.LayoutParams mZoomOutLp;
    /**
     * Header-height params used while the active-call popup banner is shown; showActiveCallPopup
     * may switch its cutout mode.
     */
    private WindowManager.LayoutParams mActivePopupLp;

    /*Notch handle*/
    private View mCallScreenNotchView;
    /*Notch handle*/

    private View mStatusBarMarginTitle = null;
    /**
     * Full-screen and cover-mode layouts inside mCallScreenView; the cover state decides which one
     * is visible, in initInflater and again in onEvent.
     */
    private FrameLayout mFullScreenLayout;
    private RelativeLayout mCoverModeLayout;

    /**
     * Status bar drawn inside the full-screen layout; statusBarCoverMode is the one inside the
     * cover layout, and both are resumed and paused together.
     */
    private FloatWindowStatusBarView mStatusBar;
    private FloatWindowStatusBarView statusBarCoverMode;
    private ImageView mSlotidIcon;
    /**
     * Base delay in ms; the CHECK_CALLSTATUS_TO_ENDSERVICE watchdog runs every five times this, 20
     * seconds.
     */
    private static final int SHOW_INCALL_TIME = 4000;

    private ImageView mPhoto;
    private ImageView mPhotoLayerGradient;
    private ImageView mImage_ActiveCallpopUp;
    private TextView mPhoneNumber;
    private TextView mPrimaryName;
    private ImageButton mAudioButton;
    private ImageButton mEndButton;
    private TextView mMoreButtonCallControl;
    private ImageButton mAnswerCallButton;
    private ImageButton mEndCallButton;
    private TextView mSwapButton;
    private TextView mMuteButton;
    private HeaderVallalor mheader_ActiveCallpopUp;
    private TextVallalor mSecondLineText_ActiveCallpopUp;
    private TextVallalor mFirstLineText_ActiveCallpopUp;
    private TextView mMoreButton;
    private TextView mAddCallButton;

    private ViewStub mCallControlMore;
    private View mInCommingCallControl;
    private TextView mShowDialpadButton;
    private TextView mCallControlHome;
    private TextView mCallBluetooth;

    private View mCallCard;
    private View mCallButton;

    private View mCallButton_mask_left;
    private View mCallButton_mask_right;

    private View mCallControlBottom;
    private View mActiveCallpopUp;

    private TextView mCallStateLabel;
    private ImageView mCallStateIcon;
    private ImageView mCallingStateIcon;
    private TextView mCallTypeLabel;
    private ImageView mCallStateIconIncoming;
    /**
     * Built in setupKeypadListenersInCoverMode; stays null when the cover keypad fails to inflate,
     * and each keypad helper checks for that before touching it.
     */
    KeypadViewHolder mKeypadViewHolder;
    /**
     * Cover-mode call info views, built during onCreate through initInflater; most display methods
     * dereference it directly, so it has to exist before any start intent is handled.
     */
    DialerCoverModeContentViewHolder mDialerCoverModeContentViewHolder;

    /**
     * Holds the number being dialed and reports whether it is an emergency call; that result makes
     * the end buttons require a long press.
     */
    private EmergencyUtils mEmergencyUtils;

    private AudioManager mAudioManager;
    private TelephonyManager mTelephonyManager;
    private PowerManager mPowerManager;
    /**
     * Proximity wake lock that turns the screen off while the phone is near the face; acquired
     * when the window is attached and released when it is removed.
     */
    private PowerManager.WakeLock mProximityWakeLock;

    /**
     * Call currently on screen; replaced by each start intent and swapped with mHoldingCallRecord
     * when a call ends.
     */
    private ContactRecord mActiveCallRecord;
    /**
     * Call state as this service tracks it; written only in onStartCommand and
     * switchCallScreenState.
     */
    private InCallState mInCallState = InCallState.NO_CALLS;

    /**
     * Ticks updateCallTime while off-hook; mInComingCallATimer ticks the ringing animation while
     * INCOMING. Each callback cancels its own timer once the state no longer matches.
     */
    private CallTimer mCallTimer;
    private CallTimer mInComingCallATimer;

    /**
     * Whether the shown call has a contact photo; decides which ringing icon set and which
     * overlays are used.
     */
    private boolean mhasPhoto;
    /**
     * Index of the next ringing animation frame; with two-entry arrays it cycles 0, 1, 0, 1.
     */
    private int mResourceIndex = 0;
    private boolean mRg = false;

    /**
     * Last headset connection state from mBluetoothBroadcastReceiver, falling back to disconnected
     * when the intent lacks the extra.
     */
    private int mBluetoothHeadsetState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * The same value the receiver falls back to.
     */
    private int mBluetoothHeadsetAudioState = BluetoothHeadset.STATE_AUDIO_DISCONNECTED;

    private Vibrator mVibrator;

    /**
     * False when CAMERA is not granted; otherwise whether the device reports a camera flash
     * feature.
     */
    private boolean mhasFlash;

    /**
     * Start time of the shown call; updateCallTime subtracts it from the current time in seconds,
     * so it must hold seconds.
     */
    private long mStarttime;

    /**
     * Latest sticky CoverStatus from EventBus; null until one arrives, which isCoverMode treats as
     * cover off.
     */
    private CoverStatus coverStatus;
    private CoverType coverType;
    private CoverTypeInteractor coverTypeInteractor;

    //holding call.
    private ContactRecord mHoldingCallRecord;
    /**
     * Start time of the held call, copied back into mStarttime when the held call becomes the
     * shown one again.
     */
    private long mHoldingCallStarttime;

    boolean isHuaweiMobile = false;
    boolean isLgMobile = false;

    /**
     * Cleared by each window and launcher broadcast in mphoneStateReceiver and again in onDestroy.
     */
    private boolean isWaitingforAccessibility = false;

    /**
     * Start time per phone number for each call shown by this service; checkPhoneCallStates
     * compares it with the newest call-log row to tell which of two calls ended.
     */
    private HashMap<String, Long> phoneNumberAndTimeMap;
    /**
     * True from onCreate until onDestroy; the watchdog stops rescheduling itself once it reads
     * false.
     */
    private boolean mIsServiceAlive = false;
    ExecutorService msingleThreadExecutor;
    /**
     * One listener per active SIM, created only when two SIMs are active; null otherwise and after
     * unRegisterPhoneStateListener.
     */
    private List<CustomPhoneStateListener> listeners = null;
    /**
     * SIM slot carrying the call, reported by the listeners; -1 until one reports.
     */
    private int mSlotId = -1;
    /**
     * Set when a second call starts ringing while the cover is closed; the next cover-open event
     * zooms the window out and clears it.
     */
    private boolean secondCallStartedRingingInCoverMode;

    /**
     * Newest call-log row; the constructor divides the ms date by 1000, so 5123 ms is stored as 5
     * seconds to match the seconds kept in phoneNumberAndTimeMap.
     */
    private class LastCallRecord {
        LastCallRecord(String num, long time, long dur) {
            this.number = num;
            this.startTimeOfCall = time / 1000;
            this.duration = dur;
        }

        String number;
        long startTimeOfCall;
        long duration;
    }

    /**
     * Ringing frames used when the contact has a photo; it must keep the same length as the
     * no-photo array, because one index walks both.
     */
    private int[] mIncomingCallIconResource = new int[] {
            R.drawable.call_incoming_1,
            R.drawable.call_incoming_3,
    };

    private int[] mIncomingCallIconNoPhotoResource = new int[] {
            R.drawable.call_incoming_nophoto_1,
            R.drawable.call_incoming_nophoto_3,
    };

    /**
     * Handles telephony state plus this app's own Bluetooth, window and launcher broadcasts, all
     * registered in onCreate on the main thread.
     */
    private final BroadcastReceiver mphoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                Log.d(TAG, "PhoneStateReceiver**Call State=" + state);

                // Idle means no call remains, so the screen moves to its end state.
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    Log.d(TAG, "PhoneStateReceiver**Idle");
                    switchCallScreenState(InCallState.NO_CALLS, null);
                } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // Ringing is only logged here; a ringing call is set up from its start intent
                    // in onStartCommand.
                    String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    Log.d(TAG, "PhoneStateReceiver**Incoming call " + incomingNumber);
                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    Log.d(TAG, "PhoneStateReceiver **Offhook");
                    String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    // The broadcast's number is passed on so checkPhoneCallStates can match it
                    // against the call log.
                    switchCallScreenState(InCallState.OFFHOOK, incomingNumber);
                }
            } else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            } else if (intent.getAction().equals("com.vallalor.phonecall.BLUTOOTH_STATE_CHANGE")) {
                Log.d(TAG, "PhoneStateReceiver bluetoothstate changed ="
                        + intent.getAction());
                // Speaker button and Bluetooth control are both redrawn for the new audio route.
                updateAudioButton();
                updateInCallControlsMoreAudio();
            } else if (intent.getAction().equals("com.vallalor.phonecall.CallWindow_Up")) {
                Log.d(TAG, "PhoneStateReceiver window state changed ="
                        + intent.getAction());
                isWaitingforAccessibility = false;
                // This broadcast asks for the full call screen to come back on top.
                bringtoFront();
            } else if (intent.getAction().equals("com.vallalor.phonecall.LauncherNotOnTop")) {
                // The launcher left the top while the popup banner showed: the banner is dropped,
                // the window removed, and a broadcast asks to be told when the launcher returns.
                if ((mActiveCallpopUp != null) && (isActivePopupShowing)
                        && (mActiveCallpopUp.getVisibility() == View.VISIBLE)) {
                    hideActiveCallPopup(mWindowAdded);
                    gotoBackground();
                    activateBackToLauncherCheck();
                }
                isWaitingforAccessibility = false;
            } else if (intent.getAction().equals("com.vallalor.phonecall.LauncherOnTop")) {
                // Back on the launcher with no banner: the back-to-launcher check stops and the
                // window is re-added; mWindowAdded is read again after bringtoFront, so
                // showActiveCallPopup sees the window that was just added.
                if ((mActiveCallpopUp != null) && (!isActivePopupShowing)
                        && (mActiveCallpopUp.getVisibility() != View.VISIBLE)) {
                    deactivateBackToLauncherCheck();
                    if (!mWindowAdded) {
                        bringtoFront();
                        showActiveCallPopup(mWindowAdded, misZoomOut);
                    }
                }
                isWaitingforAccessibility = false;
            } else {
                Log.d(TAG, "PhoneStateReceiver **unexpected intent.action=" + intent.getAction());
            }
        }
    };

    /**
     * Runs this service's delayed work on the main thread, keyed by the message codes declared
     * above.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Sent 4 s after callend, so the end-of-call summary stays up that long before the
                // service stops.
                case SHOW_CALL_END_FINISHED:
                    enditself();
                    break;

                // Sent 2 s after a start intent that found the phone idle; the service stops if it
                // is still idle.
                case CHECK_PHONE_STATE:
                    if (phoneIsIdle()) {
                        enditself();
                    }
                    break;
                // Ends the 800 ms pause after a shell answer attempt, during which answer taps are
                // ignored.
                case BACK_ANSWER_KEY:
                    mAnswerPause = false;
                    break;
                // A 200 ms flash blink runs off the main thread on msingleThreadExecutor; once
                // releaseFlash has shut that executor down and cleared it, this message returns at
                // once.
                case TURN_ON_FLASH:
                    if (null == msingleThreadExecutor
                            || msingleThreadExecutor.isShutdown()) {
                        return;
                    }
                    msingleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getCamera();
                                turnOnFlash();
                                Thread.sleep(200);
                                turnOffFlash();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case FORCE_CALLSCREEN_TO_CONNECTION:
                    break;
                // Bluetooth audio can attach a few seconds after the controls appear, so the SCO
                // state is read again at 2 s and 4 s and the buttons redrawn.
                case DOUBLE_CHECK_BLUETOOTH_AUDIO_STATE:
                    if (isDisplayReady && mAudioManager != null
                            && mAudioManager.isBluetoothScoOn()) {
                        updateAudioButton();
                        updateInCallControlsMoreAudio();
                    }
                    break;
                // Hides the toast view inside the overlay, if the view exists.
                case HIDE_TOAST_MESSAGE:
                    if (mCallScreenView != null) {
                        View v = mCallScreenView.findViewById(R.id.toastpopup);
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Answers again while the phone still rings. arg1 1 schedules one more check 3 s
                // later with arg1 0, so one answer tap leads to at most two retries, at 3 s and 6
                // s.
                case DOUBLE_CHECK_INCOMINGCALL_IS_ACCEPTED:
                    if (isDisplayReady && phoneIsRinging()) {
                        answerCall();
                        //Check the answer again after 3 seconds
                        if (msg.arg1 != 0) {
                            Message msgCheckCall = Message.obtain(mHandler,
                                    DOUBLE_CHECK_INCOMINGCALL_IS_ACCEPTED);
                            msgCheckCall.arg1 = 0;
                            mHandler.sendMessageDelayed(msgCheckCall, 3000);
                        }
                    }
                    break;
                // Watchdog started in onCreate: every 20 s it stops the service if no call is
                // active, and it stops rescheduling once mIsServiceAlive is false.
                case CHECK_CALLSTATUS_TO_ENDSERVICE:
                    if (null == mHandler || !mIsServiceAlive) {
                        return;
                    }
                    if (phoneIsIdle()) {
                        enditself();
                        return;
                    }
                    mHandler.sendMessageDelayed(
                            Message.obtain(mHandler, CHECK_CALLSTATUS_TO_ENDSERVICE),
                            SHOW_INCALL_TIME * 5);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * While true, makeCallScreenVisible adds nothing; switchCallScreenState clears it and shows
     * the window when a ringing call is answered.
     */
    private boolean delayToShowScreen = false;
    private static final int ACTION_DELAY_IN_MS = 500;
    /**
     * Checks the top app every 500 ms until it is the system in-call UI package, then brings this
     * overlay back over it.
     */
    private Runnable mActivityRunnable = new Runnable() {

        @Override
        public void run() {
            final ActivityManager manager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String topPackageName = null;
            // From Lollipop the top app is taken from usage stats of the last 1,000,000 ms, about
            // 16.7 minutes; an empty or null list leaves it null and the check is retried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final UsageStatsManager usm = (UsageStatsManager) IncallService.this.getSystemService("usagestats");
                final long time = System.currentTimeMillis();
                final List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                        time - 1000 * 1000, time);
                if (appList != null && appList.size() > 0) {
                    // Keyed by last-used time, so lastKey gives the most recent app; two apps with
                    // the same time keep only the later one in the list.
                    final SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                    for (final UsageStats usageStats : appList) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                        topPackageName = mySortedMap.get(
                                mySortedMap.lastKey()).getPackageName();
                    }
                }
            } else {
                // Before Lollipop the top activity of the first running task is used.
                final ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
                topPackageName = runningTaskInfo.topActivity.getPackageName();
            }

            if (null == topPackageName) {
                mHandler.postDelayed(this, ACTION_DELAY_IN_MS);
                return;
            }
            if (!topPackageName.equals("com.android.incallui")) {
                mHandler.postDelayed(this, ACTION_DELAY_IN_MS);
                Log.d(TAG, "top Activity:" + topPackageName);
                return;
            }

            bringtoFront();
        }
    };

    /**
     * Records the headset connection and audio states from system broadcasts; it does not touch
     * the UI.
     */
    private final BroadcastReceiver mBluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                mBluetoothHeadsetState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                        BluetoothProfile.STATE_DISCONNECTED);
                Log.d(TAG, "mBluetoothBroadcastReceiver mBluetoothHeadsetState:" + mBluetoothHeadsetState);
            } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                mBluetoothHeadsetAudioState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                        BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                Log.d(TAG, "mBluetoothBroadcastReceiver mBluetoothHeadsetAudioState:"
                        + mBluetoothHeadsetAudioState);
            }
        }
    };

    boolean misECCNumber;

    /**
     * Sets up state in an order that matters: EventBus registration comes before initInflater so a
     * sticky CoverStatus is already in coverStatus when the layout is chosen, and
     * coverTypeInteractor is created before it because setupCoverModeScreen loads the cover type
     * from it.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // From O the service runs in the foreground, which needs a notification channel created
        // first; low importance keeps the notification quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) this
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel channel = new NotificationChannel("001", "vallalorPhoneCall",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            final Notification notification = new NotificationCompat.Builder(
                    getContext(), "001")
                    .build();
            startForeground(0x1234, notification);
        }

        // Stops here when running in another package while CoverUtil finds the launcher app
        // installed and SApp is not the mixed launcher build; nothing below is registered then.
        if (!TextUtils.equals(getPackageName(), ConstantsVallalor.PACKAGE_VALLALOR_CONTACT)
                && !SApp.isLauncherMixApp() && CoverUtil.isInstalledLauncherApp(this)) {
            stopSelf();
            return;
        }

        coverTypeInteractor = new CoverTypeInteractor(getContext());
        EventBus.getDefault().register(this);

        mIsServiceAlive = true;
        // Starts the 20 s watchdog that stops the service once the phone is idle.
        if (null != mHandler) {
            mHandler.sendMessageDelayed(Message.obtain(mHandler,
                    CHECK_CALLSTATUS_TO_ENDSERVICE), SHOW_INCALL_TIME * 5);
        }

        isHuaweiMobile = SystemStatus.isHuaWeiMobile();
        isLgMobile = SystemStatus.isLGMobile();
        mEmergencyUtils = new EmergencyUtils();
        // Enabled so that a number given later through setCurPhoneNumber can be flagged as
        // emergency.
        mEmergencyUtils.setEnable(true);

        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Builds the window params and all views; it must run before any start intent, since
        // onStartCommand uses those views without creating them.
        initInflater();
        mTelephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // Needs mTelephonyManager, assigned on the line above.
        registerPhoneStateListener();
        // Each timer runs its callback on every tick until cancelled; the callbacks cancel their
        // own timer when the call state no longer fits.
        mCallTimer = new CallTimer(new Runnable() {
            @Override
            public void run() {
                updateCallTime();
            }
        });

        mInComingCallATimer = new CallTimer(new Runnable() {
            @Override
            public void run() {
                updateInComingCallAnimation();
            }
        });

        // Custom actions come from elsewhere in this app; each one is dispatched in
        // mphoneStateReceiver.
        IntentFilter filter = new IntentFilter(
                TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction("com.vallalor.phonecall.BLUTOOTH_STATE_CHANGE");
        filter.addAction("com.vallalor.phonecall.CallWindow_Up");
        filter.addAction("com.vallalor.phonecall.LauncherNotOnTop");
        filter.addAction("com.vallalor.phonecall.LauncherOnTop");
        registerReceiver(mphoneStateReceiver, filter);
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        bluetoothFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        registerReceiver(mBluetoothBroadcastReceiver, bluetoothFilter);
        // Flash use requires CAMERA; without it mhasFlash stays false whatever the hardware
        // offers.
        if (!PermissionUtil.checkPermissions(getContext(), Manifest.permission.CAMERA)) {
            mhasFlash = false;
        } else {
            mhasFlash = getContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH);
        }
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Start times per number, filled for outgoing and ringing calls in onStartCommand.
        phoneNumberAndTimeMap = new HashMap<>();

        // Sticky, so subscribers registering later still learn the service is running; onDestroy
        // posts false the same way.
        EventBus.getDefault().postSticky(new PhonecallServiceEvent(true));
    }

    /**
     * Only when two SIMs are active: one listener per subscription reports call state and signal
     * strength, so the overlay status bar shows the slot carrying the call.
     */
    private void registerPhoneStateListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (SimUtils.isDoubleActiveSim(this)) {
                List<SubscriptionInfo> list = SimUtils.getActiveSimInfoBySubscriptionManager(this);
                listeners = new ArrayList<>();
                for (SubscriptionInfo info :list) {
                    CustomPhoneStateListener listener = new CustomPhoneStateListener(this, info,
                            new CustomPhoneStateListener.UpdateCallStateChanged() {
                                @Override
                                public void updateSlotidIcon(int slotId, String carrierName) {
                                    mSlotId = slotId;
                                    // Only slots 1 and 2 update the icon and status bar; mSlotId
                                    // is stored for any value.
                                    if (slotId == 1 || slotId == 2) {
                                        if (SimUtils.isDoubleActiveSim(getContext())) {
                                            mSlotidIcon.setVisibility(View.INVISIBLE);
                                            mSlotidIcon.setBackground(getResources().getDrawable(
                                                    slotId == 1 ? R.drawable.duoqu_black_sim1
                                                            : R.drawable.duoqu_black_sim2));
                                            mStatusBar.updateSignalIconWhenCall(carrierName, slotId);
                                        } else {
                                            mSlotidIcon.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }

                                @Override
                                public void updateSignalIcon(String carrierName, int slotId, int level) {
                                    // Signal updates from the SIM not carrying the call are
                                    // ignored.
                                    if (slotId == mSlotId && SimUtils.isDoubleActiveSim(getContext())) {
                                        mStatusBar.updateSignalIconWhenCall(carrierName, slotId, level);
                                    }
                                }
                            });
                    listeners.add(listener);
                    mTelephonyManager.listen(listener,
                            PhoneStateListener.LISTEN_CALL_STATE
                                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            }
        }
    }

    /**
     * LISTEN_NONE detaches each listener; the list is cleared and nulled so a second call finds
     * nothing to do.
     */
    private void unRegisterPhoneStateListener() {
        if (listeners != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mTelephonyManager != null) {
                for (CustomPhoneStateListener listener : listeners) {
                    mTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                }
                listeners.clear();
                listeners = null;
            }
        }
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Handles each start intent: repeats the package check, checks permissions, decides whether
     * the call on screen becomes the held call, looks up the new number, fills the screen for an
     * outgoing or ringing call, then attaches the window if the show extra is true or stops the
     * service.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.d(TAG, "onStartCommand");
        // A null intent carries no call data, so the current call is left as it is.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        super.onCreate();
        if (!TextUtils.equals(getPackageName(), ConstantsVallalor.PACKAGE_VALLALOR_CONTACT)
                && !SApp.isLauncherMixApp() && CoverUtil.isInstalledLauncherApp(this)) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        final Context context = getContext();
        // The permission set depends on the OS level, since ANSWER_PHONE_CALLS is only checked
        // from O.
        String[] permissions = DIALER_BELOW_O_PERMISSIONS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions = DIALER_PERMISSIONS;
        }

        // Without these permissions or the overlay permission nothing can be drawn, so the service
        // stops.
        if (!PermissionUtil.checkPermissions(context, permissions) || !checkDrawPermission()) {
            if (!checkDrawPermission()) {
                Log.d(TAG, "have no overlay draw permission");
            }
            enditself();
            return super.onStartCommand(intent, flags, startId);
        }

        if (intent != null) {
            // Reads phone_number, isRinging, isOutCall, start_time and show; getExtras is used
            // without a null check, so a non-null start intent must carry extras.
            final String callingPhoneNumber = intent.getExtras().getString("phone_number");
            boolean isIncomingCall = intent.getExtras().getBoolean("isRinging", false);

            //hold the current call if there's already a active call and its holding call is empty.
            boolean isFirstCall = true;
            // A new intent during an off-hook call may be a second call; the shown call is moved
            // to mHoldingCallRecord with its start time so it can be restored when the new one
            // ends.
            if (mActiveCallRecord != null && mActiveCallRecord.mPhoneNumber != null  &&
                    (mInCallState == InCallState.OFFHOOK )) {

                // With a different call already held, the shown call is held only if the new
                // number differs or the new call rings; with no held call, or one with the same
                // number, it is held at once. E.g. shown 111, held 222, new ringing 333: 111
                // becomes held.
                if (mHoldingCallRecord != null && (mHoldingCallRecord.mPhoneNumber == null
                        || !PhoneNumberUtils.compare(mHoldingCallRecord.mPhoneNumber, mActiveCallRecord.mPhoneNumber))) {
                    if (callingPhoneNumber != null && !PhoneNumberUtils.compare(callingPhoneNumber, mActiveCallRecord.mPhoneNumber)) {
                        // hold current call for different number intent.
                        mHoldingCallRecord = mActiveCallRecord;
                        mHoldingCallStarttime = mStarttime;
                        isFirstCall = false;
                    } else if (isIncomingCall){
                        mHoldingCallRecord = mActiveCallRecord;
                        mHoldingCallStarttime = mStarttime;
                        isFirstCall = false;
                    }
                } else {
                    mHoldingCallRecord = mActiveCallRecord;
                    mHoldingCallStarttime = mStarttime;
                    isFirstCall = false;
                }
            }
            // Contact lookup; a null result becomes a record with an empty name, the number and id
            // -1, so mActiveCallRecord is non-null from here on.
            mActiveCallRecord = Contact.getRecordbyNumber(callingPhoneNumber, context);

            if (mActiveCallRecord == null) {
                mActiveCallRecord = new ContactRecord("", callingPhoneNumber, -1, null);
            } else {
                Uri personUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        mActiveCallRecord.mId);
                // The photo arrives later in onImageLoadComplete, which drops it when the contact
                // id passed as cookie no longer matches mActiveCallRecord.
                ContactsAsyncHelper.startObtainPhotoAsync(
                        TOKEN_UPDATE_PHOTO_FOR_CALL_STATE, context, personUri,
                        this, mActiveCallRecord.mId);
            }

            if (mActiveCallRecord != null) {
                // Outgoing call: shown at once as off-hook, with the elapsed-time timer running
                // and the emergency check armed for the dialed number.
                if (intent.getExtras().getBoolean("isOutCall", false)) {
                    mStarttime = intent.getExtras().getLong(
                            "start_time");
                    mInCallState = InCallState.OFFHOOK;
                    showCallControlBottom();

                    String nameforcall = getNameForCall(
                            mActiveCallRecord.mDisplayName,
                            mActiveCallRecord.mPhoneNumber);
                    String numberforcall = getNumberForCall(
                            mActiveCallRecord.mPhoneNumber,
                            mActiveCallRecord.mDisplayName);

                    // True when no contact name exists, because getNameForCall then returns the
                    // number itself.
                    boolean nameIsNumber = (nameforcall != null && nameforcall
                            .equals(mActiveCallRecord.mPhoneNumber));

                    // The key is the number in both ordinary cases: name Ann and number 123 give
                    // numberforcall 123; no name gives nameforcall 123 with nameIsNumber true.
                    if(phoneNumberAndTimeMap != null) {
                        phoneNumberAndTimeMap.put(nameIsNumber ?
                                nameforcall : numberforcall, mStarttime);
                    }

                    setPrimary(numberforcall, nameforcall, nameIsNumber,
                            mActiveCallRecord.mLable, null, false, false);

                    showCallControlMore();// show more buttons animation
                    mCallTimer.start(CALL_TIME_UPDATE_INTERVAL);
                    // Activate Emp emergency button if the numbers
                    // being dialed are those pre-defined numbers.
                    mEmergencyUtils.setCurPhoneNumber(callingPhoneNumber);
                    mEmergencyUtils.register(context);

                    // Cover-mode bottom labels for a connected call: hands-free and end shown,
                    // answer hidden.
                    mDialerCoverModeContentViewHolder.answerCallBottomTextView.setVisibility(View.GONE);
                    mDialerCoverModeContentViewHolder.handsFreeBottomTextView.setVisibility(View.VISIBLE);
                    mDialerCoverModeContentViewHolder.endCallBottomTextView.setVisibility(View.VISIBLE);
                } else if (isIncomingCall) {
                    // Tells cover subscribers a call is ringing, with false as the event flag.
                    EventBus.getDefault().post(new PhoneCallEndEvent(false));

                    String nameforcall = getNameForCall(
                            mActiveCallRecord.mDisplayName,
                            mActiveCallRecord.mPhoneNumber);
                    String numberforcall = getNumberForCall(
                            mActiveCallRecord.mPhoneNumber,
                            mActiveCallRecord.mDisplayName);
                    boolean nameIsNumber = (nameforcall != null && nameforcall
                                        .equals(mActiveCallRecord.mPhoneNumber));

                    // A second call ringing while the cover is closed is not displayed; a cover
                    // toast asks to open the cover, and onEvent zooms out once it opens.
                    if (mInCallState != InCallState.NO_CALLS &&
                            coverStatus != null && coverStatus.isCoverOnAndEnabled()) {
                        bringtoFront();
                        showPopupMessage(R.string.open_cover_to_answer_second_call, true);
                        secondCallStartedRingingInCoverMode = true;
                    } else {
                        // The ringing call becomes the shown call: state INCOMING, answer controls
                        // up, ringing animation started.
                        mStarttime = intent.getExtras().getLong(
                                "start_time");

                        if(phoneNumberAndTimeMap != null) {
                            phoneNumberAndTimeMap.put(nameIsNumber ?
                                            nameforcall : numberforcall, mStarttime);
                        }

                        mInCallState = InCallState.INCOMING;

                        setPrimary(numberforcall, nameforcall,
                                nameIsNumber, mActiveCallRecord.mLable, null,
                                false, false);

                        hideCallControlBottom();
                        hideCallControlMore();
                        showInCommingCallControl();
                        if (mCallStateLabel != null) {
                            mCallStateLabel.setVisibility(View.VISIBLE);
                            mCallStateLabel.setText(R.string.card_title_incoming_call);
                        }
                        // With a photo the photo-style ringing icon shows and the gradient hides;
                        // without one the plain icon and the gradient show.
                        if (hasPersonalPhoto()) {
                            mCallStateIconIncoming
                                    .setVisibility(View.VISIBLE);
                            mCallStateIcon.setVisibility(View.GONE);
                            mCallingStateIcon.setVisibility(View.GONE);
                            mPhotoLayerGradient.setVisibility(View.GONE);
                        } else {
                            mCallingStateIcon.setVisibility(View.VISIBLE);
                            mCallStateIcon.setVisibility(View.GONE);
                            mCallStateIconIncoming
                                    .setVisibility(View.GONE);
                            mPhotoLayerGradient.setVisibility(View.VISIBLE);
                        }

                        if (mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView != null) {
                            mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView.setVisibility(View.VISIBLE);
                            mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView.setText(R.string.card_title_incoming_call);
                        }

                        mDialerCoverModeContentViewHolder.primaryIncomingCallStateIconImageView.setVisibility(View.VISIBLE);
                        mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView.setVisibility(View.GONE);
                        // Ticks every second into updateInComingCallAnimation until the state
                        // leaves INCOMING.
                        mInComingCallATimer
                                .start(INCOMING_CALLA_UPDATE_INTERVAL);

                        mDialerCoverModeContentViewHolder.answerCallBottomTextView.setVisibility(View.VISIBLE);
                        mDialerCoverModeContentViewHolder.handsFreeBottomTextView.setVisibility(View.GONE);
                        hideHandsFreeOffButtonImmediately();
                        hideHandsFreeOnButtonImmediately();
                        mDialerCoverModeContentViewHolder.endCallBottomTextView.setVisibility(View.VISIBLE);
                    }
                    // For a second ringing call with the cover open the window shrinks to the
                    // header strip, so the screen underneath stays usable.
                    if (!isFirstCall &&
                            (coverStatus == null || !coverStatus.isCoverOnAndEnabled())) {
                        onDialpadPressed();
                    }
                }
            }

            // isDisplayReady gates bringtoFront, gotoBackground and the popup banner, so those
            // wait for a start intent whose show extra is true.
            if (intent.getExtras().getBoolean("show", false)) {
                isDisplayReady = true;
                makeCallScreenVisible(mWindowAdded, misZoomOut);
                if (phoneIsIdle()) {// if the phone is still idle, end the service after a while
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(CHECK_PHONE_STATE), 2000);
                }
            } else {
                // Without the show extra the service stops right away.
                enditself();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads only the newest call-log row; with no row or no cursor the number stays null and both
     * times stay 0.
     */
    private LastCallRecord getLastFinishedCallInfo() {
        String number = null;
        long startTimeOfCall = 0;
        long durationOfCall = 0;
        final String[] projection = new String[]{CallLog.Calls._ID,
                CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                CallLog.Calls.DURATION};
        // limit 1 is appended to the sort order so the provider returns one row.
        final Cursor cur = getContentResolver().query(
                CallLog.Calls.CONTENT_URI, null, null, null,
                CallLog.Calls.DEFAULT_SORT_ORDER + " limit 1;");
        if (cur != null && cur.moveToFirst()) {
            final int numberColumn = cur
                    .getColumnIndex(CallLog.Calls.NUMBER);
            final int date = cur.getColumnIndex(CallLog.Calls.DATE);
            final int duration = cur
                    .getColumnIndex(CallLog.Calls.DURATION);

            number = cur.getString(numberColumn);
            startTimeOfCall = cur.getLong(date);
            durationOfCall = cur.getInt(duration);
        }
        if (cur != null) {
            cur.close();
        }
        return new LastCallRecord(number, startTimeOfCall, durationOfCall);
    }

    /**
     * Not bindable; the service is only started.
     */
    @Override
    public IBinder onBind(final Intent arg0) {
        return null;
    }

    /**
     * Receives the sticky cover state on the main thread, including once during registration.
     * Cover closed: cover layout at full size. Cover open in the standalone cover app: the screen
     * hides. Otherwise the full-screen layout returns, and a call that rang while covered is shown
     * by zooming out.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CoverStatus event) {
        coverStatus = event;
        if (mCallScreenView != null) {
            View v = mCallScreenView.findViewById(R.id.toastpopup);
            if (isCoverMode()) {
                bringtoFront();
                mCallScreenView.setVisibility(View.VISIBLE);
                mCoverModeLayout.setVisibility(View.VISIBLE);
                mFullScreenLayout.setVisibility(View.GONE);
                mStatusBar.setCoverMode(true);
                mBackHeader1Line.setVisibility(View.GONE);
                zoomInCallScreen(mWindowAdded, misZoomOut);
                // In cover mode the toast sits at a fixed offset inside the cover area.
                v.setY(getResources().getDimensionPixelSize(R.dimen.smartcover_toast_y_offset));
                updateAudioButton();
            } else if (!isCoverMode() && CoverUtil.isCoverApp() && !SApp.isLauncherMixApp()) {
                mCallScreenView.setVisibility(View.GONE);
            } else {
                mCallScreenView.setVisibility(View.VISIBLE);
                mCallScreenView.setVisibility(View.VISIBLE);
                mCoverModeLayout.setVisibility(View.GONE);
                mFullScreenLayout.setVisibility(View.VISIBLE);
                mStatusBar.setCoverMode(false);
                // Full-screen toast at two thirds of the screen height, with integer division
                // first: 1920 px gives 640 * 2 = 1280.
                v.setY(getResources().getDisplayMetrics().heightPixels / 3 * 2);
                if (secondCallStartedRingingInCoverMode) {
                    onDialpadPressed();
                    secondCallStartedRingingInCoverMode = false;
                    // A delay of 0 still queues the hide behind messages already pending.
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(HIDE_TOAST_MESSAGE), 0);
                }
            }
            v.forceLayout();
        }
    }

    /**
     * Tears down what onCreate and the window set up: stops the watchdog, animators, timers,
     * receivers, listeners and the window, resets speaker and mute, and posts a sticky false
     * event.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");

        // The pending watchdog message is removed and the alive flag cleared, so no further check
        // is scheduled.
        if (null != mHandler) {
            mHandler.removeMessages(CHECK_CALLSTATUS_TO_ENDSERVICE);
        }
        mIsServiceAlive = false;

        suspendStatusBar();

        EventBus.getDefault().unregister(this);

        if (mEnterColorAnimator != null) {
            mEnterColorAnimator.onDestroy();
            mEnterColorAnimator = null;
        }

        if (mDenyColorAnimator != null) {
            mDenyColorAnimator.onDestroy();
            mDenyColorAnimator = null;
        }

        if (mHandsFreeOffColorAnimator != null) {
            mHandsFreeOffColorAnimator.onDestroy();
            mHandsFreeOffColorAnimator = null;
        }

        if (mHandsFreeOnColorAnimator != null) {
            mHandsFreeOnColorAnimator.onDestroy();
            mHandsFreeOnColorAnimator = null;
        }

        if (mEmergencyUtils != null) {
            mEmergencyUtils.unregister(getContext());
        }

        delayToShowScreen = false;

        if (mCallTimer != null) {
            mCallTimer.cancel();
        }
        if (mInComingCallATimer != null) {
            mInComingCallATimer.cancel();
        }

        if (coverTypeInteractor != null) {
            coverTypeInteractor.onDestroy();
        }

        // Both receivers are registered only when onCreate got past its package check; the catch
        // covers unregistering a receiver that was never registered.
        try {
            unregisterReceiver(mphoneStateReceiver);
            unregisterReceiver(mBluetoothBroadcastReceiver);
        } catch (IllegalArgumentException e1) {
        }
        // Removes the window if still attached, which also pauses the status bar and releases the
        // proximity lock.
        invisibleCallScreen(mWindowAdded);

        if (mAudioManager != null) {
            // Speaker and microphone mute are global audio settings, so they are reset rather than
            // left for the next call.
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMicrophoneMute(false);
        }

        isDisplayReady = false;
        isWaitingforAccessibility = false;
        mBluetoothAdapter = null;
        // Launcher checks are switched off so no broadcast keeps watching for a service that is
        // gone.
        if (isActivePopupShowing) {
            deactivateLauncherCheck();
        }
        deactivateBackToLauncherCheck();
        isActivePopupShowing = false;

        releaseFlash();
        unRegisterPhoneStateListener();

        EventBus.getDefault().postSticky(new PhonecallServiceEvent(false));
        super.onDestroy();

    }

    /**
     * Builds the three window param sets, inflates the call screen with its full-screen and
     * cover-mode parts, chooses the visible part from the current cover state, and reserves space
     * for a notch. Called once, from onCreate.
     */
    private void initInflater() {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isHuaweiMobile) {
                if (NotchScreenSupportUtil.hasHuaWeiNotchInScreen(getContext())) {
                    final int notchSize[] = NotchScreenSupportUtil.getHuaWeiNotchSize(getContext());
                    int huaweiNotchHeight = notchSize[1];
                }
                /*Notch handle for LG*/
            } else if (!NotchScreenSupportUtil.hasNotchInScreenAtVoio(getContext())) {
                if (isLgMobile) {
                    final String model = Build.MODEL.toLowerCase();
                    if (model != null && model.contains("lm-g710")) {
                        getContext().getResources().getDimensionPixelSize(
                                R.dimen.lg_phone_g7_thinq_notchheight);
                    }
                }
            }
        }
        // The notch height is added to both header-height windows so their content starts below
        // the cutout.
        int notchHeight = NotchTools.getFullScreenTools().getNotchHeight();
        // TYPE_APPLICATION_OVERLAY is the overlay type apps use from O on; older versions use
        // TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mZoomOutLp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    (int) getContext().getResources().getDimension(
                            R.dimen.open_mode_header_height)
                            + notchHeight + statusBarHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.RGBA_8888);
        } else {
            mZoomOutLp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    (int) getContext().getResources().getDimension(
                            R.dimen.open_mode_header_height)
                            + notchHeight + statusBarHeight,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.RGBA_8888);
        }
        // FLAG_LAYOUT_IN_SCREEN places the strip relative to the whole screen, so y 0 is the top
        // edge.
        mZoomOutLp.flags = mZoomOutLp.flags
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mZoomOutLp.gravity = Gravity.LEFT | Gravity.TOP;
        // Each window locks the screen to portrait while it is shown.
        mZoomOutLp.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets the strip extend into the cutout on P and later.
            mZoomOutLp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Popup banner: header height without status bar space; from O it is opaque and focusable,
        // below O translucent and not focusable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mActivePopupLp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    (int) getContext().getResources().getDimension(
                            R.dimen.open_mode_header_height)
                            + notchHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.OPAQUE);
        } else {
            mActivePopupLp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    (int) getContext().getResources().getDimension(
                            R.dimen.open_mode_header_height)
                            + notchHeight,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        mActivePopupLp.flags = mActivePopupLp.flags
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mActivePopupLp.gravity = Gravity.LEFT | Gravity.TOP;
        mActivePopupLp.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mActivePopupLp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Full-screen window: opaque, keeps the screen on and can show over the lock screen.
            mLp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.OPAQUE);
        } else {
            mLp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.OPAQUE);
        }
        mLp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mLp.gravity = Gravity.TOP;
        mLp.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Immersive flags hide the status and navigation bars;
        // RestroreNavigationBarStatusCallScreenBeforeDestory clears the navigation ones again.
        mLp.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mLp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One view tree serves every window shape; the shape changes by re-adding this view with
        // other params.
        mCallScreenView = (CallScreenView) inflater.inflate(
                R.layout.call_screen, null);

        mCallScreenView.setBackgroundResource(R.color.call_background);
        // Focusable so onKey receives Back and can consume it.
        mCallScreenView.setFocusable(true);
        mCallScreenView.setFocusableInTouchMode(true);
        mCallScreenView.requestFocus();
        mCallScreenView.setOnKeyListener(this);

        mFullScreenLayout = mCallScreenView.findViewById(R.id.fl_full_screen_view);
        mCoverModeLayout = mCallScreenView.findViewById(R.id.rl_cover_mode);

        mCallCard = mCallScreenView.findViewById(R.id.call_card);
        mCallButton = mCallScreenView.findViewById(R.id.inCallControls);
        mCallButton_mask_left = mCallScreenView.findViewById(R.id.buttons_mask_left);
        mCallButton_mask_right = mCallScreenView.findViewById(R.id.buttons_mask_right);
        ViewGroup.LayoutParams left_lp = mCallButton_mask_left.getLayoutParams();
        // Each edge mask gets one tenth of the screen width, e.g. 108 px on a 1080 px wide screen.
        left_lp.width = getResources().getDisplayMetrics().widthPixels / 10;
        ViewGroup.LayoutParams right_lp = mCallButton_mask_right.getLayoutParams();
        right_lp.width = getResources().getDisplayMetrics().widthPixels / 10;
        mPhoto = (ImageView) (mCallScreenView.findViewById(R.id.photo));
        mPhoneNumber = (TextView) mCallScreenView.findViewById(R.id.phoneNumber);
        mPrimaryName = (TextView) mCallScreenView.findViewById(R.id.name);
        // Selected state lets marquee text scroll long names and numbers.
        mPhoneNumber.setSelected(true);
        mPrimaryName.setSelected(true);
        mPhotoLayerGradient = (ImageView) mCallScreenView.findViewById(R.id.photo_layer_gradient);
        mCallingStateIcon = (ImageView) mCallScreenView.findViewById(R.id.callingStateIcon);
        mAudioButton = (ImageButton) mCallScreenView
                .findViewById(R.id.audioButton);
        mMoreButtonCallControl = (TextView) mCallScreenView
                .findViewById(R.id.moreButton);
        // With isHuaweiMobile set the speaker button is removed and the more button is wired to
        // onDialpadPressed; otherwise mMoreButtonCallControl is nulled so setCallControlButtons
        // skips it.
        if (isHuaweiMobile) {
            if (null != mAudioButton) {
                mAudioButton.setVisibility(View.GONE);
                mAudioButton = null;
            }
            if (null != mMoreButtonCallControl) {
                mMoreButtonCallControl.setVisibility(View.VISIBLE);
            }
        } else {
            mMoreButtonCallControl = null;
        }

        mEndButton = (ImageButton) mCallScreenView
                .findViewById(R.id.endButton);

        mCallStateLabel = (TextView) (mCallScreenView
                .findViewById(R.id.callStateLabel));
        mSlotidIcon = (ImageView) (mCallScreenView
                .findViewById(R.id.callSlotid));
        mCallStateIcon = (ImageView) mCallScreenView
                .findViewById(R.id.callStateIcon);
        mCallStateIconIncoming = (ImageView) mCallScreenView
                .findViewById(R.id.callStateIconIncoming);
        mStatusBar = (FloatWindowStatusBarView) mCallScreenView.findViewById(R.id.statusBar);

        // Same three-way choice as onEvent, made from whatever coverStatus arrived during EventBus
        // registration.
        if (isCoverMode()) {
            mCallScreenView.setVisibility(View.VISIBLE);
            mCoverModeLayout.setVisibility(View.VISIBLE);
            mFullScreenLayout.setVisibility(View.GONE);
            mStatusBar.setCoverMode(true);
        } else if (!isCoverMode() && CoverUtil.isCoverApp() && !SApp.isLauncherMixApp()) {
            mCallScreenView.setVisibility(View.GONE);
        } else {
            mCoverModeLayout.setVisibility(View.GONE);
            mFullScreenLayout.setVisibility(View.VISIBLE);
            // Reset so resumeStatusBar below runs its resume code.
            isStatusBarResume = false;
            mStatusBar.setCoverMode(false);
            mStatusBar.hideStatusBarIcons();
            mCallScreenView.setBackgroundColor(getResources().getColor(R.color.call_background));
        }
        // Cover-mode views are built in every case, so a later cover change needs no inflation.
        setupCoverModeScreen();
        resumeStatusBar();
        mBackHeader1Line = (Header1LineButtonVallalor) mCallScreenView
                .findViewById(R.id.back_header1line);
        mBackButton = (ButtonVallalor) mBackHeader1Line
                .findViewById(R.id.cm_btn_back);
        LayoutVallalor header1Line = (LayoutVallalor) mBackHeader1Line
                .findViewById(R.id.cm_header_1line);
        Drawable background = getResources().getDrawable(
                R.drawable.general_header_bg);
        background.setAlpha(ALPHA_FLOWHEADER);
        header1Line.setBackground(background);

        if (null != mBackButton) {
            mBackButton.setOnClickListener(this);
        }

        // The CallScreenView close callback turns the window into the active-call popup banner.
        mCallScreenView
                .setOnHomeKeyCloseListener(new CallScreenView.OnHomeKeyCloseListener() {
                    @Override
                    public void onClose() {
                        showActiveCallPopup(mWindowAdded, misZoomOut);
                    }
                });

        mActiveCallpopUp = mCallScreenView.findViewById(R.id.popup_active_call);
        initActiveCallPopup();

        mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // On P and later the notch view is sized from NotchTools or the window insets; earlier
        // versions give the notch title view the NotchTools height.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mCallScreenNotchView = creatNotchView(mCallScreenView);
        } else if (notchHeight != 0) {
            View notchTitle = mCallScreenView.findViewById(R.id.notchtitle);
            notchTitle.getLayoutParams().height = notchHeight;
            notchTitle.setVisibility(View.VISIBLE);
        } else if(statusBarHeight != 0 ) {
            mStatusBarMarginTitle = mCallScreenView.findViewById(R.id.notchtitle);
            mStatusBarMarginTitle.getLayoutParams().height = statusBarHeight;
            mStatusBarMarginTitle.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * True for large and extra-large screen layout sizes.
     */
    private boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Inflates the cover main layout into mCoverModeLayout, fills its content area, and adds the
     * keypad for the selected cover type.
     */
    private void setupCoverModeScreen() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(CoverDataUtil.getCoverModeMainLayoutId(), mCoverModeLayout);
        LinearLayout coverModeScreenContent = view.findViewById(R.id.ll_cover_screen_content);
        LinearLayout coverModeKeypad = view.findViewById(R.id.ll_cover_screen_keypad);
        View coverModeContent = inflater.inflate(R.layout.primary_call_info_cover_mode, coverModeScreenContent);
        statusBarCoverMode = coverModeContent.findViewById(R.id.statusBarCoverMode);
        statusBarCoverMode.setCoverMode(true);
        mDialerCoverModeContentViewHolder = new DialerCoverModeContentViewHolder(coverModeContent);
        // Loaded synchronously because the keypad layout id depends on the cover type.
        coverType = coverTypeInteractor.loadSelectedCoverTypeSynchronous();
        try {
            View keypadLayout = inflater.inflate(CoverDataUtil.getKeypadLayoutId(coverType), coverModeKeypad);
            setupKeypadListenersInCoverMode(keypadLayout);
        } catch (RuntimeException ex) {
            Log.e(TAG, "setupCoverModeScreen:", ex);
        }
    }

    /**
     * Vector icons and touch areas of the cover keypad; an id absent from the chosen keypad layout
     * leaves its field null.
     */
    class KeypadViewHolder {
        VectorMasterView favoriteContactOneIcon;
        VectorMasterView favoriteContactTwoIcon;
        VectorMasterView favoriteContactThreeIcon;
        VectorMasterView enterIcon;
        VectorMasterView denyIcon;
        VectorMasterView upIcon;
        VectorMasterView downIcon;
        VectorMasterView cameraIcon;
        VectorMasterView torchIcon;
        VectorMasterView handsFreeOnIcon;
        VectorMasterView handsFreeOffIcon;

        View favoriteContactOneTouchArea;
        View favoriteContactTwoTouchArea;
        View favoriteContactThreeTouchArea;
        View enterTouchArea;
        View denyTouchArea;
        View cameraTouchArea;
        View torchTouchArea;
        View upTouchArea;
        View downTouchArea;

        KeypadViewHolder(View view) {
            favoriteContactOneIcon = view.findViewById(R.id.vmv_favorites_contact_one);
            favoriteContactTwoIcon = view.findViewById(R.id.vmv_favorites_contact_two);
            favoriteContactThreeIcon = view.findViewById(R.id.vmv_favorites_contact_three);
            enterIcon = view.findViewById(R.id.vmv_answer_call);
            denyIcon = view.findViewById(R.id.vmv_deny_call);
            upIcon = view.findViewById(R.id.vmv_up);
            downIcon = view.findViewById(R.id.vmv_down);
            cameraIcon = view.findViewById(R.id.vmv_camera);
            torchIcon = view.findViewById(R.id.vmv_torch);
            handsFreeOnIcon = view.findViewById(R.id.vmv_handsfree_on);
            handsFreeOffIcon = view.findViewById(R.id.vmv_handsfree_off);

            favoriteContactOneTouchArea = view.findViewById(R.id.vw_favorite_contact_one_touch_area);
            favoriteContactTwoTouchArea = view.findViewById(R.id.vw_favorite_contact_two_touch_area);
            favoriteContactThreeTouchArea = view.findViewById(R.id.vw_favorite_contact_three_touch_area);
            enterTouchArea = view.findViewById(R.id.vw_answer_call_touch_area);
            denyTouchArea = view.findViewById(R.id.vw_deny_call_touch_area);
            cameraTouchArea = view.findViewById(R.id.vw_camera_touch_area);
            torchTouchArea = view.findViewById(R.id.vw_torch_touch_area);
            upTouchArea = view.findViewById(R.id.vw_up_touch_area);
            downTouchArea = view.findViewById(R.id.vw_down_touch_area);
        }
    }

    /**
     * Cover-mode counterparts of the full-screen call views, including the end-of-call summary and
     * the bottom labels.
     */
    class DialerCoverModeContentViewHolder {
        ImageView primaryCallPhotoImageView;
        ImageView primaryOutgoingIconImageView;
        TextView primaryOutgoingCallingTextView;
        MarqueeTextView primaryCallNameTextView;
        TextView primaryCallNumberTextView;
        TextView primaryCallStateLabelTextView;
        ImageView primaryCallStateIconCoverModeImageView;
        ImageView primaryCallStateIconExImageView;
        ImageView primaryIncomingCallStateIconImageView;
        View dimEffectForPrimaryPhotoWithBgcallView;
        LinearLayout primaryCallEndScreenLinearLayout;
        TextView primaryCallNameEndScreenTextView;
        TextView primaryCallDurationEndScreenTextView;
        TextView answerCallBottomTextView;
        TextView endCallBottomTextView;
        TextView handsFreeBottomTextView;

        DialerCoverModeContentViewHolder(View view) {
            primaryCallPhotoImageView = (ImageView) view.findViewById(R.id.iv_primary_call_photo_cover_mode);
            primaryOutgoingIconImageView = (ImageView) view.findViewById(R.id.iv_primary_outgoing_icon_cover_mode);
            primaryOutgoingCallingTextView = (TextView) view.findViewById(R.id.tv_primary_outgoing_calling_cover_mode);
            primaryCallNameTextView = (MarqueeTextView) view.findViewById(R.id.mtv_primary_call_name_cover_mode);
            // Selected so the name marquee scrolls.
            primaryCallNameTextView.setSelected(true);
            primaryCallNumberTextView = (TextView) view.findViewById(R.id.tv_primary_call_number_cover_mode);
            primaryCallStateLabelTextView = (TextView) view.findViewById(R.id.tv_primary_call_state_label_cover_mode);
            primaryCallStateIconCoverModeImageView = (ImageView) view.findViewById(R.id.iv_primary_call_state_icon_cover_mode);
            primaryCallStateIconExImageView = (ImageView) view.findViewById(R.id.iv_primary_call_state_icon_ex_cover_mode);
            primaryIncomingCallStateIconImageView = (ImageView) view.findViewById(R.id.iv_primary_incoming_call_state_icon_cover_mode);
            dimEffectForPrimaryPhotoWithBgcallView = view.findViewById(R.id.vw_dim_effect_for_primary_photo_with_bgcall_cover_mode);

            primaryCallEndScreenLinearLayout = (LinearLayout) view.findViewById(R.id.ll_primary_call_end_screen_cover_mode);
            primaryCallNameEndScreenTextView = (TextView) view.findViewById(R.id.tv_primary_call_name_end_screen_cover_mode);
            primaryCallDurationEndScreenTextView = (TextView) view.findViewById(R.id.tv_primary_call_duration_end_screen_cover_mode);

            answerCallBottomTextView = (TextView) view.findViewById(R.id.tv_bottom_of_the_screen_answer);
            endCallBottomTextView = (TextView) view.findViewById(R.id.tv_bottom_of_the_screen_end);
            handsFreeBottomTextView = (TextView) view.findViewById(R.id.tv_bottom_of_the_screen_handsfree);
        }
    }

    /**
     * 45 ms haptic tick for cover keypad presses, through VibrationEffect from O and the older
     * call below it.
     */
    private void vibrateOnClick() {

        if (mVibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVibrator.vibrate(VibrationEffect.createOneShot(
                        45L, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                mVibrator.vibrate(45L);
            }
        }
    }

    /**
     * Wires the cover keypad: enter answers or toggles the speaker, deny ends the call, and both
     * vibrate when pressed.
     */
    private void setupKeypadListenersInCoverMode(View keypadLayout) {
        mKeypadViewHolder = new KeypadViewHolder(keypadLayout);

        mEnterColorAnimator = new ColorAnimator(mKeypadViewHolder.enterIcon);
        mDenyColorAnimator = new ColorAnimator(mKeypadViewHolder.denyIcon);
        mHandsFreeOnColorAnimator = new ColorAnimator(mKeypadViewHolder.handsFreeOnIcon);
        mHandsFreeOffColorAnimator = new ColorAnimator(mKeypadViewHolder.handsFreeOffIcon);

        // Starting state: enter and deny visible, both hands-free icons hidden until
        // updateAudioButton shows one.
        showEnterButtonImmediately();
        showDenyButtonImmediately();
        hideHandsFreeOnButtonImmediately();
        hideHandsFreeOffButtonImmediately();

        if (mKeypadViewHolder.enterTouchArea != null) {
            mKeypadViewHolder.enterTouchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Acts on ACTION_DOWN and returns true for it, so the press takes effect at
                    // once instead of on release.
                    boolean consumed = false;
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.d(TAG, "Enter pressed");
                            vibrateOnClick();
                            // The same key answers a ringing call and toggles the speaker
                            // otherwise.
                            if (mInCallState == InCallState.INCOMING) {
                                onAnswerCallClicked();
                            } else {
                                toggleSpeaker();
                            }
                            consumed = true;
                            break;
                        default:
                            consumed = false;
                            break;
                    }
                    return consumed;
                }
            });
        }

        if (mKeypadViewHolder.denyTouchArea != null) {
            mKeypadViewHolder.denyTouchArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "Deny pressed");
                    // Short press: onEndCallClick refuses it for emergency calls and shows a hint.
                    onEndCallClick(false, mEmergencyUtils.isEmergencyCall());
                }
            });

            mKeypadViewHolder.denyTouchArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long press ends emergency calls; for other calls onEndCallClick ignores it.
                    onEndCallClick(true, mEmergencyUtils.isEmergencyCall());
                    return true;
                }
            });

            // Returns false so the click and long-click listeners above still receive the gesture.
            mKeypadViewHolder.denyTouchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            vibrateOnClick();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Sizes the notch view to the cutout height and returns it; an already visible view is
     * returned unchanged, and null is returned when no notch view or cutout data exists.
     */
    @RequiresApi(api = 28)
    private View creatNotchView(View rootView) {
        ImageView mNotchView = (ImageView) rootView.findViewById(com.vallalor.common.R.id.notch_view);
        if (null == mNotchView) {
            return null;
        }
        if (mNotchView.getVisibility() == View.VISIBLE) {
            return mNotchView;
        }
        // get height of notchscreen
        int notchHeight = NotchTools.getFullScreenTools().getNotchHeight();
        // When NotchTools reports 0, the cutout safe inset is used; insets are null while the view
        // is not attached, and then nothing is sized.
        if(notchHeight == 0) {
            WindowInsets windowInsets = rootView.getRootWindowInsets();
            if (windowInsets == null) {
                Log.v(TAG,"windowInsets is null");
                return null;
            }

            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if(displayCutout == null || (displayCutout != null && displayCutout.getBoundingRects() == null)) {
                Log.v(TAG,"displayCutout is null");
                return  null;
            }
            notchHeight = displayCutout.getSafeInsetTop();
        }
        if(notchHeight != 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.
                    LayoutParams.MATCH_PARENT, notchHeight);
            mNotchView.setLayoutParams(layoutParams);
            mNotchView.setVisibility(View.VISIBLE);
        }
        return mNotchView;
    }

    /**
     * Attaches the full-screen window only if not attached and not delayed; marks it full size and
     * takes the proximity wake lock.
     */
    private void makeCallScreenVisible(boolean visibleStatus, boolean isZoomOut) {
        if (!visibleStatus && !delayToShowScreen) {
            mWm.addView(mCallScreenView, mLp);

            if (mCallCard != null && mCallButton != null) {
                translucentBackground(false);/// make it shown
            }

            mWindowAdded = true;
            misZoomOut = false;
            acquireProximaity();
        }
    }

    /**
     * Detaches the window if attached; the status bar pauses and the proximity lock is released
     * with it.
     */
    private void invisibleCallScreen(boolean visibleStatus) {
        if (visibleStatus) {
            if (mWm != null) {
                mWm.removeViewImmediate(mCallScreenView);
            }
            mWindowAdded = false;
            suspendStatusBar();
            releaseProximaity();
        }
    }

    /**
     * Turns the window into the popup banner when it is attached, a call is active and the display
     * is ready; if the banner already shows, only the flag and launcher check are set.
     */
    private void showActiveCallPopup(boolean visibleStatus, boolean isZoomOut) {
        if (visibleStatus && (!phoneIsIdle()) && (isDisplayReady)) {
            if (mActiveCallpopUp.getVisibility() == View.VISIBLE) {
                if (!isActivePopupShowing) {
                    isActivePopupShowing = true;
                    activateLauncherCheck();
                }
            } else {
                // Flash stops whenever the banner replaces the call screen.
                releaseFlash();
                if (isZoomOut) {
                    if (mBackHeader1Line != null) {
                        mBackHeader1Line.setVisibility(View.GONE);
                        if(mStatusBarMarginTitle != null){
                            mStatusBarMarginTitle.setVisibility(View.GONE);
                        }
                    }
                    misZoomOut = false;
                }
                // Params of an attached window are swapped by removing and re-adding the view.
                mWm.removeViewImmediate(mCallScreenView);
                /*Notch screen handle*/
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // With a notch the banner may draw into the cutout, which then takes the
                    // banner color.
                    if (NotchTools.getFullScreenTools().getNotchHeight() != 0) {
                        mActivePopupLp.layoutInDisplayCutoutMode =
                                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        if (mCallScreenNotchView != null) {
                            mCallScreenNotchView.setBackgroundResource(R.color.popup_activecall_color);
                        }
                    }
                }
                /*Notch screen handle*/
                mWm.addView(mCallScreenView, mActivePopupLp);
                if (mCallCard != null && mCallButton != null) {
                    translucentBackground(false);/// make it shown
                }
                mActiveCallpopUp.setVisibility(View.VISIBLE);
                // Moves focus to the banner header.
                mheader_ActiveCallpopUp.requestFocus();
                if (mInCallState == InCallState.INCOMING) {
                    setActiveCallPopupCallState(R.string.notification_incoming_call);
                } else {
                    setActiveCallPopupCallState(R.string.notification_ongoing_call);
                }
                // Flag and launcher-check broadcast stay paired; hideActiveCallPopup clears both
                // together.
                isActivePopupShowing = true;
                activateLauncherCheck();
            }

        }
    }

    /**
     * Reverses showActiveCallPopup: hides the banner and re-adds the full-size window through
     * zoomInCallScreen with isZoomOut forced to true.
     */
    private void hideActiveCallPopup(boolean visibleStatus) {
        if (visibleStatus) {
            if (mActiveCallpopUp.getVisibility() != View.VISIBLE) {
                if (isActivePopupShowing) {
                    isActivePopupShowing = false;
                    deactivateLauncherCheck();
                }
            } else {
                mActiveCallpopUp.setVisibility(View.GONE);
                if (mBackHeader1Line != null) {
                    mBackHeader1Line.setVisibility(View.GONE);
                    if(mStatusBarMarginTitle != null){
                        mStatusBarMarginTitle.setVisibility(View.GONE);
                    }
                }
                zoomInCallScreen(mWindowAdded, true);
                isActivePopupShowing = false;
                deactivateLauncherCheck();
            }
        }
    }

    /* zoom in and out effect */
    private void zoomOutCallScreen(boolean visibleStatus, boolean isZoomOut) {
        // Shrinks an attached full-size window to the header strip and hides the call card; does
        // nothing when already shrunk.
        if (!isZoomOut && visibleStatus) {
            mWm.removeViewImmediate(mCallScreenView);
            mWm.addView(mCallScreenView, mZoomOutLp);
            if (mCallCard != null && mCallButton != null) {
                translucentBackground(true);/// make it hidden
            }
            misZoomOut = true;
        }
    }

    private void zoomInCallScreen(boolean visibleStatus, boolean isZoomOut) {
        // Restores full size only when shrunk; the notch view gets the header background back.
        if (visibleStatus && isZoomOut) {
            /*Notch screen handle*/
            if (mCallScreenNotchView != null) {
                mCallScreenNotchView.setBackgroundResource(R.drawable.general_head_backround);
            }
            /*Notch screen handle*/

            mWm.removeViewImmediate(mCallScreenView);
            mWm.addView(mCallScreenView, mLp);

            if (mCallCard != null && mCallButton != null) {
                translucentBackground(false);/// make it shown
            }
            misZoomOut = false;
        }
    }

    private void enditself() {
        stopSelf();
    }

    /**
     * The event flag is true unless the call only rang; the summary shows, and the service stops 4
     * s later.
     */
    private void callend(InCallState previousInCallState) {
        EventBus.getDefault().post(new PhoneCallEndEvent(previousInCallState != InCallState.INCOMING));

        showMainCallEndInfo(previousInCallState);

        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(SHOW_CALL_END_FINISHED), 4000);
    }

    private Context getContext() {
        return IncallService.this;
    }

    /**
     * Fills name, number, photo and state icon on both layouts. The number is set before the name,
     * so the banner's first line ends up as the name whenever one is set. A null photo shows the
     * unknown-person picture.
     */
    public void setPrimary(String number, String name, boolean nameIsNumber,
                           String label, Drawable photo, boolean isConference,
                           boolean isSipCall) {
        setPrimaryPhoneNumber(number, nameIsNumber);
        setPrimaryName(name, nameIsNumber);
        showInternetCallLabel(isSipCall);
        int resId = R.drawable.picture_unknown;
        if (photo == null) {
            photo = mPhoto.getResources().getDrawable(resId);
        }
        // The active-call icon shows only off-hook; INVISIBLE keeps its space while ringing.
        mCallStateIcon.setImageResource(R.drawable.call_active);

        if (mInCallState == InCallState.OFFHOOK) {
            mCallStateIcon.setVisibility(View.VISIBLE);
        } else {
            mCallStateIcon.setVisibility(View.INVISIBLE);
        }
        setDrawableToImageView(mPhoto, photo);
        // Text colors are adjusted to stay readable over the photo.
        TextColorUtil.updateViewsColorBasedOnBackground(mPhoto,
                new View[]{mPrimaryName, mPhoneNumber, mCallStateLabel}, getContext());

        mDialerCoverModeContentViewHolder.primaryIncomingCallStateIconImageView.setVisibility(View.GONE);
        if (mInCallState == InCallState.OFFHOOK) {
            mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView.setVisibility(View.VISIBLE);
        } else {
            mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView.setVisibility(View.GONE);
        }
        mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView.setImageResource(R.drawable.call_active);
        setDrawableToImageView(mDialerCoverModeContentViewHolder.primaryCallPhotoImageView, photo);
    }

    /**
     * Gives the end button its background once and attaches the speaker, more and end listeners;
     * it runs on each showCallControlBottom and replaces the listeners each time.
     */
    private void setCallControlButtons() {
        if (null != mEndButton
                && null == mEndButton.getBackground()) {
            mEndButton
                    .setBackgroundResource(R.drawable.end_call_background);
            mEndButton.setImageResource(R.drawable.call_option_end);
        }

        if (mAudioButton != null) {
            mAudioButton.setEnabled(true);
            updateAudioButton();
            mAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    toggleSpeaker();
                }
            });
        }

        if (mMoreButtonCallControl != null) {
            mMoreButtonCallControl
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            onDialpadPressed();
                        }
                    });
        }

        // Vallalor emergency button
        if (null != mEndButton) {
            mEndButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onEndCallClick(false, mEmergencyUtils.isEmergencyCall());
                }
            });

            mEndButton
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(final View view) {
                            onEndCallClick(true, mEmergencyUtils.isEmergencyCall());
                            return true;
                        }
                    });
        }
    }

    /**
     * Ends the shown call after gating the press: emergency calls need a long press, other calls
     * ignore long presses. Then the held call, if any, is drawn as the shown one. Returns false
     * when the press is refused and true otherwise, whatever the end attempt did.
     */
    private boolean onEndCallClick(boolean isLongPress, boolean isEmpoEmergencyCall) {
        boolean handled = false;
        Log.d(TAG, "end call sos is Emp emergency:" + isEmpoEmergencyCall);
        /* Emp emergency button, forbidden to end SOS call by short click */
        if (isEmpoEmergencyCall) {
            if (!isLongPress) {
                // In cover mode the hint goes to the cover toast position; without a toast view
                // the press is simply refused.
                if (isCoverMode()) {
                    if (mCallScreenView != null) {
                        View v = mCallScreenView.findViewById(R.id.toastpopup);
                        if (v != null) {
                            showPopupMessage(R.string.please_long_press_to_end_call, true);
                            mHandler.sendMessageDelayed(
                                    mHandler.obtainMessage(HIDE_TOAST_MESSAGE), 4000);
                            return handled;
                        }
                    }

                    return handled;
                }

                if (mCallScreenView != null) {
                    showPopupMessage(R.string.please_long_press_to_end_call, false);
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(HIDE_TOAST_MESSAGE), 4000);
                }
                return handled;
            }
        } else {
            if (isLongPress) { // Non-SOS call and long press the button, do nothing
                return handled;
            }
        }

        // With a SIM the call ends through PrivateApis.killCall; without one, media-button events
        // are sent from M on and a shell long-press before M. Each reported success sends the
        // stop-emergency broadcast.
        if (hasSimCard()) {
            if (PrivateApis.killCall(getContext(), TAG)) {
                sendEndSosProcessBroadcast();
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                endOutgoingCallwithoutSimCardInserted();
            } else {
                if (longpressEndCall()) {
                    sendEndSosProcessBroadcast();
                }
            }
        }
        // The held call is drawn as the shown one at once, with its own start time so the elapsed
        // time continues from when it began.
        if (mHoldingCallRecord != null) {
            mActiveCallRecord = mHoldingCallRecord;
            mStarttime = mHoldingCallStarttime;

            String nameforcall = getNameForCall(
                    mActiveCallRecord.mDisplayName,
                    mActiveCallRecord.mPhoneNumber);
            String numberforcall = getNumberForCall(
                    mActiveCallRecord.mPhoneNumber,
                    mActiveCallRecord.mDisplayName);

            boolean nameIsNumber = (nameforcall != null && nameforcall
                    .equals(mActiveCallRecord.mPhoneNumber));
            if (mActiveCallRecord.mPhoto != null) {
                mhasPhoto = true;
            } else {
                mhasPhoto = false;
            }
            setPrimary(numberforcall, nameforcall, nameIsNumber,
                    mActiveCallRecord.mLable, mActiveCallRecord.mPhoto, false,
                    false);
        }

        return true;
    }

    /**
     * Puts a text into the overlay's toast view and shows it; callers schedule HIDE_TOAST_MESSAGE
     * to remove it.
     */
    private void showPopupMessage(int messageId,
                                  boolean showPopupMessageInCoverMode) {
        View v = mCallScreenView.findViewById(R.id.toastpopup);
        if (v != null) {
            TextView tv = v.findViewById(R.id.message);
            tv.setText(messageId);
            if (showPopupMessageInCoverMode) {
                v.setY(getResources().getDimensionPixelSize(R.dimen.smartcover_toast_y_offset));
            } else {
                v.setY(getResources().getDisplayMetrics().heightPixels / 3 * 2);
            }
            v.forceLayout();
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the speakerphone and redraws the speaker button and the Bluetooth control.
     */
    private void toggleSpeaker() {
        if (mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(false);
        } else {
            mAudioManager.setSpeakerphoneOn(true);
        }
        updateAudioButton();
        updateInCallControlsMoreAudio();
    }

    /**
     * Broadcast carrying the SOS end extra; sent after each end-call path that reports success.
     */
    private void sendEndSosProcessBroadcast() {
        Intent stopEmgIntent = new Intent(ACTION_STOP_EMG_FOLLOW);
        stopEmgIntent.putExtra(EXTRA_FILED_SOS_END, true);
        sendBroadcast(stopEmgIntent);
        Log.d(TAG, "send end sos process broadcast.");
    }

    /**
     * A null view is skipped; a null photo becomes the unknown-person picture; otherwise the view
     * is set visible.
     */
    private void setDrawableToImageView(ImageView view, Drawable photo) {
        if (view != null) {
            if (photo == null) {
                int resId = R.drawable.picture_unknown;
                photo = view.getResources().getDrawable(resId);
            }
            view.setImageDrawable(photo);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null cover state counts as cover off.
     */
    private boolean isCoverMode() {
        return coverStatus != null && coverStatus.isCoverOnAndEnabled();
    }

    /**
     * The number shows only while ringing and is hidden once off-hook; null hides it in every
     * state, and an empty string while ringing also hides it.
     */
    public void setPrimaryPhoneNumber(String number, boolean nameIsNumber) {
        if (number == null) {
            mPhoneNumber.setVisibility(View.GONE);
            mDialerCoverModeContentViewHolder.primaryCallNumberTextView.setVisibility(View.GONE);
        } else {
            if (mInCallState != InCallState.INCOMING) {
                hidePhoneNumber();
            } else {
                mPhoneNumber.setVisibility(View.VISIBLE);

                mDialerCoverModeContentViewHolder.primaryCallNumberTextView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(number)) {
                    mPhoneNumber.setText("");
                    mPhoneNumber.setVisibility(View.GONE);
                    mDialerCoverModeContentViewHolder.primaryCallNumberTextView.setText("");
                    mDialerCoverModeContentViewHolder.primaryCallNumberTextView.setVisibility(View.GONE);
                } else {
                    mPhoneNumber.setText(number);
                    mPhoneNumber.setVisibility(View.VISIBLE);
                    // Left-to-right keeps digits and a leading plus in order in right-to-left
                    // locales.
                    mPhoneNumber.setTextDirection(View.TEXT_DIRECTION_LTR);

                    setActiveCallPopupCallName(number);

                    mDialerCoverModeContentViewHolder.primaryCallNumberTextView.setText(number);
                    mDialerCoverModeContentViewHolder.primaryCallNumberTextView.setVisibility(View.VISIBLE);
                    mDialerCoverModeContentViewHolder.primaryCallNumberTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            }
        }
    }

    /**
     * Null hides the name; empty clears the text but leaves visibility as it was; a number used as
     * the name is forced left-to-right.
     */
    public void setPrimaryName(String name, boolean nameIsNumber) {
        if (name == null) {
            mPrimaryName.setVisibility(View.GONE);
            mDialerCoverModeContentViewHolder.primaryCallNameTextView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(name)) {
                mPrimaryName.setText("");
                mDialerCoverModeContentViewHolder.primaryCallNameTextView.setText("");
            } else {
                mPrimaryName.setText(name);
                mDialerCoverModeContentViewHolder.primaryCallNameTextView.setText(name);

                int nameDirection = View.TEXT_DIRECTION_INHERIT;
                if (nameIsNumber) {
                    nameDirection = View.TEXT_DIRECTION_LTR;
                }
                mPrimaryName.setTextDirection(nameDirection);
                mPrimaryName.setVisibility(View.VISIBLE);

                mDialerCoverModeContentViewHolder.primaryCallNameTextView.setTextDirection(nameDirection);
                mDialerCoverModeContentViewHolder.primaryCallNameTextView.setVisibility(View.VISIBLE);

                setActiveCallPopupCallName(name);
            }
            updateTextViewMargin(mPrimaryName,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 0,
                    0, 0);
        }
    }

    /**
     * Called after an async photo load; null leaves the current picture in place.
     */
    public void setPrimaryImage(Drawable image) {
        if (image != null) {
            setDrawableToImageView(mPhoto, image);
            setDrawableToImageView(mDialerCoverModeContentViewHolder.primaryCallPhotoImageView, image);

            TextColorUtil.updateViewsColorBasedOnBackground(mPhoto,
                    new View[]{mPrimaryName, mPhoneNumber, mCallStateLabel},
                    getContext());
        }
    }

    /**
     * The more-controls ViewStub inflates on its first setVisibility, so the buttons are wired
     * only then and later calls just show it; isHuaweiMobile chooses the stub without an audio
     * button.
     */
    public void showCallControlMore() {
        if (mCallControlMore != null) {
            mCallControlMore.setVisibility(View.VISIBLE);
        } else {
            if (isHuaweiMobile) {
                mCallControlMore = (ViewStub) mCallScreenView
                        .findViewById(R.id.callControlMoreNoAudio);
            } else {
                mCallControlMore = (ViewStub) mCallScreenView
                        .findViewById(R.id.callControlMore);
            }
            if (mCallControlMore != null) {
                mCallControlMore.setVisibility(View.VISIBLE);
                initCallControlMoreButtons(mCallScreenView);
            }
        }
    }

    public void hideCallControlMore() {
        if (mCallControlMore != null) {
            mCallControlMore.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the more-controls buttons to onClick, sets their background alpha, and syncs them with
     * the current audio route and mute state.
     */
    private void initCallControlMoreButtons(View parent) {
        mShowDialpadButton = (TextView) parent
                .findViewById(R.id.dialpadButton);
        if (mShowDialpadButton != null) {
            mShowDialpadButton.setOnClickListener(this);
            mShowDialpadButton.getBackground().setAlpha(ALPHA);
        }

        mMoreButton = (TextView) parent.findViewById(R.id.moreButton);
        if (mMoreButton != null) {
            mMoreButton.setOnClickListener(this);
            mMoreButton.getBackground().setAlpha(ALPHA);
        }

        mMuteButton = (TextView) (parent.findViewById(R.id.muteButton));
        if (mMuteButton != null) {
            mMuteButton.setOnClickListener(this);
            mMuteButton.getBackground().setAlpha(ALPHA);
        }

        mCallControlHome = (TextView) parent.findViewById(R.id.callControlHome);
        if (mCallControlHome != null) {
            mCallControlHome.setOnClickListener(this);
            mCallControlHome.getBackground().setAlpha(ALPHA);
        }

        mCallBluetooth = (TextView) parent
                .findViewById(R.id.callControlBluetooth);
        if (mCallBluetooth != null) {
            mCallBluetooth.setOnClickListener(this);
            mCallBluetooth.getBackground().setAlpha(ALPHA);
        }

        mAddCallButton = (TextView) parent.findViewById(R.id.addcallButton);
        if (mAddCallButton != null) {
            mAddCallButton.setOnClickListener(this);
            mAddCallButton.getBackground().setAlpha(ALPHA);

        }
        updateInCallControlsMoreAudio();
        updateInCallControlsMute(mAudioManager.isMicrophoneMute());
        // Scheduled only while a Bluetooth audio device is connected.
        if (isBluetoothAudioDeviceConnected()) {
            // double check the bluetooth audio state after 2s and 4s
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(DOUBLE_CHECK_BLUETOOTH_AUDIO_STATE),
                    2000);
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(DOUBLE_CHECK_BLUETOOTH_AUDIO_STATE),
                    4000);
        }

    }

    /**
     * Finds the bottom control bar on first use and hides it if shown.
     */
    public void hideCallControlBottom() {
        if (mCallControlBottom == null) {
            mCallControlBottom = mCallScreenView
                    .findViewById(R.id.callControl);
        }
        if (mCallControlBottom != null) {
            if (mCallControlBottom.getVisibility() == View.VISIBLE) {
                mCallControlBottom.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the bottom bar; on first show, or while off-hook, it also refreshes the speaker button
     * and end button look.
     */
    public void showCallControlBottom() {
        setCallControlButtons();
        if (mCallControlBottom == null) {
            mCallControlBottom = mCallScreenView
                    .findViewById(R.id.callControl);
        }
        if (mCallControlBottom != null) {
            boolean show = false;

            if (mCallControlBottom.getVisibility() != View.VISIBLE) {
                mCallControlBottom.setVisibility(View.VISIBLE);
                show = true;
            }

            if (show || mInCallState == InCallState.OFFHOOK) {
                updateAudioButton();
                if (null != mEndButton
                        && null == mEndButton.getBackground()) {
                    mEndButton
                            .setBackgroundResource(R.drawable.end_call_background);
                    mEndButton.setImageResource(R.drawable.call_option_end);
                }
            }
        }
    }

    /**
     * Shows the answer and decline buttons, wiring them on first use, and puts the cover keypad
     * into answer mode with a blinking enter key.
     */
    public void showInCommingCallControl() {
        if (mInCommingCallControl == null) {
            mInCommingCallControl = mCallScreenView
                    .findViewById(R.id.inCommingCallControl);
        }
        if (mInCommingCallControl != null) {
            if (mInCommingCallControl.getVisibility() != View.VISIBLE) {
                mInCommingCallControl.setVisibility(View.VISIBLE);
                if (null == mAnswerCallButton) {
                    mAnswerCallButton = (ImageButton) (mCallScreenView
                            .findViewById(R.id.answerCallButton));
                    mAnswerCallButton.setOnClickListener(this);
                }
                if (null == mEndCallButton) {
                    mEndCallButton = (ImageButton) (mCallScreenView
                            .findViewById(R.id.endCallButton));
                    mEndCallButton.setOnClickListener(this);
                }

                if (null != mAnswerCallButton
                        && null == mAnswerCallButton.getBackground()) {
                    mAnswerCallButton
                            .setBackgroundResource(R.drawable.button_answer_selector);
                    mAnswerCallButton.setImageResource(R.drawable.call_option_answer);

                }
                if (null != mEndCallButton
                        && null == mEndCallButton.getBackground()) {
                    mEndCallButton
                            .setBackgroundResource(R.drawable.end_call_background);
                    mEndCallButton.setImageResource(R.drawable.call_option_end);

                }
            }
        }
        // Cover labels and icons are set on every call, even when the full-screen controls were
        // already visible.
        mDialerCoverModeContentViewHolder.handsFreeBottomTextView.setVisibility(View.GONE);
        hideHandsFreeOffButtonImmediately();
        hideHandsFreeOnButtonImmediately();
        mDialerCoverModeContentViewHolder.answerCallBottomTextView.setVisibility(View.VISIBLE);
        makeEnterButtonBlinking();
    }

    /**
     * Hides the answer controls and switches the cover labels to hands-free, stopping the blink.
     */
    public void hideInCommingCallControl() {
        if (mInCommingCallControl == null) {
            mInCommingCallControl = mCallScreenView
                    .findViewById(R.id.inCommingCallControl);
        }
        if (mInCommingCallControl != null) {
            if (mInCommingCallControl.getVisibility() == View.VISIBLE) {
                mInCommingCallControl.setVisibility(View.GONE);
            }
        }
        mDialerCoverModeContentViewHolder.answerCallBottomTextView.setVisibility(View.GONE);
        mDialerCoverModeContentViewHolder.handsFreeBottomTextView.setVisibility(View.VISIBLE);
        stopEnterButtonBlinking();
    }

    /**
     * Writes the same text to both layouts' state labels; when either label is null nothing is
     * written.
     */
    public void setPrimaryCallElapsedTime(boolean bShow,
                                          String callTimeElapsed) {
        if (mCallStateLabel != null
                && mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView != null) {
            mCallStateLabel.setText(callTimeElapsed);
            mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView.setText(callTimeElapsed);

            if (bShow) {
                if (mCallStateLabel.getVisibility() != View.VISIBLE) {
                    mCallStateLabel.setVisibility(View.VISIBLE);
                }

                if (mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView.getVisibility() != View.VISIBLE) {
                    mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mCallStateLabel.getVisibility() != View.GONE) {
                    mCallStateLabel.setVisibility(View.GONE);
                }

                if (mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView.getVisibility() != View.GONE) {
                    mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Ticked each second: outside OFFHOOK it hides the label and stops its own timer. E.g.
     * mStarttime 1000 and now 1075 seconds shows 01:15.
     */
    public void updateCallTime() {
        if (mInCallState != InCallState.OFFHOOK) {
            setPrimaryCallElapsedTime(false, null);
            mCallTimer.cancel();
        } else {
            final long curtime = Calendar.getInstance().getTimeInMillis() / 1000;

            setPrimaryCallElapsedTime(true,
                    DateUtils.formatElapsedTime(curtime - mStarttime));
        }
    }

    private boolean hasPersonalPhoto() {
        return mhasPhoto;
    }

    /**
     * Advances the ringing animation by one frame on both layouts; the index wraps after the last
     * entry.
     */
    public void updateCallingStateIcon() {
        if (mResourceIndex > mIncomingCallIconNoPhotoResource.length - 1) {
            mResourceIndex = 0;
        }
        if (hasPersonalPhoto()) {
            mCallStateIconIncoming
                    .setImageResource(mIncomingCallIconResource[mResourceIndex]);
            mDialerCoverModeContentViewHolder.primaryIncomingCallStateIconImageView.setImageResource(mIncomingCallIconResource[mResourceIndex]);
        } else {
            mCallingStateIcon
                    .setImageResource(mIncomingCallIconNoPhotoResource[mResourceIndex]);
            mDialerCoverModeContentViewHolder.primaryIncomingCallStateIconImageView.setImageResource(mIncomingCallIconNoPhotoResource[mResourceIndex]);
        }
        mResourceIndex++;
        if (mResourceIndex > (mIncomingCallIconResource.length - 1)) {
            mResourceIndex = 0;
        }

        mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView.setVisibility(View.GONE);
    }

    /**
     * Stops its own timer once the call no longer rings.
     */
    public void updateInComingCallAnimation() {
        if (mInCallState != InCallState.INCOMING) {
            mInComingCallATimer.cancel();
        } else {
            updateCallingStateIcon();
        }
    }

    /**
     * Color animators for the cover keypad icons, created with the keypad and destroyed in
     * onDestroy.
     */
    private ColorAnimator mEnterColorAnimator;
    private ColorAnimator mDenyColorAnimator;
    private ColorAnimator mHandsFreeOnColorAnimator;
    private ColorAnimator mHandsFreeOffColorAnimator;

    /**
     * Makes the enter icon blink between white and black, with 500 as the animator's timing
     * argument.
     */
    public void makeEnterButtonBlinking() {
        if (mKeypadViewHolder != null && mKeypadViewHolder.enterIcon != null && mEnterColorAnimator != null) {
            mEnterColorAnimator.makeButtonIconColorBlinking(Color.WHITE, Color.BLACK, 500);
        }
    }

    /**
     * Stops the blink and leaves the icon white.
     */
    public void stopEnterButtonBlinking() {
        if (mKeypadViewHolder != null && mKeypadViewHolder.enterIcon != null && mEnterColorAnimator != null) {
            mEnterColorAnimator.stopButtonBlinkingAnimation();
            mEnterColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
        }
    }

    /**
     * This and the show and hide helpers below set visibility and jump the icon color at once;
     * each does nothing when the keypad, its icon or its animator is null.
     */
    public void showEnterButtonImmediately() {
        if (mKeypadViewHolder != null && mKeypadViewHolder.enterIcon != null && mEnterColorAnimator != null) {
            mKeypadViewHolder.enterIcon.setVisibility(View.VISIBLE);
            mEnterColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
        }
    }

    public void hideEnterButtonImmediately() {
        if (mKeypadViewHolder != null && mKeypadViewHolder.enterIcon != null && mEnterColorAnimator != null) {
            mKeypadViewHolder.enterIcon.setVisibility(View.GONE);
            mEnterColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
        }
    }

    /**
     * Deny stays visible; only its color is reset.
     */
    public void showDenyButtonImmediately() {
        if (mKeypadViewHolder != null && mKeypadViewHolder.denyIcon != null && mDenyColorAnimator != null) {
            mDenyColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
        }
    }

    private void showHandsFreeOnButtonImmediately() {
        if (mKeypadViewHolder != null && mKeypadViewHolder.handsFreeOnIcon != null && mHandsFreeOnColorAnimator != null) {
            mKeypadViewHolder.handsFreeOnIcon.setVisibility(View.VISIBLE);
            mHandsFreeOnColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
        }
    }

    private void showHandsFreeOffButtonImmediately() {
        if (mKeypadViewHolder != null && mKeypadViewHolder.handsFreeOffIcon != null && mHandsFreeOffColorAnimator != null) {
            mKeypadViewHolder.handsFreeOffIcon.setVisibility(View.VISIBLE);
            mHandsFreeOffColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
        }
    }

    private void hideHandsFreeOnButtonImmediately() {
        if (mKeypadViewHolder != null && mKeypadViewHolder.handsFreeOnIcon != null && mHandsFreeOnColorAnimator != null) {
            mKeypadViewHolder.handsFreeOnIcon.setVisibility(View.GONE);
            mHandsFreeOnColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
        }
    }

    private void hideHandsFreeOffButtonImmediately() {
        if (mKeypadViewHolder != null && mKeypadViewHolder.handsFreeOffIcon != null && mHandsFreeOffColorAnimator != null) {
            mKeypadViewHolder.handsFreeOffIcon.setVisibility(View.GONE);
            mHandsFreeOffColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
        }
    }

    /**
     * Replaces the view's layout params with new RelativeLayout params of the given size and
     * margins; a below id of 0 adds no rule.
     */
    private void updateTextViewMargin(TextView tv, int x, int y, int left,
                                      int top, int right, int bottom, int below) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(x, y);
        lp.setMargins(left, top, right, bottom);
        if (below != 0)
            lp.addRule(RelativeLayout.BELOW, below);
        tv.setLayoutParams(lp);
    }

    /**
     * SIP label on both layouts; hiding it also hides the cover state label, which it shares.
     */
    private void showInternetCallLabel(boolean visible) {
        if (mCallTypeLabel == null) {
            mCallTypeLabel = (TextView) mCallScreenView
                    .findViewById(R.id.label);
        }
        if (visible) {
            mCallTypeLabel.setVisibility(View.VISIBLE);
            mCallTypeLabel.setText(R.string.incall_call_type_label_sip);

            mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView.setVisibility(View.VISIBLE);
            mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView.setText(R.string.incall_call_type_label_sip);
        } else {
            mCallTypeLabel.setVisibility(View.GONE);
            mDialerCoverModeContentViewHolder.primaryCallStateLabelTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Update state of audio button from current audio state.
     */
    private void updateAudioButton() {
        // Runs only when mAudioButton exists. Speaker on offers the handset option on the cover
        // keypad; speaker off offers hands-free.
        if (mAudioButton != null) {
            hideHandsFreeOnButtonImmediately();
            hideHandsFreeOffButtonImmediately();
            if (mAudioManager.isSpeakerphoneOn()) {
                mAudioButton.setSelected(true);
                mAudioButton
                        .setBackgroundResource(R.drawable.button_checked_selector);
                mAudioButton.setImageResource(R.drawable.call_option_handsfree);

                mDialerCoverModeContentViewHolder.handsFreeBottomTextView.setText(getString(R.string.handset));
                // The enter icon is hidden in both branches because a hands-free icon takes its
                // place.
                hideEnterButtonImmediately();
                showHandsFreeOffButtonImmediately();
            } else {
                mAudioButton.setSelected(false);
                mAudioButton
                        .setBackgroundResource(R.drawable.button_selector);
                mAudioButton
                        .setImageResource(R.drawable.call_option_handsfree_disabled);

                mDialerCoverModeContentViewHolder.handsFreeBottomTextView.setText(getString(R.string.handsfree));
                hideEnterButtonImmediately();
                showHandsFreeOnButtonImmediately();
            }
        }
    }

    /**
     * Only SIM_STATE_ABSENT counts as no SIM; locked, unknown or not-ready states count as
     * present.
     */
    private boolean hasSimCard() {
        boolean result = true;
        final TelephonyManager telMgr = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        final int simState = telMgr.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // No SIM card
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Posts a call-end event, then on the main thread sends the phone session a HEADSETHOOK event
     * followed by the long-press series.
     */
    private void endOutgoingCallwithoutSimCardInserted() {

        EventBus.getDefault().post(new PhoneCallEndEvent(true));

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dispatchMediaButtonEvent()) {
                    sendEndSosProcessBroadcast();
                }
                if (!sendKeyDownUpLong(KeyEvent.KEYCODE_HEADSETHOOK)) {
                }
            }
        });
    }

    /**
     * Posted to mHandler so it runs after the current event. From O with ANSWER_PHONE_CALLS the
     * telecom API answers; otherwise the media-session and shell routes are tried.
     */
    private void answerCall() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && PermissionUtil.checkPermissions(
                        getContext(),Manifest.permission.ANSWER_PHONE_CALLS)) {
                            answerCallUsingNativeOreo(getContext());
                } else {
                    answerUsingMediaServer();
                }

            }
        });
    }

    /**
     * acceptRingingCall throws SecurityException without the permission; that is logged, and the
     * delayed recheck scheduled by onAnswerCallClicked may try again.
     */
    private void answerCallUsingNativeOreo(Context context) {
        Log.d(TAG, "answerCallUsingNativeOreo");
        TelecomManager telecomManager = (TelecomManager) context
                .getSystemService(Context.TELECOM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                telecomManager.acceptRingingCall();
            } catch (SecurityException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Tries the phone's media session first; if none takes the event, an input keyevent command
     * goes to a shell and answer taps pause for 800 ms. If the shell fails, headset broadcasts and
     * then reflection are tried.
     */
    private void answerUsingMediaServer() {
        boolean notificationCatched = dispatchMediaButtonEvent();
        if (!notificationCatched) {
            try {
                String command = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
                final Process process = Runtime.getRuntime().exec("sh");
                final DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
                outputStream.writeBytes(command + "\n");
                outputStream.flush();
                outputStream.close();
                mAnswerPause = true;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(BACK_ANSWER_KEY), 800);
            } catch (final Exception e) {
                answerRingingCallWithIntent();
                answerRingingCall(getContext());
            }
        }
    }

    /**
     * Calls answerRingingCall on the telephony binder obtained through the hidden getITelephony
     * method; any exception gives false.
     */
    private boolean answerRingingCall(Context context) {
        boolean success = true;
        try {
            // get the telephony manager,usually using Context to get the
            // class object calling "getSystemService" in an Activity
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");
            methodGetITelephony.setAccessible(true);
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);
            Class<?> telephonyInterfaceClass = Class
                    .forName(telephonyInterface.getClass().getName());
            Method methodAnswerCall = telephonyInterfaceClass.getDeclaredMethod("answerRingingCall");
            methodAnswerCall.setAccessible(true);
            if (  null != methodAnswerCall && methodAnswerCall.isAccessible()) {
                methodAnswerCall.invoke(telephonyInterface);
            }
        } catch (Exception ex) {
            Log.d(TAG, "answerRingingCall" + ex.toString());
            success = false;
        }

        return success;
    }

    /**
     * True once the shell command is started; it does not wait to see whether the call ended.
     */
    private boolean longpressEndCall() {
        boolean success = false;

        try {
            Runtime.getRuntime().exec("input keyevent --longpress " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
            success = true;
        } catch (IOException e) {
        }

        return success;
    }

    /**
     * Sends a wired-headset plug, a HEADSETHOOK down and up, then an unplug, as ordered
     * broadcasts; if any of that throws, a shorter press-then-plug sequence is tried and its
     * failures ignored.
     */
    private void answerRingingCallWithIntent() {
        try {
            // Simulate a press of the headset button to pick up the call
            Intent headSetUnPluggedsetup = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetUnPluggedsetup.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetUnPluggedsetup.putExtra("state", 1);
            headSetUnPluggedsetup.putExtra("microphone", 1);
            headSetUnPluggedsetup.putExtra("name", "Headset");
            getContext().sendOrderedBroadcast(headSetUnPluggedsetup, "android.permission.CALL_PRIVILEGED");

            Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_HEADSETHOOK);
            buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            getContext().sendOrderedBroadcast(buttonDown,
                    "android.permission.CALL_PRIVILEGED");

            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_HEADSETHOOK);
            buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
            getContext().sendOrderedBroadcast(buttonUp,
                    "android.permission.CALL_PRIVILEGED");

            Intent headSetUnPluggedepig = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetUnPluggedepig.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetUnPluggedepig.putExtra("state", 0);
            headSetUnPluggedepig.putExtra("microphone", 1);
            headSetUnPluggedepig.putExtra("name", "Headset");
            getContext().sendOrderedBroadcast(headSetUnPluggedepig, "android.permission.CALL_PRIVILEGED");
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
                buttonDown.putExtra(Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_HEADSETHOOK));
                sendOrderedBroadcast(buttonDown,
                        "android.permission.CALL_PRIVILEGED");

                Intent buttonUp = new Intent(
                        Intent.ACTION_MEDIA_BUTTON);
                buttonUp.putExtra(
                        Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_HEADSETHOOK));
                sendOrderedBroadcast(buttonUp,
                        "android.permission.CALL_PRIVILEGED");

                Intent headSetUnPluggedsetup = new Intent(Intent.ACTION_HEADSET_PLUG);
                headSetUnPluggedsetup.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                headSetUnPluggedsetup.putExtra("state", 1);
                headSetUnPluggedsetup.putExtra("name", "Headset");
                sendOrderedBroadcast(headSetUnPluggedsetup, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks TelephonyManager on each call; no state is cached.
     */
    private boolean phoneIsIdle() {
        boolean phoneIsIdle = true;
        TelephonyManager telephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        phoneIsIdle = (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE);
        return phoneIsIdle;
    }

    /**
     * Same query, logged; true only in CALL_STATE_RINGING.
     */
    private boolean phoneIsRinging() {
        boolean phoneIsRinging = true;
        TelephonyManager telephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephonyManager.getCallState();
        Log.d(TAG, "phoneIsRinging State=" + state);
        phoneIsRinging = (state == TelephonyManager.CALL_STATE_RINGING);
        return phoneIsRinging;
    }

    /**
     * Below M the overlay permission comes with install; from M Settings.canDrawOverlays decides,
     * with PrivateApis as a second check.
     */
    public boolean checkDrawPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(this) || PrivateApis.getWindoOverLayAddedOrNot2(this);
    }

    /**
     * isOn means the microphone is muted: the label then offers unmute and the background shows
     * checked.
     */
    private void updateInCallControlsMute(final boolean isOn) {
        if (null != mMuteButton) {
            int dimen = getResources().getDimensionPixelSize(
                    R.dimen.call_option_buttions_padding);

            if (mMuteButton != null) {
                if (isOn) {
                    mMuteButton.setText(R.string.option_menu_unmute);
                } else {
                    mMuteButton.setText(R.string.onscreenMuteText);
                }
                mMuteButton
                        .setBackgroundResource(isOn ? R.drawable.button_checked_selector
                                : R.drawable.button_selector);
                mMuteButton.setPadding(0, dimen, 0, 0);
                mMuteButton.getBackground().setAlpha(ALPHA);
            }

        }
    }

    /**
     * The Bluetooth icon shows whether a device is connected; the background shows whether audio
     * runs over SCO.
     */
    private void updateInCallControlsMoreAudio() {
        Drawable bludrawable;
        int dimen = getResources().getDimensionPixelSize(
                R.dimen.call_option_buttions_padding);
        if (null != mCallBluetooth) {
            if (isBluetoothAudioDeviceConnected()) {
                bludrawable = getResources().getDrawable(R.drawable.call_option_bluetooth);
            } else {
                bludrawable = getResources().getDrawable(R.drawable.call_option_bluetooth_pure);
            }
            if (bludrawable != null && null != mCallBluetooth) {
                mCallBluetooth.setCompoundDrawablesWithIntrinsicBounds(null,
                        bludrawable, null, null);
            }
        }

        if (null != mCallBluetooth) {
            mCallBluetooth.setBackgroundResource(mAudioManager.isBluetoothScoOn()
                    ? R.drawable.button_checked_selector : R.drawable.button_selector);
            mCallBluetooth.setPadding(0, dimen, 0, 0);
            mCallBluetooth.getBackground().setAlpha(ALPHA);
        }
    }

    /**
     * Shows the back header and shrinks the window to the strip, leaving the screen underneath
     * usable.
     */
    private void onDialpadPressed() {
        if (mBackHeader1Line != null) {
            mBackHeader1Line.setVisibility(View.VISIBLE);
            if (mStatusBarMarginTitle != null) {
                mStatusBarMarginTitle.setVisibility(View.VISIBLE);
            }
        }
        zoomOutCallScreen(mWindowAdded, misZoomOut);
    }

    EmpPopupDelete mSendChoicePopup;

    /**
     * Single-button popup saying no Bluetooth headset is connected; both buttons just dismiss it.
     */
    private void showPopForSettingAccessibilityservice() {
        mSendChoicePopup = new EmpPopupDelete(getContext());
        mSendChoicePopup.setTxtInfo(getString(R.string.no_bluetooth_headset_is_connected));
        mSendChoicePopup.setPopupIcon(R.drawable.note_popup_exclamation);
        ButtonVallalor btn_yes_choice = mSendChoicePopup.getDeleteYesButton();
        ButtonVallalor btn_no_choice = mSendChoicePopup.getDeleteNoButton();
        mSendChoicePopup.getTxtInfo().setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.cm_custpopup_dimen40px));

        btn_yes_choice.setText(R.string.cm_popup_positive);
        btn_no_choice.setText(R.string.mms_string_cancle);
        btn_no_choice.setVisibility(View.GONE);

        btn_yes_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mSendChoicePopup.dismiss();
            }
        });

        btn_no_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mSendChoicePopup.dismiss();
            }
        });

        mSendChoicePopup.showDialog(mCallScreenView);
    }

    /**
     * Dispatches the overlay's buttons by view id.
     */
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.muteButton) {
            // The label is drawn for the new state before the mute flag is flipped, so label and
            // flag end up matching.
            updateInCallControlsMute(!mAudioManager.isMicrophoneMute());

            mAudioManager.setMicrophoneMute(mAudioManager.isMicrophoneMute() ? false
                    : true);

        } else if (id == R.id.callControlBluetooth) {
            // With a device connected SCO is toggled; otherwise Bluetooth settings open when
            // DialerAccessibilityservice.isSettingsOn is true and an activity handles them, and
            // the overlay goes to the background.
            if (isBluetoothAudioDeviceConnected()) {
                mAudioManager
                        .setBluetoothScoOn(mAudioManager.isBluetoothScoOn() ? false
                                : true);
                updateAudioButton();
                updateInCallControlsMoreAudio();
            } else if (DialerAccessibilityservice.isSettingsOn(getContext())) {
                final Intent startBluetoothSettings = new Intent(
                        Intent.ACTION_MAIN);
                startBluetoothSettings
                        .setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startBluetoothSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> resolveInfo = getApplicationContext().getPackageManager().queryIntentActivities(startBluetoothSettings,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo.size() > 0) {
                    getContext().startActivity(startBluetoothSettings);
                    gotoBackground();
                }
            } else {
                showPopForSettingAccessibilityservice();
            }

        } else if (id == R.id.answerCallButton) {
            onAnswerCallClicked();
        } else if (id == R.id.endCallButton) {
            onDenyCallClicked();
        } else if (id == R.id.callControlHome) {
            final Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From O the home screen launches only when the keyguard is not restricting input; the
            // banner is shown either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                KeyguardManager myKM = (KeyguardManager) view.getContext().getSystemService(Context.KEYGUARD_SERVICE);
                if (!myKM.inKeyguardRestrictedInputMode()) {
                    view.getContext().startActivity(startMain);
                }
            } else {
                view.getContext().startActivity(startMain);
            }
            showActiveCallPopup(mWindowAdded, misZoomOut);
        } else if (id == R.id.addcallButton) {
            // Opens a dialer in add-call mode and hides the overlay while it is used; no matching
            // activity is only logged.
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ADD_CALL_MODE_KEY, true);
            try {
                startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                Log.e(TAG, "Activity for adding calls isn't found.");
            }
            gotoBackground();
        } else if (id == R.id.cm_btn_back) {
            // The back header starts the call-button activity from the first of two dialer
            // packages that has one, then the window returns to full size.
            if (mBackHeader1Line != null) {
                mBackHeader1Line.setVisibility(View.GONE);
                if(mStatusBarMarginTitle != null){
                    mStatusBarMarginTitle.setVisibility(View.GONE);
                }
            }
            final Intent i = new Intent(Intent.ACTION_CALL_BUTTON);
            i.setPackage("com.android.dialer");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            List<ResolveInfo> resolveInfo = getApplicationContext().getPackageManager().queryIntentActivities(i,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo.size() > 0) {
                startActivity(i);
            } else {
                i.setPackage("com.google.android.dialer");
                resolveInfo = getApplicationContext().getPackageManager().queryIntentActivities(i,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo.size() > 0) {
                    startActivity(i);
                }
            }

            zoomInCallScreen(mWindowAdded, misZoomOut);
        } else if (id == R.id.dialpadButton) {
            onDialpadPressed();
        }

    }

    /**
     * True for 800 ms after a shell answer attempt; answer clicks are ignored meanwhile.
     */
    private boolean mAnswerPause = false;

    /**
     * Answers unless a shell answer is still pending, and schedules the 3 s recheck with arg1 1,
     * so at most two retries follow.
     */
    private void onAnswerCallClicked() {
        if (!mAnswerPause) {
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(FORCE_CALLSCREEN_TO_CONNECTION), 500);
            answerCall();
            //Check answercall again after 3 seconds since remote server not
            //respond to reject a gsm/volte call which is picked up by mistake.
            Message msg = Message
                    .obtain(mHandler, DOUBLE_CHECK_INCOMINGCALL_IS_ACCEPTED);
            msg.arg1 = 1; //Check if incomingcall is accepted later
            mHandler.sendMessageDelayed(msg,
                    3000);
        }
    }

    /**
     * Ends the ringing or shown call through the same paths as onEndCallClick but without the
     * emergency gating, then draws the held call, if any, as the shown one.
     */
    private void onDenyCallClicked() {
        Log.d(TAG, "end call sos");
        if (hasSimCard()) {
            if (PrivateApis.killCall(getContext(), TAG)) {
                sendEndSosProcessBroadcast();
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                endOutgoingCallwithoutSimCardInserted();
            } else {
                if (longpressEndCall()) {
                    sendEndSosProcessBroadcast();
                }
            }
        }
        if (mHoldingCallRecord != null) {
            mActiveCallRecord = mHoldingCallRecord;
            mStarttime = mHoldingCallStarttime;

            String nameforcall = getNameForCall(
                    mActiveCallRecord.mDisplayName,
                    mActiveCallRecord.mPhoneNumber);
            String numberforcall = getNumberForCall(
                    mActiveCallRecord.mPhoneNumber,
                    mActiveCallRecord.mDisplayName);

            boolean nameIsNumber = (nameforcall != null && nameforcall
                    .equals(mActiveCallRecord.mPhoneNumber));

            if (mActiveCallRecord.mPhoto != null) {
                mhasPhoto = true;
            } else {
                mhasPhoto = false;
            }
            setPrimary(numberforcall, nameforcall, nameIsNumber,
                    mActiveCallRecord.mLable, mActiveCallRecord.mPhoto, false,
                    false);
        }
    }

    /**
     * Emergency numbers show a fixed label; a null or empty name falls back to the number.
     */
    private String getNameForCall(String name, String number) {
        if (PhoneNumberUtils.isEmergencyNumber(number)) {
            name = getResources().getText(R.string.emergency_call_dialog_number_for_display).toString();
        } else if (name == null || name.isEmpty()) {
            name = number;
        }

        return name;
    }

    /**
     * The number line stays empty when there is no name, since the name line already shows the
     * number.
     */
    private String getNumberForCall(String number, String name) {
        return (name == null || name.isEmpty()) ? "" : number;
    }

    private void hidePhoneNumber() {
        if (mPhoneNumber != null && mPhoneNumber.getVisibility() == View.VISIBLE) {
            mPhoneNumber.setVisibility(View.GONE);
        }

        if (mDialerCoverModeContentViewHolder.primaryCallNumberTextView != null && mDialerCoverModeContentViewHolder.primaryCallNumberTextView.getVisibility() == View.VISIBLE) {
            mDialerCoverModeContentViewHolder.primaryCallNumberTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a telephony state change. Off-hook from ringing completes an answer: window shown if
     * delayed, controls switched, start time set and timer started. Off-hook while off-hook only
     * redraws. Idle ends the call if one was shown.
     */
    private void switchCallScreenState(InCallState newstate, String incomingNumber) {

        if (newstate == InCallState.OFFHOOK) {
            releaseFlash();
            if (mInCallState == InCallState.INCOMING) {
                if (delayToShowScreen) {
                    delayToShowScreen = false;
                    makeCallScreenVisible(mWindowAdded, misZoomOut);
                }

                String nameforcall = getNameForCall(
                        mActiveCallRecord.mDisplayName,
                        mActiveCallRecord.mPhoneNumber);
                String numberforcall = getNumberForCall(
                        mActiveCallRecord.mPhoneNumber,
                        mActiveCallRecord.mDisplayName);
                boolean nameIsNumber = (nameforcall != null && nameforcall
                        .equals(mActiveCallRecord.mPhoneNumber));
                if (mActiveCallRecord.mPhoto != null) {
                    mhasPhoto = true;
                } else {
                    mhasPhoto = false;
                }
               setPrimary(numberforcall, nameforcall, nameIsNumber,
                        mActiveCallRecord.mLable, mActiveCallRecord.mPhoto,
                        false, false);

                // The start time is kept only when it equals the held call's start and is nonzero;
                // otherwise it becomes now in seconds. E.g. held 1000 and start 1000 keep 1000;
                // start 0 becomes now.
                if (mHoldingCallStarttime != mStarttime || mStarttime == 0) {
                    mStarttime = (Calendar.getInstance().getTimeInMillis() / 1000);
                }

                mInCallState = InCallState.OFFHOOK;
                hidePhoneNumber();
                showCallControlBottom();
                showCallControlMore();
                hideInCommingCallControl();
                if (hasPersonalPhoto()) {
                    mCallStateIconIncoming
                            .setVisibility(View.GONE);
                    mCallStateIcon.setVisibility(View.INVISIBLE);
                    mCallingStateIcon
                            .setVisibility(View.GONE);
                    mPhotoLayerGradient.setVisibility(View.GONE);
                } else {
                    mCallingStateIcon.setVisibility(View.GONE);
                    mCallStateIcon.setVisibility(View.VISIBLE);
                    mCallStateIconIncoming
                            .setVisibility(View.GONE);
                    mPhotoLayerGradient.setVisibility(View.VISIBLE);
                }

                // The ringing animation stops and the elapsed time is drawn at once rather than a
                // second later.
                mInComingCallATimer.cancel();
                mCallTimer.start(CALL_TIME_UPDATE_INTERVAL);
                updateCallTime();

            } else if (mInCallState == InCallState.OFFHOOK) {
                String nameforcall = getNameForCall(
                        mActiveCallRecord.mDisplayName,
                        mActiveCallRecord.mPhoneNumber);
                String numberforcall = getNumberForCall(
                        mActiveCallRecord.mPhoneNumber,
                        mActiveCallRecord.mDisplayName);
                boolean nameIsNumber = (nameforcall != null && nameforcall
                        .equals(mActiveCallRecord.mPhoneNumber));
                if (mActiveCallRecord.mPhoto != null) {
                    mhasPhoto = true;
                } else {
                    mhasPhoto = false;
                }
                setPrimary(numberforcall, nameforcall, nameIsNumber,
                        mActiveCallRecord.mLable, mActiveCallRecord.mPhoto,
                        false, false);
            }
            if (mInCallState == InCallState.INCOMING) {
                setActiveCallPopupCallState(R.string.notification_incoming_call);
            } else {
                setActiveCallPopupCallState(R.string.notification_ongoing_call);
            }
            // Any cover toast about a second ringing call is cleared once off-hook.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_TOAST_MESSAGE), 0);
            secondCallStartedRingingInCoverMode = false;
            // Each off-hook report starts the call-log check for its number.
            checkPhoneCallStates(incomingNumber);
        } else if (newstate == InCallState.NO_CALLS) {
            releaseFlash();

            // Only the first idle report after a call shows the end screen; later ones only
            // relabel the banner.
            if (mInCallState != InCallState.NO_CALLS) {
                InCallState previousstate = mInCallState;
                mInCallState = InCallState.NO_CALLS;

                callend(previousstate);
            }
            setActiveCallPopupCallState(R.string.card_title_call_ended);
        }
    }

    /**
     * Needs READ_CALL_LOG. After 1 s compares the newest call-log row with the off-hook number; if
     * it ended within 3 s of its recorded start and is the shown call, the held call becomes
     * shown, and if it is the held call the hold is dropped. The map entry is then removed.
     */
    private void checkPhoneCallStates(final String incomingNumber) {
        if (PermissionUtil.checkPermissions(this, Manifest.permission.READ_CALL_LOG)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LastCallRecord lastFinishedCallNumber = getLastFinishedCallInfo();
                    if (phoneNumberAndTimeMap != null &&
                            phoneNumberAndTimeMap.containsKey(incomingNumber)
                            && lastFinishedCallNumber.number != null
                            && lastFinishedCallNumber.number.equals(incomingNumber)
                            && timeOfCallAndLastFinishedCallIsNear(phoneNumberAndTimeMap.get(incomingNumber), lastFinishedCallNumber.startTimeOfCall)) {
                        if (mActiveCallRecord.mPhoneNumber.equals(incomingNumber)) {
                            if (mHoldingCallRecord != null) {
                                mActiveCallRecord = mHoldingCallRecord;
                                mHoldingCallRecord = null;

                                // Prefers the start time recorded for the held number, falling
                                // back to mHoldingCallStarttime.
                                if (phoneNumberAndTimeMap.containsKey(mActiveCallRecord.mPhoneNumber)) {
                                    mStarttime = phoneNumberAndTimeMap.get(mActiveCallRecord.mPhoneNumber);
                                } else {
                                    mStarttime = mHoldingCallStarttime;
                                }
                                mHoldingCallStarttime = 0;

                                String nameforcall = getNameForCall(
                                        mActiveCallRecord.mDisplayName,
                                        mActiveCallRecord.mPhoneNumber);
                                String numberforcall = getNumberForCall(
                                        mActiveCallRecord.mPhoneNumber,
                                        mActiveCallRecord.mDisplayName);
                                boolean nameIsNumber = nameforcall != null && nameforcall.equals(mActiveCallRecord.mPhoneNumber);

                                if (mActiveCallRecord.mPhoto != null) {
                                    mhasPhoto = true;
                                } else {
                                    mhasPhoto = false;
                                }
                                setPrimary(numberforcall, nameforcall, nameIsNumber,
                                        mActiveCallRecord.mLable, mActiveCallRecord.mPhoto, false, false);
                            }
                        } else if (mHoldingCallRecord != null && mHoldingCallRecord.mPhoneNumber != null
                                    && mHoldingCallRecord.mPhoneNumber.equals(incomingNumber)) {
                            mHoldingCallRecord = null;
                            mHoldingCallStarttime = 0;
                        }

                        phoneNumberAndTimeMap.remove(incomingNumber);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Both times in seconds; near means fewer than 3 apart, so 1000 and 1002 match but 1000 and
     * 1003 do not.
     */
    private boolean timeOfCallAndLastFinishedCallIsNear(long timeOfCall, long timeOfLastFinishedCall) {
        return Math.abs(timeOfCall - timeOfLastFinishedCall) < 3;
    }

    BluetoothAdapter mBluetoothAdapter;

    /**
     * Connected when the A2DP or headset profile reports connected; no adapter gives false, and
     * the adapter is cached after the first lookup.
     */
    private boolean isBluetoothAudioDeviceConnected() {
        int a2dp, headset;
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothAdapter == null) {
            return false;
        }

        a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        return (a2dp == BluetoothProfile.STATE_CONNECTED
                || headset == BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Set by the first start intent whose show extra is true; cleared in onDestroy.
     */
    private boolean isDisplayReady = false;

    /**
     * Detaches the window during a call so another app can be used; flash stops with it.
     */
    private void gotoBackground() {
        if (!phoneIsIdle() && isDisplayReady) {
            releaseFlash();
            invisibleCallScreen(mWindowAdded);
        }
    }


    /**
     * Re-attaches the full screen during a call: hides the back header if the window was gone,
     * drops the banner if shown, adds the window and stops the back-to-launcher check.
     */
    private void bringtoFront() {
        if (isDisplayReady && !phoneIsIdle()) {
            if (mBackHeader1Line != null) {
                if (!mWindowAdded) {
                    mBackHeader1Line.setVisibility(View.GONE);

                    if(mStatusBarMarginTitle != null){
                        mStatusBarMarginTitle.setVisibility(View.GONE);
                    }
                }
            }
            hideActiveCallPopup(mWindowAdded);
            makeCallScreenVisible(mWindowAdded, misZoomOut);
            deactivateBackToLauncherCheck();
        }
    }

    /**
     * True while the popup banner is on screen; kept paired with the launcher-check broadcasts.
     */
    private boolean isActivePopupShowing = false;

    /**
     * The cover state icon is left alone while ringing, since the ringing icon uses that place.
     */
    public void showCallingStateIcon() {
        if (mCallingStateIcon != null
                && mCallingStateIcon.getVisibility() != View.VISIBLE) {
            mCallingStateIcon.setVisibility(View.VISIBLE);
        }

        if (mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView != null
                && mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView.getVisibility() != View.VISIBLE
                && mInCallState != InCallState.INCOMING) {
            mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView.setVisibility(View.VISIBLE);
        }
    }

    public void hideCallingStateIcon() {
        if (mCallingStateIcon != null
                && mCallingStateIcon.getVisibility() == View.VISIBLE) {
            mCallingStateIcon.setVisibility(View.GONE);
        }

        if (mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView != null
                && mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView.getVisibility() == View.VISIBLE) {
            mDialerCoverModeContentViewHolder.primaryCallStateIconCoverModeImageView.setVisibility(View.GONE);
        }
    }

    private ViewStub mMainCallEndInfo;
    private TextView mCallEndName;
    private TextView mCallEndName2;
    private TextView mCallEndDuration;

    /**
     * Fills the end-of-call summary on both layouts. The stub inflates once; if it is not found
     * the method returns before hiding anything. Duration is now minus mStarttime, or 00:00 when
     * the call only rang.
     */
    private void showMainCallEndInfo(InCallState previousInCallState) {
        if (mMainCallEndInfo == null) {
            mMainCallEndInfo = (ViewStub) mCallScreenView
                    .findViewById(R.id.call_end_info);
            if (mMainCallEndInfo == null)
                return;
            mMainCallEndInfo.setVisibility(View.VISIBLE);
            mCallEndName = (TextView) mCallScreenView
                    .findViewById(R.id.callEndName);
            mCallEndName2 = (TextView) mCallScreenView
                    .findViewById(R.id.callEndName2);
            mCallEndDuration = (TextView) mCallScreenView
                    .findViewById(R.id.callEndDuration);
        }

        if (mPhoto != null) {
            mPhoto.setVisibility(View.GONE);
        }
        hideCallControlMore();
        hideCallControlBottom();
        hideInCommingCallControl();

        if (mMainCallEndInfo != null) {
            mMainCallEndInfo.setVisibility(View.VISIBLE);
            if (mPrimaryName != null) {
                mCallEndName.setText(mPrimaryName.getText());
            }
            mCallEndName2.setVisibility(View.INVISIBLE);

            if (mDialerCoverModeContentViewHolder.primaryCallPhotoImageView != null) {
                mDialerCoverModeContentViewHolder.primaryCallPhotoImageView.setVisibility(View.GONE);
            }
            mDialerCoverModeContentViewHolder.primaryCallEndScreenLinearLayout.setVisibility(View.VISIBLE);
            if (mDialerCoverModeContentViewHolder.primaryCallNameTextView != null) {
                mDialerCoverModeContentViewHolder.primaryCallNameEndScreenTextView.setText(mDialerCoverModeContentViewHolder.primaryCallNameTextView.getText());
            }

            final long curtime = Calendar.getInstance().getTimeInMillis() / 1000;

            if (curtime != 0 && previousInCallState != InCallState.INCOMING) {
                mCallEndDuration.setText(DateUtils.formatElapsedTime(curtime
                        - mStarttime));
                mDialerCoverModeContentViewHolder.primaryCallDurationEndScreenTextView.setText(DateUtils.formatElapsedTime(curtime
                        - mStarttime));
            } else {
                mCallEndDuration.setText(DateUtils.formatElapsedTime(0));
                mDialerCoverModeContentViewHolder.primaryCallDurationEndScreenTextView.setText(DateUtils.formatElapsedTime(0));
            }
        }
    }

    /**
     * Photo result from ContactsAsyncHelper: a drawable is used as is, a bitmap is wrapped,
     * neither clears the photo; the state icon and gradient are switched to match. A cookie that
     * is not a Number skips the id check.
     */
    @Override
    public void onImageLoadComplete(int token, Drawable photo, Bitmap photoIcon,
                                    Object cookie) {
        Log.d(TAG, "Image load complete with context: " + getContext());

        if (cookie instanceof Number && mActiveCallRecord != null
                && ((Number) cookie).longValue() != mActiveCallRecord.mId) {
            return;
        }

        if (photo != null) {
            Log.v(TAG, "direct drawable: " + photo);
            mActiveCallRecord.mPhoto = photo;
        } else if (photoIcon != null) {
            Log.v(TAG, "photo icon: " + photoIcon);
            mActiveCallRecord.mPhoto = new BitmapDrawable(getResources(),
                    photoIcon);
        } else {
            Log.v(TAG, "unknown photo");
            mActiveCallRecord.mPhoto = null;
        }

        setPrimaryImage(mActiveCallRecord.mPhoto);

        if (mActiveCallRecord.mPhoto != null) {
            mhasPhoto = true;
            hideCallingStateIcon();

            if(mPhotoLayerGradient != null) {
                mPhotoLayerGradient.setVisibility(View.GONE);
            }
        } else {
            showCallingStateIcon();
        }
    }

    /**
     * Consumes Back, both down and up, so it cannot dismiss the overlay; other keys pass on.
     */
    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent keyevent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return false;
    }

    public void clickHandler(final View v) {
    }

    private void getCamera() {
    }

    private void turnOnFlash() {
    }

    private void turnOffFlash() {
    }

    /**
     * Queues release of the shared camera helper on the flash executor, then shuts that executor
     * down and clears it; later calls return at once.
     */
    private synchronized void releaseFlash() {
        if (null == msingleThreadExecutor || msingleThreadExecutor.isShutdown()) {
            return;
        }
        msingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mCameraUtil == null) {
                    if (msingleThreadExecutor != null) {
                        msingleThreadExecutor.shutdownNow();
                        msingleThreadExecutor = null;
                    }
                    return;
                }
                mCameraUtil.release();
                mCameraUtil = null;
                if (msingleThreadExecutor != null) {
                    msingleThreadExecutor.shutdownNow();
                    msingleThreadExecutor = null;
                }
            }
        });
    }

    /**
     * Resources come from the SApp application when one exists, so every lookup in this service
     * uses its configuration.
     */
    @Override
    public Resources getResources() {
        final SApp application = SApp.getApplication();
        return application != null ? application.getResources() : super.getResources();
    }

    /**
     * Creates the proximity wake lock once from Lollipop, if the device supports it, and acquires
     * it only when not already held.
     */
    private void acquireProximaity() {
        if (null == mProximityWakeLock && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (null != mPowerManager && mPowerManager.isWakeLockLevelSupported(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                mProximityWakeLock = mPowerManager.newWakeLock(
                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            }
        }
        if (null != mProximityWakeLock && !mProximityWakeLock.isHeld()) {
            mProximityWakeLock.acquire();
        }

    }

    private void releaseProximaity() {
        if (null != mProximityWakeLock && mProximityWakeLock.isHeld()) {
            mProximityWakeLock.release();
        }
    }

    /**
     * init active call info popup
     */
    private void initActiveCallPopup() {

        // Looks up the banner views; a tap on the header opens the call-button activity of the
        // first dialer package that has one and hides the banner.
        mheader_ActiveCallpopUp = (HeaderVallalor) mActiveCallpopUp
                .findViewById(R.id.notification_popup_header);
        mFirstLineText_ActiveCallpopUp = (TextVallalor) mActiveCallpopUp
                .findViewById(R.id.cm_popupitem_1line_text);
        mSecondLineText_ActiveCallpopUp = (TextVallalor) mActiveCallpopUp
                .findViewById(R.id.cm_popupitem_2line_text);
        mImage_ActiveCallpopUp = (ImageView) mActiveCallpopUp.findViewById(R.id.cm_popupitem_icon_left);


        mheader_ActiveCallpopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    final Intent i = new Intent(Intent.ACTION_CALL_BUTTON);
                    i.setPackage("com.android.dialer");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    List<ResolveInfo> resolveInfo = getApplicationContext().getPackageManager().queryIntentActivities(i,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo.size() > 0) {
                        startActivity(i);
                    } else {
                        i.setPackage("com.google.android.dialer");
                        resolveInfo = getApplicationContext().getPackageManager().queryIntentActivities(i,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfo.size() > 0) {
                            startActivity(i);
                        }
                    }
                    hideActiveCallPopup(mWindowAdded);
                } catch (Exception e) {
                    (e).printStackTrace();
                }
            }
        });

        // set different background to differentiate to emergency call of Emp
        mheader_ActiveCallpopUp.setBackgroundResource(R.drawable.popup_activecall_bg);
        mFirstLineText_ActiveCallpopUp.setTextColor(getResources().getColor(R.color.cm_text_color));
        mSecondLineText_ActiveCallpopUp.setTextColor(getResources().getColor(R.color.cm_text_color));
        // Uses this app's own icon; null when the package lookup fails.
        mImage_ActiveCallpopUp
                .setBackground(getIconFromPkg(getPackageName()));
    }

    /**
     * Second banner line: the call-state string resource, selected so it can scroll.
     */
    private void setActiveCallPopupCallState(int CallState) {
        mSecondLineText_ActiveCallpopUp.setText(CallState);
        mSecondLineText_ActiveCallpopUp.setSelected(true);
    }

    private void setActiveCallPopupCallName(String name) {
        mFirstLineText_ActiveCallpopUp.setText(name);
        mFirstLineText_ActiveCallpopUp.setSelected(true);
    }

    /**
     * Returns null when the package is not found.
     */
    private Drawable getIconFromPkg(String pkgname) {
        Drawable icon = null;
        try {
            PackageManager mgr = getPackageManager();
            if (mgr != null) {
                icon = mgr.getApplicationIcon(pkgname);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    int cnt = 0;

    /**
     * While the banner shows, toasts the top package name with a running counter.
     */
    private void checkIsinLauncher() {
        if (isActivePopupShowing) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
            final String activityName = info.topActivity.getPackageName();
            Toast.makeText(getContext(), activityName + "cnt:" + cnt++, 1000).show();
        }
    }

    /**
     * The four check broadcasts are limited to this app's package; the BackToLauncher extra marks
     * the back-to-launcher variant.
     */
    private void activateLauncherCheck() {
        final Intent intent = new Intent(
                "com.vallalor.phonecall.ActivateLauncherCheck").setPackage(this
                .getPackageName());
        sendBroadcast(intent);
    }

    private void deactivateLauncherCheck() {
        final Intent intent = new Intent(
                "com.vallalor.phonecall.DeactivateLauncherCheck").setPackage(this
                .getPackageName());
        sendBroadcast(intent);
    }

    private void activateBackToLauncherCheck() {
        final Intent intent = new Intent(
                "com.vallalor.phonecall.ActivateLauncherCheck").setPackage(this
                .getPackageName());
        intent.putExtra("BackToLauncher", true);
        sendBroadcast(intent);
    }

    private void deactivateBackToLauncherCheck() {
        final Intent intent = new Intent(
                "com.vallalor.phonecall.DeactivateLauncherCheck").setPackage(this
                .getPackageName());
        intent.putExtra("BackToLauncher", true);
        sendBroadcast(intent);
    }

    /*Statusbar*/
    boolean isStatusBarResume = false;

    /**
     * false shows the call card and buttons on the opaque background; true hides them on the
     * translucent one used for the strip. Ringing controls follow the same choice.
     */
    private void translucentBackground(final boolean isTranslucent) {
        if (!isTranslucent) {
            mCallCard.setVisibility(View.VISIBLE); // make it shown
            mCallButton.setVisibility(View.VISIBLE); // make it shown
            if (mInCallState == InCallState.INCOMING) {
                showInCommingCallControl();
            }
            mCallScreenView.setBackgroundResource(R.color.call_background);
        } else {
            mCallCard.setVisibility(View.GONE); // make it hidden
            mCallButton.setVisibility(View.GONE); // make it hidden
            if (mInCallState == InCallState.INCOMING) {
                hideInCommingCallControl();
            }
            mCallScreenView.setBackgroundResource(R.color.call_background_translucent);
        }
    }

    /**
     * Perceived brightness as a weighted root of squared channels; white 255, 255, 255 gives
     * sqrt(65025) = 255 and black gives 0.
     */
    protected static double luminance(final int red, final int green, final int blue) {
        return Math.sqrt(0.299 * Math.pow(red, 2) + 0.587 * Math.pow(green, 2)
                + 0.114 * Math.pow(blue, 2));
    }

    protected static double luminance(final int color) {
        return luminance(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Copies the view's drawing cache into a new bitmap of the view's width and height, starting
     * at the view's left and top.
     */
    private static Bitmap getBitmapOfView(final View view) {

        view.buildDrawingCache();

        view.setDrawingCacheEnabled(true);

        view.buildDrawingCache(true);

        final Bitmap bmap = Bitmap.createBitmap(view.getDrawingCache(), view.getLeft(),
                view.getTop(), view.getWidth(), view.getHeight());

        view.setDrawingCacheEnabled(false);
        return bmap;
    }

    /**
     * Resume and suspend are paired through isStatusBarResume so neither runs twice in a row; with
     * any active SIM the status bar is put in call mode.
     */
    void resumeStatusBar() {
        if (statusBarCoverMode != null && !isStatusBarResume) {
            statusBarCoverMode.onResume();
        }
        if (null != mStatusBar && !isStatusBarResume) {
            Log.d(TAG, "resumeStatusBar");

            mStatusBar.onResume();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(SimUtils.getActiveSimCount(this) > 0) {
                    mStatusBar.setIsInDualCall();
                }
            }
            isStatusBarResume = true;
        }
    }

    void suspendStatusBar() {
        if (statusBarCoverMode != null && isStatusBarResume) {
            statusBarCoverMode.onPause();
        }
        if (null != mStatusBar && isStatusBarResume) {
            Log.d(TAG, "suspendStatusBar");
            mStatusBar.onPause();
            isStatusBarResume = false;
        }
    }

    /**
     * Sends 40 repeat steps about 5 ms apart, roughly 200 ms, then one final step; returns false
     * at the first step that fails.
     */
    private boolean sendKeyDownUpLong(final int keyCode) {
        final int maxTime = 5 * 8;

        final KeyEvent baseKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        for (int i = 0; i < maxTime; i++) {
            final KeyEvent keyEvent = KeyEvent.changeTimeRepeat(baseKeyEvent,
                    SystemClock.uptimeMillis(), i, baseKeyEvent.getFlags()
                            | KeyEvent.FLAG_LONG_PRESS);
            if (!sendKeyDownUp(keyEvent))
                return false;

            sleep(5);
        }

        final KeyEvent upKeyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        sendKeyDownUp(upKeyEvent);

        return true;
    }

    /**
     * The result comes from dispatchMediaButtonEvent, which sends its own HEADSETHOOK up event.
     */
    private boolean sendKeyDownUp(final KeyEvent key) {
        boolean success = true;
        success = dispatchMediaButtonEvent();
        return success;
    }

    /**
     * getActiveSessions takes a notification listener component of the caller; the two own
     * packages use NotificationReceiverService, other builds load the listener class by name. Null
     * on failure.
     */
    private ComponentName getServerComponentName() {
        ComponentName cn = null;
        try {
            if (TextUtils.equals(getPackageName(), ConstantsVallalor.PACKAGE_VALLALOR_CONTACT)
                    || TextUtils.equals(getPackageName(), ConstantsVallalor.PACKAGE_VALLALOR_PHONECALL)) {
                Class cNotificationService = NotificationReceiverService.class;
                cn = new ComponentName(getApplicationContext(), cNotificationService);

            } else {
                final Class cNotificationService = Class.forName("com.vallalor.notificationcenter.listener.VallalorNotificationListenerService");
                cn = new ComponentName(getApplicationContext(), cNotificationService);
            }
        } catch (Exception e) {
            Log.w(TAG, "getServerComponentName: " + e.toString());
        }
        return cn;
    }

    /**
     * Sends HEADSETHOOK up to every active media session owned by the phone or telecom package and
     * reports whether any was found; any exception gives false.
     */
    private boolean dispatchMediaButtonEvent() {
        boolean notificationCatched = false;

        try {
            MediaSessionManager sessionManager = (MediaSessionManager) getApplicationContext()
                    .getSystemService(Context.MEDIA_SESSION_SERVICE);

            ComponentName cn = getServerComponentName();
            if (null != cn) {
                final List<MediaController> controllers = sessionManager
                        .getActiveSessions(cn);
                for (final MediaController controller : controllers) {
                    if ("com.android.phone".equals(controller.getPackageName())
                            || "com.android.server.telecom".equals(controller.getPackageName())) {
                        controller
                                .dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                        KeyEvent.KEYCODE_HEADSETHOOK));
                        notificationCatched = true;
                    }
                }
            }
        } catch (final Exception e) {
        }
        return notificationCatched;
    }

    /**
     * Blocking sleep; sendKeyDownUpLong calls it on the main thread.
     */
    private void sleep(final int msec) {
        try {
            Thread.sleep(msec);
        } catch (final InterruptedException e) {
            Log.e("nofatclips", "Could not sleep. Mosquito alert!", e);
        }
    }

    /**
     * Clears the hide-navigation flags from the full-screen params and re-adds the window so the
     * change takes effect.
     */
    private void RestroreNavigationBarStatusCallScreenBeforeDestory(
            final boolean visibleStatus) {
        if (visibleStatus) {
            if (null != mWm && null != mCallScreenView) {
                mLp.systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                mWm.removeViewImmediate(mCallScreenView);
                mWm.addView(mCallScreenView, mLp);
            }
        }
    }
}

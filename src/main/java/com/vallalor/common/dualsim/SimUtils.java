package com.vallalor.common.dualsim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.util.SystemStatus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 具体敏感的调用需判断5.0及以上，判断请始终调用isLollipopOrLater
 */
public class SimUtils {
    /**
     * Log tag for every Log call in this class; querySimPeople's error path logs under a separate
     * tag.
     */
    private static String TAG = SimUtils.class.getSimpleName();

    /**
     * Only slot 0 counts as the first SIM, which matches SIM1_SLOT_ID below; any other value,
     * including -1, gives false.
     */
    public static boolean isSim1(int slotId) {
        return slotId == 0;
    }

    public static final int SIM1_SLOT_ID = 0;
    public static final int FLAG_SHOW = 0;
    public static final int FLAG_HIDE = 1;


    /**
     * m之后
     *
     * @return
     */
    public static boolean isMOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 5.0及以上
     *
     * @return
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 需要5.0及以上并且有电话相关权限才可以使用
     *
     * @param context
     * @return
     */
    public static boolean checkConditions(Context context) {
        // Gate used by the default-data-subscription lookups: they return -1 unless the device is
        // on API 21 or later and READ_PHONE_STATE is granted.
        return isLollipopOrLater() && isGrantedPhonePermission(context);
    }

    /**
     * 是否双sim卡并激活
     *
     * @param context
     * @return
     */
    public static boolean isDoubleActiveSim(Context context) {
        // True only for a count of exactly 2. Zero, one or more than two active SIMs all give
        // false, and without the phone permission getActiveSimCount returns 0, so the answer is
        // false then too.
        return SimUtils.getActiveSimCount(context) == 2;
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static SubscriptionManager getSubscriptionManager(Context context) {
        // The TELEPHONY_SUBSCRIPTION_SERVICE constant exists from API 22. @TargetApi only silences
        // lint, so callers must check the version first, as the methods below do.
        return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    /**
     * 当前所有启用中的slotId是否存在有传入的slotId值
     *
     * @param context
     * @param slotId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isValidSlotId(Context context, int slotId) {
        // Stays false below API 21, so every slot is invalid there. On API 22 and up with the
        // permission, it matches the slot index of each active subscription. Otherwise, from API
        // 21 on, it matches SimInfo slots read from siminfo rows whose sim_id is 0 or more.
        // Example: SIMs in slots 0 and 1 give true for 1 and false for 2.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && isGrantedPhonePermission(context)) {
            List<SubscriptionInfo> list = getActiveSimInfoBySubscriptionManager(context);
            // getActiveSubscriptionInfoList can return null when no subscription is active; that
            // is treated as "no match", so the result stays false.
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // Matches against the slot index of each active subscription. Below 5.1, or
                    // without the phone permission, it matches the siminfo sim_id instead.
                    if (slotId == list.get(i).getSimSlotIndex()) {
                        result = true;
                        break;
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<SimInfo> simInfoList = getSimInfo(context, true);
            if (simInfoList != null) {
                for (int i = 0; i < simInfoList.size(); i++) {
                    if (slotId == simInfoList.get(i).getSlotId()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 是否是有效的subId
     *
     * @param context
     * @param subId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isValidSubId(Context context, int subId) {
        // Same two-path search as isValidSlotId, comparing subscription ids. In the fallback, the
        // SimInfo sub id comes from the siminfo _id column, the first constructor argument that
        // getSimInfo passes.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && isGrantedPhonePermission(context)) {
            List<SubscriptionInfo> list = getActiveSimInfoBySubscriptionManager(context);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (subId == list.get(i).getSubscriptionId()) {
                        result = true;
                        break;
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<SimInfo> simInfoList = getSimInfo(context, true);
            if (simInfoList != null) {
                for (int i = 0; i < simInfoList.size(); i++) {
                    if (subId == simInfoList.get(i).getSubId()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取当前默认的电话SlotId,需要读取电话权限授权
     *
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static int getCurrentDefaultSimSlotId(Context context) {
        // Starts at slot 0, so when no active SIM's ICC id equals the default SIM's serial number,
        // the method returns 0 rather than -1. Callers cannot tell "slot 0" from "not found".
        int id = 0;
        TelephonyManager telephonyManager = SimUtils.getTelephonyManager(context);
        // getSimSerialNumber returns the ICC id of the default SIM. It is compared as text with
        // each active SimInfo's ICC id to find which slot holds that card.
        String iccId = telephonyManager.getSimSerialNumber();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<SimInfo> simInfoList = getActiveSimInfo(context);
            if (simInfoList != null) {
                // icc_id获取到的Iccid
                for (int i = 0; i < simInfoList.size(); i++) {
                    SimInfo simInfo = simInfoList.get(i);
                    if (TextUtils.equals(iccId, simInfo.getIccId())) {
                        id = simInfo.getSlotId();
                        break;
                    }
                }
            }
        }
        return id;
    }

    /**
     * 获取当前激活中的SIM卡数量
     *
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getActiveSimCount(Context context) {
        // Returns 0 whenever READ_PHONE_STATE is missing, whatever the API level. On API 21 it
        // counts the entries of getActiveSimInfo, which there come from siminfo rows with a
        // non-negative sim_id.
        int count = 0;
        if (isGrantedPhonePermission(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                List<SubscriptionInfo> list = getActiveSimInfoBySubscriptionManager(context);
                if (list != null) {
                    count = list.size();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<SimInfo> simInfoList = getActiveSimInfo(context);
                if (simInfoList != null) {
                    count = simInfoList.size();
                }
            }
        }
        return count;
    }

    /**
     * 获取当前激活的SIM卡信息
     *
     * @param context
     * @return
     */
    public static List<SimInfo> getActiveSimInfo(Context context) {
        // Never returns null. On API 22 and up it first tries the subscription list. A null
        // result, meaning no active subscriptions or an older API, falls back to getSimInfo, which
        // always returns a list, possibly empty.
        List<SimInfo> result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            result = getActiveSimInfoBySubscriptionInfo(context);
        }
        if (result == null) {
            result = getSimInfo(context, true);
        }
        return result;
    }

    /**
     * 从siminfo表查询SIM卡信息
     *
     * @param context
     * @param isActive 是否查找当前激活的SIM卡, 含有卡槽
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<SimInfo> getSimInfo(Context context, boolean isActive) {
        // The siminfo provider table. Its sim_id column is read as the slot index (negative when
        // the card is not in a slot) and _id as the subscription id.
        Uri uri = Uri.parse("content://telephony/siminfo");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        if (isActive) {
            // With isActive, the selection excludes negative sim_id values in the provider. The
            // loop below applies the same sim_id > -1 test again to each row.
            cursor = contentResolver.query(uri, null, "sim_id >= 0", null, null);
        } else {
            cursor = contentResolver.query(uri, null, null, null, null);
        }
        List<SimInfo> simInfoList = new ArrayList<SimInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row is parsed in its own try, so a row that throws (for example on a column
                // the table lacks) is logged and skipped, and later rows are still read.
                try {
                    String icc_id = cursor.getString(cursor.getColumnIndex("icc_id"));
                    String display_name = cursor.getString(cursor.getColumnIndex("display_name"));
                    String carrier_name = "";
                    // carrier_name gets its own try: if reading it throws IllegalStateException,
                    // the name stays empty and the row is still added.
                    try {
                        carrier_name = cursor.getString(cursor.getColumnIndex("carrier_name"));
                    } catch (IllegalStateException i) {

                    }
                    int sim_id = cursor.getInt(cursor.getColumnIndex("sim_id"));
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String mcc = cursor.getString(cursor.getColumnIndex("mcc"));
                    String mnc = cursor.getString(cursor.getColumnIndex("mnc"));
                    int data_roaming = cursor.getInt(cursor.getColumnIndex("data_roaming"));

                    if (isActive) {
                        if (sim_id > -1) {
                            // Constructor order is _id (subscription id), then sim_id (slot), then
                            // the text fields. getActiveSimInfoBySubscriptionInfo uses the same
                            // order, so SimInfo values from both sources can be compared.
                            simInfoList.add(new SimInfo(_id, sim_id, icc_id, display_name, carrier_name, number, mcc, mnc, data_roaming));
                        }
                    } else {
                        simInfoList.add(new SimInfo(_id, sim_id, icc_id, display_name, carrier_name, number, mcc, mnc, data_roaming));
                    }
                    // These debug logs run for every parsed row, including rows the isActive
                    // filter has just left out.
                    Log.d(TAG, "icc_id-->" + icc_id);
                    Log.d(TAG, "sim_id-->" + sim_id);
                    Log.d(TAG, "display_name-->" + display_name);
                    Log.d(TAG, "carrier_name-->" + carrier_name);
                    Log.d(TAG, "subId或者说是_id->" + _id);
                    Log.d(TAG, "number-->" + number);
                    Log.d(TAG, "mcc-->" + mcc);
                    Log.d(TAG, "mnc-->" + mnc);
                    Log.d(TAG, "---------------------------------");
                } catch (Exception e) {
                    Log.w(TAG, "getSimInfo: " + e.toString());
                }
            }
        }
        // Reached after the loop whenever query and moveToNext do not throw, because row errors
        // are caught inside the loop; the cursor is then closed before the list is returned.
        if (cursor != null) {
            cursor.close();
        }
        return simInfoList;
    }


    /**
     * 通过subId换取slotId
     *
     * @param context
     * @param subId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getSimSlotId(Context context, int subId) {
        // Returns -1 unless isValidSubId accepts the id. On API 22 and up with the permission, the
        // active subscription's slot index is used when it is 0 or more. Otherwise the siminfo
        // table is asked. Example: subId 3 in slot 1 gives 1.
        int id = -1;
        if (isValidSubId(context, subId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Without the permission, info stays null and the code goes on to the siminfo
                // lookup instead of calling SubscriptionManager.
                SubscriptionInfo info = isGrantedPhonePermission(context)
                        ? getSubscriptionManager(context).getActiveSubscriptionInfo(subId) : null;
                if (info != null && info.getSimSlotIndex() > -1) {
                    return info.getSimSlotIndex();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                id = getSlotIdBySubId(context, subId);
            }
        }
        return id;
    }

    /**
     * 通过slotId换取subId
     *
     * @param context
     * @param slotId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getSimSubId(Context context, int slotId) {
        // Mirror of getSimSlotId. Returns -1 for a slot that isValidSlotId rejects. Otherwise it
        // prefers the active subscription in that slot and falls back to the siminfo row whose
        // sim_id equals the slot.
        int id = -1;
        if (isValidSlotId(context, slotId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // getActiveSubscriptionInfoBySlotId returns null without the permission or when
                // the slot is empty; either case falls through to the siminfo lookup.
                SubscriptionInfo info = getActiveSubscriptionInfoBySlotId(context, slotId);
                if (info != null && info.getSubscriptionId() > -1) {
                    return info.getSubscriptionId();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                id = getSubIdBySlotId(context, slotId);
            }
        }

        return id;
    }

    /**
     * 通过subId计算得到当前的SlotId,如果没有则返回-1
     *
     * @param context
     * @param subId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getSlotIdBySubId(Context context, int subId) {
        // Reads sim_id from the first siminfo row whose _id equals subId. It returns -1 when the
        // cursor is null or no row matches. The finally block closes the cursor even if the query
        // or read throws.
        int result = -1;

        Uri uri = Uri.parse("content://telephony/siminfo");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{
                    "_id", "sim_id"
            }, "_id = ?", new String[]{
                    String.valueOf(subId)
            }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex("sim_id"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 通过slotId计算得到subId,如果没有则返回-1
     *
     * @param context
     * @param slotId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getSubIdBySlotId(Context context, int slotId) {
        // Reads _id from the first siminfo row whose sim_id equals slotId. Example rows (_id 1,
        // sim_id 0), (_id 2, sim_id -1), (_id 3, sim_id 1): slot 1 gives 3, and slot 2 gives -1.
        // With duplicate sim_id values, the provider's first row wins, since no sort order is
        // given.
        int result = -1;

        Uri uri = Uri.parse("content://telephony/siminfo");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{
                    "_id", "sim_id"
            }, "sim_id = ?", new String[]{
                    String.valueOf(slotId)
            }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static SmsManager getSmsManagerForSubscriptionId(int subId) {
        // Below API 22 the subId is ignored and the default SmsManager is returned.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? SmsManager.getSmsManagerForSubscriptionId(subId) : SmsManager.getDefault();
    }

    @SuppressLint("MissingPermission")
    public static int getDefaultSubId(Context context) {
        // Chains the default slot (0 when unresolved) into a siminfo lookup. It returns -1 when no
        // siminfo row has that sim_id. READ_PHONE_STATE is still needed at runtime; the annotation
        // only silences lint.
        return getSubIdBySlotId(context, getCurrentDefaultSimSlotId(context));
    }

    /**
     * 获取所有激活中的sim卡槽position
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<Integer> getAllActiveSlotId(Context context) {
        // Empty when getActiveSimCount is 0, which includes a missing permission. On API 22 and up
        // it lists each active subscription's slot index in list order, without removing
        // duplicates. On API 21 it uses getActiveSlotIds.
        List<Integer> result = new ArrayList<Integer>();
        if (getActiveSimCount(context) != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                List<SubscriptionInfo> subInfoList = getActiveSimInfoBySubscriptionManager(context);
                if (subInfoList != null) {
                    for (int i = 0; i < subInfoList.size(); i++) {
                        result.add(subInfoList.get(i).getSimSlotIndex());
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result = getActiveSlotIds(context);
            }
        }
        return result;
    }


    /**
     * 获取所有激活中的sim卡槽position
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<Integer> getActiveSlotIds(Context context) {
        // Lists distinct non-negative sim_id values from every siminfo row, in the order the
        // provider returns them. Example: sim_id values 0, -1, 0, 1 give [0, 1].
        List<Integer> result = new ArrayList<Integer>();
        if (getActiveSimCount(context) != 0) {
            // 获取到列表里的内容信息

            Uri uri = Uri.parse("content://telephony/siminfo");
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, new String[]{
                        "sim_id"
                }, null, null, null);

                if (cursor != null) {
                    int id = 0;
                    while (cursor.moveToNext()) {
                        id = cursor.getInt(cursor.getColumnIndex("sim_id"));
                        // id is boxed for List.indexOf, so values are compared as Integers. The
                        // duplicate test and the negative filter both apply before adding.
                        if (result.indexOf(id) == -1 && id >= 0) {
                            result.add(id);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * 获取当前激活的SIM卡信息列表
     *
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static List<SubscriptionInfo> getActiveSimInfoBySubscriptionManager(Context context) {
        // Needs API 22 and may return null when no subscription is active; each caller in this
        // class checks for null.
        return getSubscriptionManager(context).getActiveSubscriptionInfoList();
    }


    /**
     * 获取当前激活的SIM卡信息列表
     *
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<SimInfo> getActiveSimInfoBySubscriptionInfo(Context context) {
        // On API 22 and up, each SubscriptionInfo becomes a SimInfo with the subscription id first
        // and the slot second. mcc and mnc are turned into decimal strings, so an mnc of 1 becomes
        // "1". An empty or null list gives null, which makes getActiveSimInfo fall back to
        // siminfo. Below API 21 the result is also null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<SubscriptionInfo> infoList = getSubscriptionManager(context).getActiveSubscriptionInfoList();
            if (infoList != null && infoList.size() > 0) {
                List<SimInfo> result = new ArrayList<SimInfo>(infoList.size());

                for (SubscriptionInfo info : infoList) {
                    result.add(new SimInfo(info.getSubscriptionId(), info.getSimSlotIndex(), info.getIccId(), info.getDisplayName().toString(),
                            info.getCarrierName().toString(), info.getNumber(), String.valueOf(info.getMcc()), String.valueOf(info.getMnc()), info.getDataRoaming()));
                }
                return result;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getSimInfo(context, true);
        }
        return null;
    }

    /**
     * 通过CardId获取激活的SubscriptionInfo
     *
     * @param context
     * @param slotId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static SubscriptionInfo getActiveSubscriptionInfoBySlotId(Context context, int slotId) {
        // Null when READ_PHONE_STATE is missing or the slot has no active subscription.
        SubscriptionInfo info = null;
        if (isGrantedPhonePermission(context)) {
            SubscriptionManager subscriptionManager = getSubscriptionManager(context);
            info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotId);
        }
        return info;
    }

    /**
     * 通过CardId获取激活的SimInfo
     *
     * @param context
     * @param slotId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static SimInfo getActiveSimInfoBySlotId(Context context, int slotId) {
        // getActiveSimInfo never returns null, so the loop can index it directly. The first entry
        // whose slot matches is returned, or null when none does.
        List<SimInfo> infoList = getActiveSimInfo(context);
        for (int i = 0; i < infoList.size(); i++) {
            SimInfo info = infoList.get(i);
            if (info != null && info.getSlotId() == slotId) {
                return info;
            }
        }
        return null;
    }

    /**
     * 根据传入的subid 获取IMSI的值
     *
     * @param context
     * @param subId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getSubscriberId(Context context, int subId) {
        // Calls getSubscriberId by reflection. Above API 21 it uses the int overload; on API 21 it
        // uses the long overload with subId widened. Below API 21 neither runs and the result is
        // null. Any reflective failure prints its stack trace and also leaves null.
        TelephonyManager telephonyManager = getTelephonyManager(context);
        Class<?> tmClass = telephonyManager.getClass();
        String subscriberId = null;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Method method = tmClass.getMethod("getSubscriberId", int.class);
                subscriberId = (String) method.invoke(telephonyManager, subId);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                Method method = tmClass.getMethod("getSubscriberId", long.class);
                subscriberId = (String) method.invoke(telephonyManager, (long) subId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "subId-- " + subId + ", IMSI--" + subscriberId);
        return subscriberId;
    }


    @TargetApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static void call(Context context, int slot, String phoneNumber) {
        // Places the call with ACTION_CALL and no extra flags.
        SimUtils.call(context, slot, phoneNumber, Intent.ACTION_CALL);
    }

    /**
     * call，使用给定的action在指定卡槽拨号
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static void call(Context context, int slotId, String phoneNumber, String action) {
        // Same as the full overload with no flags.
        call(context, slotId, phoneNumber, action, null);
    }

    /**
     * 使用给定的action和slot去提起拨号
     * 指定的flags也可添加到Intent中
     *
     * @param context
     * @param slotId
     * @param phoneNumber
     * @param action
     * @param flags
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static void call(Context context, int slotId, String phoneNumber, String action, List<Integer> flags) {
        // Does nothing without READ_PHONE_STATE, so no intent is started. Whatever the action
        // itself needs, such as CALL_PHONE for ACTION_CALL, is up to the caller.
        if (isGrantedPhonePermission(context)) {
            Intent intent = createCommonCallIntent(phoneNumber, action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and up, the slot is resolved to a PhoneAccountHandle. When none
                // matches, the handle extra is left out and the slot extras below are the only
                // hint.
                PhoneAccountHandle phoneAccountHandle = getPhoneAccountHandle(context, slotId);
                System.out.println("appointed handle:" + phoneAccountHandle);
                if (phoneAccountHandle != null) {
                    intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and 22 the subscription id is only looked up and logged; it is not put
                // into the intent.
                int subId = SimUtils.getSubIdBySlotId(context, slotId);
                Log.i(TAG, "call subId: " + subId);
            }
            // The same slot index is written under all nine extra keys, so a dialer that reads any
            // one of them sees slotId.
            String[] simSlot = new String[]{
                    "subscription", "simSlot", "Subscription", "com.android.phone.extra.slot", "phone", "com.android.phone.DialingMode", "simId", "simnum",
                    "phone_type"
            };
            for (int j = 0; j < simSlot.length; j++) {
                intent.putExtra(simSlot[j], slotId);
            }
            // Each flag is OR-ed into the intent in list order. When context is not an Activity,
            // the flags must include FLAG_ACTIVITY_NEW_TASK for startActivity to be allowed.
            if (flags != null) {
                for (int i = 0; i < flags.size(); i++) {
                    int flag = flags.get(i).intValue();
                    intent.addFlags(flag);
                }
            }
            context.startActivity(intent);
        }
    }

    /**
     * 为给定的拨号Intent加上指定卡槽的信息
     */
    public static Intent generateDialIntent(Context context, int slotId, Intent intent, List<Integer> flags) {
        // Modifies and returns the intent it was given, using the same handle and extras logic as
        // call, but it does not start it. With slotId -1 or no permission, the intent comes back
        // unchanged.
        if (slotId != -1 && isGrantedPhonePermission(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PhoneAccountHandle phoneAccountHandle = getPhoneAccountHandle(context, slotId);
                System.out.println("appointed handle:" + phoneAccountHandle);
                if (phoneAccountHandle != null) {
                    intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int subId = SimUtils.getSubIdBySlotId(context, slotId);
                Log.i(TAG, "call subId: " + subId);
            }
            String[] simSlot = new String[]{
                    "subscription", "simSlot", "Subscription", "com.android.phone.extra.slot", "phone", "com.android.phone.DialingMode", "simId", "simnum",
                    "phone_type"
            };
            for (int j = 0; j < simSlot.length; j++) {
                intent.putExtra(simSlot[j], slotId);
            }
            if (flags != null) {
                for (int i = 0; i < flags.size(); i++) {
                    int flag = flags.get(i).intValue();
                    intent.addFlags(flag);
                }
            }
        }
        return intent;
    }

    public static void callByDefault(Context context, String phoneNumber) {
        // Dials with ACTION_CALL and no slot extras, so the system's default account places the
        // call.
        callByDefault(context, phoneNumber, Intent.ACTION_CALL);
    }

    /***
     * call，默认的电话方式
     */
    public static void callByDefault(Context context, String phoneNumber, String action) {
        // Without READ_PHONE_STATE, nothing is started.
        if (isGrantedPhonePermission(context)) {
            Log.i(TAG, "c+all: " + phoneNumber);
            Intent intent = createCommonCallIntent(phoneNumber, action);
            context.startActivity(intent);
        }
    }

    public static Intent createCommonCallIntent(String phoneNumber, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The number is appended to "tel:" as it is, so a null number gives the URI text
        // "tel:null".
        intent.setData(Uri.parse("tel:" + phoneNumber));
        return intent;
    }

    /**
     * 获取可呼叫的PhoneAccountHandle列表
     *
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static List<PhoneAccountHandle> getPhoneAccountHandleList(Context context) {

        // Null when the permission is missing or TelecomManager is unavailable. Otherwise it is
        // the call-capable account list, whose handle ids the matching methods below compare with
        // ICC ids and subscription ids.
        List<PhoneAccountHandle> result = null;
        // READ_PHONE_STATE permission isn't granted, do nothing
        if (isGrantedPhonePermission(context)) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(
                    Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                result = telecomManager.getCallCapablePhoneAccounts();
                if (result != null) {
                    for (PhoneAccountHandle handle : result) {
                        Log.i(TAG, "Sim getPhoneAccountHandleList: " + handle.getId());
                    }
                }
            }
        }
        return result;
    }


    /**
     * 获取当前默认的PhoneAccountHandle，
     * 可对应的PhoneAccountHandle id有几种：iccid、iccid + subId、subId。
     *
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static PhoneAccountHandle getCurrentDefaultPhoneAccountHandle(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // Uses the default SIM's ICC id as the key for the handle search.
        String iccId = telephonyManager.getSimSerialNumber();
        return getCurrentDefaultPhoneAccountHandle(context, iccId);
    }

    /**
     * 获取当前的PhoneAccountHandle
     *
     * @param context
     * @param iccId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static PhoneAccountHandle getCurrentDefaultPhoneAccountHandle(Context context, String iccId) {
        // Null when the permission is missing or the ICC id is empty. The first pass accepts a
        // handle whose id equals or contains the ICC id. The loop does not break, so the last
        // match wins.
        PhoneAccountHandle phoneAccountHandle = null;
        // READ_PHONE_STATE permission isn't granted, do nothing
        if (!isGrantedPhonePermission(context) || TextUtils.isEmpty(iccId)) {
            return null;
        }
        List<PhoneAccountHandle> handleList = getPhoneAccountHandleList(context);
        if (handleList != null) {
            for (PhoneAccountHandle handle : handleList) {
                Log.i(TAG, "Sim handle id: " + handle.getId());
                if (TextUtils.equals(handle.getId(), iccId) || handle.getId().contains(iccId)) {
                    phoneAccountHandle = handle;
                }
            }
            // The second pass runs only when the ICC id matched no handle. It finds the active
            // SimInfo with that ICC id and accepts a handle whose id is that SimInfo's
            // subscription id as decimal text. Example: subId 2 matches handle id "2".
            if (phoneAccountHandle == null) {
                List<SimInfo> list = getActiveSimInfo(context);
                SimInfo sim = null;
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(list.get(i).getIccId(), iccId)) {
                        sim = list.get(i);
                        break;
                    }
                }
                for (PhoneAccountHandle handle : handleList) {
                    if (sim != null && TextUtils.equals(handle.getId(), sim.getSubId() + "")) {
                        phoneAccountHandle = handle;
                    }
                }
            }
        }
        return phoneAccountHandle;
    }

    /**
     * 获取指定的PhoneAcountHandle
     *
     * @param context
     * @param slotId
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static PhoneAccountHandle getPhoneAccountHandle(Context context, int slotId) {
        // Null without the permission or when no active SimInfo sits in the slot. A handle matches
        // when its id equals subId followed by the ICC id, the ICC id alone, or subId as text.
        // Example: subId 1 accepts "1" plus the ICC id, the ICC id, or "1". The last matching
        // handle wins.
        PhoneAccountHandle phoneAccountHandle = null;
        // READ_PHONE_STATE permission isn't granted, do nothing
        if (!isGrantedPhonePermission(context)) {
            return null;
        }
        List<PhoneAccountHandle> handleList = getPhoneAccountHandleList(context);
        SimInfo info = getActiveSimInfoBySlotId(context, slotId);
        if (info != null) {
            if (handleList != null) {
                for (PhoneAccountHandle handle : handleList) {
                    if (TextUtils.equals(handle.getId(), info.getSubId() + info.getIccId()) || TextUtils.equals(handle.getId(), info.getIccId()) || TextUtils
                            .equals(handle.getId(), info.getSubId() + "")) {
                        phoneAccountHandle = handle;
                    }
                }
            }
        }
        return phoneAccountHandle;
    }

    public static boolean isGranted(Context context, String permission) {
        // Works for any permission name despite the variable's name. True only when
        // checkSelfPermission reports PERMISSION_GRANTED; below API 23 that follows the manifest
        // declaration.
        int audioPermission = ActivityCompat.checkSelfPermission(context, permission);
        return audioPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否允许电话权限
     *
     * @return
     */
    public static boolean isGrantedPhonePermission(Context context) {
        // READ_PHONE_STATE gates most queries and calls in this class; without it they return 0,
        // -1, false, null or do nothing.
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 获取默认的SmsManager
     *
     * @param
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static SmsManager getDefaultSmsManager() {
        // On API 22 and up, it returns the manager bound to the system's default SMS subscription;
        // below that, SmsManager.getDefault.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()) : SmsManager.getDefault();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static SmsManager getSmsManager(Context context, int simSlot){
        // On API 22 and up, it uses the subscription active in simSlot. An empty slot, or an older
        // API, gives the default SmsManager, so a message is still sent, just not from that slot.
        SmsManager  smsManager  = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            SubscriptionManager subscriptionManager = getSubscriptionManager(context);
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(simSlot);
            if (subscriptionInfo != null) {
                smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionInfo.getSubscriptionId());
            } else {
                smsManager = SmsManager.getDefault();
            }
        } else {
            smsManager = SmsManager.getDefault();
        }
        return smsManager;
    }

    public static void sendTextMessage(SmsManager smsManager, String sendNumber, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        // Passes straight through to SmsManager.sendTextMessage; any sent or delivery
        // PendingIntent fires as that API reports.
        smsManager.sendTextMessage(sendNumber, scAddress, text, sentIntent, deliveryIntent);
    }

    public static void sendMultipartTextMessage(SmsManager smsManager, String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent>
            sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        // Passes straight through; sentIntents and deliveryIntents, when given, pair with parts by
        // index.
        smsManager.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
    }

    /**
     * 保存当前的默认主拨卡槽
     *
     * @param slotId
     */
    public static void saveDefaultCallSlotId(Context context, int slotId) {
        // Stored under "dual_sim_slot_Id", the same key getDefaultCallSlotId reads, so both must
        // keep the same spelling.
        FavoriteContact.Global.putInt(context.getContentResolver(), "dual_sim_slot_Id", slotId);
    }

    /**
     * 获取当前默认主拨的卡槽,如果没有返回-1
     *
     * @return
     */
    public static int getDefaultCallSlotId(Context context) {
        // Stays -1 when the read throws NumberFormatException; any stored value, including one
        // that is not a valid slot, is returned as is.
        int slotId = -1;
        try {
            slotId = FavoriteContact.Global.getInt(context.getContentResolver(), "dual_sim_slot_Id");
        } catch (NumberFormatException e) {
        }
        return slotId;
    }


    /**
     * 测试
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void querySimPeople(Context context, int subId) {
        // 获取sim卡的解析
        try {
            // Queries the SIM phonebook of the given subscription and only logs each row's name
            // and number. Any exception is logged under the "ces" tag.
            Uri uri = Uri.parse("content://icc/adn/subId/" + subId);
            Cursor phoneCursor = context.getContentResolver().query(uri, null, null, null, null);
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    // 得到手机号码
                    String name = phoneCursor.getString(phoneCursor.getColumnIndex("name"));
                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex("number"));
                    Log.i(TAG, "querySimPeople: " + name + ", " + phone);
                }

                phoneCursor.close();
            }
        } catch (Exception e) {
            Log.e("ces", e.toString());
        }
    }

    /**
     * 该卡仓能否正确使用
     *
     * @param slotIdx
     * @return
     */
    public static boolean getSimStateBySlotIdx(Context context, int slotIdx) {
        // Reads getSimState(slot) by reflection. READY, NETWORK_LOCKED, PUK_REQUIRED, PIN_REQUIRED
        // and any unlisted state give true. Only UNKNOWN, ABSENT or a failed reflective call
        // (null) give false.
        boolean sstate = false;

        Object simState = null;
        simState = getSimByMethod(context, "getSimState", slotIdx);
        if (simState != null) {
            // The reflected value is a boxed int, so converting its text back with parseInt gives
            // the state code.
            int getSimStateInt = Integer.parseInt(simState.toString());
            switch (getSimStateInt) {
                case TelephonyManager.SIM_STATE_READY:
                    sstate = true;
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    sstate = true;
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    sstate = false;
                    break;
                case TelephonyManager.SIM_STATE_ABSENT:
                    sstate = false;
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    sstate = true;
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    sstate = true;
                    break;
                default:
                    sstate = true;
            }
        }
        return sstate;
    }

    /**
     * 获取某个卡槽的信号类型
     *
     * @param slotIdx
     * @return 类型名
     */
    public static String getSimOperatorName(Context context, int slotIdx) {
        // Returns a network generation label, not an operator name: null when getSimStateBySlotIdx
        // says the slot is unusable, otherwise "2G", "3G", "4G" or an empty string for unknown or
        // unlisted type codes.
        String netType = null;
        if (getSimStateBySlotIdx(context, slotIdx)) {
            int subId = getSubIdBySlotId(context, slotIdx);
            // When the SystemStatus device check is true, the slot index itself is passed to the
            // reflected methods in place of the siminfo subscription id.
            if(SystemStatus.isHuaWeiMobile()){
                subId = slotIdx;
            }
            int m;
            Object neObj = getSimByMethod(context, "getNetworkType", subId);
            Object voObj = getSimByMethod(context, "getVoiceNetworkType", subId);
            // A failed reflective call counts as NETWORK_TYPE_UNKNOWN. The (int) cast unboxes the
            // Integer the reflected method returns.
            int ne = neObj != null ? (int) neObj : TelephonyManager.NETWORK_TYPE_UNKNOWN;
            int vo = voObj != null ? (int) voObj : TelephonyManager.NETWORK_TYPE_UNKNOWN;
            // Takes the larger type code of data and voice, comparing the numbers rather than the
            // generations. Example: data LTE (13) and voice UMTS (3) give 13, which maps to "4G".
            if (ne < vo) {
                m = vo;
            } else {
                m = ne;
            }
            switch (m) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    netType = "";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netType = "3G";
                    break;
                default:
                    netType = "";
            }
        } else {
            netType = null;
        }
        return netType;
    }

    /**
     * 是否有插卡
     *
     * @param slotIdx
     * @return
     */
    public static boolean hasIccCard(Context context, int slotIdx) {
        // Calls hasIccCard(int) by reflection with the slot index. A missing method or failed call
        // gives null and so false.
        Object hasIccCard = getSimByMethod(context,"hasIccCard", slotIdx);
        if (hasIccCard != null) {
            boolean hasCard = (boolean) hasIccCard;
            return hasCard;
        } else {
            return false;
        }
    }

    /**
     * 返回运营商名字
     *
     * @param slotIdx
     * @return
     */
    public static String getNetworkOperatorName(Context context, int slotIdx) {
        String operatorName = "";
        // getSubIdBySlotId gives -1 when no siminfo row has that slot. That -1 is then passed to
        // the reflected method unless the device check at the next line replaces it with the slot
        // index.
        int subId = getSubIdBySlotId(context, slotIdx);
        if(SystemStatus.isHuaWeiMobile()){
            subId = slotIdx;
        }
        Object networkOperatorName = getSimByMethod(context, "getNetworkOperatorName", subId);
        if (networkOperatorName != null) {
            // Stays empty when the reflected call returns null or fails.
            operatorName = (String) networkOperatorName;
        }
        return operatorName;
    }

    public static String getOperatorName(Context context, int subId) {
        String keyConstant;
        keyConstant = "getSimOperatorName";
        // Calls getSimOperatorName(int) by reflection with the subscription id and returns null
        // when that fails.
        return (String) getSimByMethod(context, keyConstant, subId);
    }

    /**
     * 获取sim的状态
     *
     * @param slotIdx
     * @return
     */
    public static int getSimState(Context context, int slotIdx) {
        // -1 marks a failed reflective call; it differs from every SIM_STATE constant, which are
        // all 0 or more.
        int simState = -1;
        Object getSimState = getSimByMethod(context, "getSimState", slotIdx);
        if (getSimState != null) {
            simState = Integer.parseInt(getSimState.toString());
        }
        return simState;
    }

    /**
     * 获取第三方的默认mobile data subId
     *
     * @param context
     * @return
     */
    public static int getDefaultMobileDataSubId(Context context) {
        // Returns -1 below API 22 or without READ_PHONE_STATE. On API 24 and up it uses the public
        // static getDefaultDataSubscriptionId. On API 22 and 23 it tries two reflective method
        // names in turn, moving to the second only when the first leaves -1.
        int id = -1;
        if (!SimUtils.checkConditions(context)) {
            return id;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                id = SubscriptionManager.getDefaultDataSubscriptionId();
                Log.i(TAG, "getDefaultDataSubId: id = " + id);
            } else {
                id = getDefaultDataSubscriptionId(context);
                if (id == -1) {
                    id = getDefaultDataSubId(context);
                }
                Log.d(TAG, "getDefaultMobileDataSubId: id =" + " " + id);
            }
        }
        return id;
    }

    /**
     * Looks up getDefaultDataSubId among the methods declared on the SubscriptionManager runtime
     * class. Each caught reflective exception is printed and leaves -1.
     */
    private static int getDefaultDataSubId(Context context) {
        int id = -1;
        if (!SimUtils.checkConditions(context)) {
            return id;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (subscriptionManager != null) {
                Method method;
                try {
                    method = subscriptionManager.getClass().getDeclaredMethod("getDefaultDataSubId");
                    if (method != null) {
                        id = (int) method.invoke(subscriptionManager);
                        Log.d(TAG, "getDefaultDataSubId: id == " + id);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return id;
    }

    /**
     * Same as getDefaultDataSubId but with the name getDefaultDataSubscriptionId;
     * getDefaultMobileDataSubId tries this one first.
     */
    private static int getDefaultDataSubscriptionId(Context context) {
        if (!SimUtils.checkConditions(context)) {
            return -1;
        }
        int id = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (subscriptionManager != null) {
                Method method;
                try {
                    method = subscriptionManager.getClass().getDeclaredMethod("getDefaultDataSubscriptionId");
                    if (method != null) {
                        id = (int) method.invoke(subscriptionManager);
                        Log.d(TAG, "getDefaultDataSubscriptionId: id == " + id);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return id;
    }


    /**
     * 通过反射调用TelephonyManager中带一个int参数的方法
     *
     * @param method
     * @param sub_id
     * @return
     */
    public static Object getSimByMethod(Context context, String method, int sub_id) {
        // Finds a public method with this name and one int parameter on TelephonyManager's runtime
        // class, inherited ones included, and calls it with sub_id boxed. Callers pass either a
        // slot index or a subscription id, depending on the method. Any exception, including a
        // missing method, is printed and gives null.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Class.forName on the runtime class name gives that same class, so the lookup sees
            // the device's TelephonyManager subclass, if any.
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Class[] parameter = new Class[1];
            parameter[0] = Integer.TYPE;
            Method gm = telephonyClass.getMethod(method, parameter);
            Object[] ob_p = new Object[1];
            ob_p[0] = sub_id;
            Object ob_phone = gm.invoke(telephony, ob_p);
            if (ob_phone != null) {
                return ob_phone;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /****
     * 是否存在SimCard
     * ****/
    public static boolean isSimCardExist(Context context, int cardIndex) {
        // Stricter than getSimStateBySlotIdx: only SIM_STATE_READY gives true. PIN, PUK,
        // network-locked states and any reflective failure give false.
        boolean result = false;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method getSimState = TelephonyManager.class.getMethod("getSimState", int.class);
            int state = (int) getSimState.invoke(telephony, cardIndex);
            if (TelephonyManager.SIM_STATE_READY == state) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}

/*
 * Polls an isGranted check every 100 ms on one shared Timer and opens the launcher's empty
 * activity once the result differs from the switch state captured at construction. startListener
 * cancels any earlier timer before scheduling the new task; stopListener cancels and clears it.
 * MyTimerTask stops itself on that state change or after 1800 runs.
 */
package com.vallalor.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.vallalor.common.ConstantsVallalor;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class TimerTaskUtils {

    /**
     * One timer for the whole class, so only one polling task is live at a time.
     */
    private static Timer mTimer;

    public static void startListener(MyTimerTask myTimerTask){
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // Starts after 100 ms and repeats every 100 ms.
        mTimer.schedule(myTimerTask, 100, 100);
    }

    public static void stopListener(){
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public static boolean startEmptyActivity(final Context context) {
        Intent intent = new Intent();
        intent.setClassName(ConstantsVallalor.LAUNCHER_PACKAGE_NAME, ConstantsVallalor.ACTIVITY_VALLALOR_EMPTY_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // The activity is only started when some activity resolves the intent. The return value
        // tells the caller whether it was launched.
        boolean isIntentSafe = (list != null) && (list.size() > 0);
        if (isIntentSafe) {
            context.startActivity(intent);
        }
        return isIntentSafe;
    }

    public static class MyTimerTask extends TimerTask {

        private int count = 1;// 该Runnable执行次数计数器
        private boolean curState = false;//当前开关的状态
        private Context context;
        public MyTimerTask(Context context, boolean curState) {
            this.context = context;
            this.curState = curState;
        }

        /**
         * whether access is granted; subclasses override this.
         *
         * @return
         */
        public boolean isGranted(){
            // The base result is always false. A base task created with curState true therefore
            // stops and launches on its first run.
            return false;
        }
        @Override
        public void run() {
            handleOnRun();
        }

        private void handleOnRun() {
            // 1800 runs at 100 ms each is about 180 seconds before polling gives up.
            if (count > 1800) {
                cancel();
                return;
            }
            // The task waits for isGranted to report the opposite of curState: false waits for a
            // grant, true waits for a revoke.
            if (!curState) {
                if (isGranted()) {
                    // cancel stops only this task; the shared Timer stays until stopListener or
                    // the next startListener.
                    cancel();
                    startEmptyActivity(context);
                    return;
                }
            } else if(curState){
                if (!isGranted()) {
                    cancel();
                    startEmptyActivity(context);
                    return;
                }
            }
            ++count;
        }
    }

}

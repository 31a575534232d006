/*
 * A ViewPager whose paging can be switched off, with re-enabling held back until the next
 * touch-down so a gesture already under way isn't taken over midway. While enabled it records the
 * x of each down, and a move farther than the paging touch slop is intercepted at once without
 * consulting ViewPager; while disabled it neither intercepts nor handles touches. It also stores
 * one page index to compare with the current item.
 */
package com.vallalor.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.vallalor.common.util.Log;

public class EmpViewPager extends ViewPager {
    private static String TAG = EmpViewPager.class.getSimpleName();
    private float lastPositionx=0;
    private boolean enabled = true;
    private boolean waitingToEnable = false;
    private int mMiddleItem;
    /**
     * Only the XML-inflation constructor exists, so the view is created from layouts.
     */
    public EmpViewPager(Context context, AttributeSet styleSet) {
        super(context, styleSet);
    }

    public void setMiddleItem(int number){
        mMiddleItem = number;
    }

    public boolean isMiddleItem(){
        return getCurrentItem() == mMiddleItem;
    }

    public void setPagingEnabled(boolean enabled) {
        if (enabled) {
            // enabling is deferred until the next ACTION_DOWN in onInterceptTouchEvent
            waitingToEnable = true;
        } else {
            // Disabling takes effect at once and cancels any enable still waiting for a down.
            this.enabled = enabled;
            waitingToEnable = false;
        }
    }

    /**
     * MotionEvent.actionToString needs API 19; the annotation tells lint the call is accepted.
     */
    @TargetApi(19)
    private static String actionToString(final int action) {
        return MotionEvent.actionToString(action);
    }

    public static long eventDurationSinceDown(final MotionEvent event) {
        return event.getEventTime() - event.getDownTime();
    }

    public boolean eventOutsideXToleranceTreshold(final MotionEvent event) {
        // A recorded x of 0 counts as no down seen, so a down at exactly x=0 never passes.
        // Example: a down at x=100 and a move to x=130 pass whenever the slop is under 30 px.
        return lastPositionx != 0 &&
                Math.abs(lastPositionx - event.getX()) >
                        ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        boolean result = true;
        // Applying the pending enable only on a down means the new gesture, not one in progress,
        // is the first one paged.
        if (waitingToEnable && event.getAction() == MotionEvent.ACTION_DOWN) {
            enabled = true;
            waitingToEnable = false;
        }

        String TAG = EmpViewPager.TAG + "onInterceptTouchEvent";

        if (enabled) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastPositionx = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Returning true here steals the gesture from child views without running
                    // ViewPager's own intercept for this event.
                    if(eventOutsideXToleranceTreshold(event))
                        return result;
            }
            result = super.onInterceptTouchEvent(event);
        }
        else {
            Log.d(TAG, "DISABLED");

            // Returning false leaves every event to the children.
            result = false;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean result = false;
        String TAG = EmpViewPager.TAG + "onTouchEvent";
        if (enabled) {
            // An exception from ViewPager's touch handling is logged and the event is reported as
            // not consumed.
            try {
                result =  super.onTouchEvent(event);
            } catch (Exception e) {
                Log.e(TAG, "onTouchEvent crash", e);
            }
        }
        else {
            Log.d(TAG, "DISABLED");
        }
        return result;
    }
}

/*
 * Shows a row of indicator buttons, one child per page, and marks the active one selected.
 * setIndicatorsCount adds or removes children at the end to match the new count.
 * setActiveIndicatorPosition clears the selection at the old index and sets it at the new one,
 * skipping any index that has no child.
 */
package com.vallalor.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vallalor.common.R;
import com.vallalor.common.util.Log;

public class PageIndicatorsView extends LinearLayout{

    private static final String TAG = PageIndicatorsView.class.getSimpleName();

    /**
     * The layout's root must be a Button, because setActiveIndicatorPosition casts each child to
     * Button.
     */
    private final int pageIndicatorLayout = R.layout.page_indicator;

    private int activeIndicatorPosition;

    private int indicatorsCount;


    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        activeIndicatorPosition = 0;
        // Starting from 0 makes the first real count inflate every indicator.
        setIndicatorsCount(0);
    }

    public int getActiveIndicatorPosition () {
        return activeIndicatorPosition;
    }

    /**
     * An index with no child returns null and is skipped; for example after shrinking from 5 to 3,
     * an old position of 4 is simply ignored.
     */
    public void setActiveIndicatorPosition (int newPosition) {
        int oldPosition = activeIndicatorPosition;
        activeIndicatorPosition = newPosition;
        Button oldActive = (Button)getChildAt(oldPosition);
        if (oldActive != null)
            oldActive.setSelected(false);
        Button newActive = (Button) getChildAt(newPosition);
        if (newActive != null)
            newActive.setSelected(true);
    }

    public int getIndicatorsCount(){
        return indicatorsCount;
    }

    public void setIndicatorsCount(int newIndicatorsCount) {
        int oldCount = indicatorsCount;
        indicatorsCount = newIndicatorsCount;
        int countDifference = newIndicatorsCount - oldCount;
        Log.d(TAG, "countDifference:" +countDifference);
        // Grows by inflating at the end and shrinks by removing from the end. For example, going
        // from 5 to 3 removes children 3 and 4.
        if ( countDifference > 0) {
            for (int i = 0; i < countDifference; i++) {
                ((Activity) getContext()).getLayoutInflater().inflate(pageIndicatorLayout, this);
            }
        } else if (countDifference < 0) {
            for (int i = 0; i < Math.abs(countDifference); i++){
                removeViewAt(getChildCount() - 1);
            }
        }
    }
}

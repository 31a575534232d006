/*
 * EditText variant that suppresses the cut/copy/paste selection bar, lets
 * MultiLineEditTextWithReturnKey.activateEnterKey adjust the editor info, and can optionally
 * swallow finger lifts. It implements ViewVallalor with an empty setCoverMode, and
 * setOnPressedListener keeps its signature but stores nothing.
 */
package com.vallalor.common;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.vallalor.common.util.MultiLineEditTextWithReturnKey;

public class EditVallalor  extends EditText implements ViewVallalor{
    public interface OnPressedListener{
        public void onPressed(View view,boolean pressed);
    }
    PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},5);
    public EditVallalor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both constructors call this, so the suppression holds whichever one is used for
        // inflation.
        disableCutPasteHeader();
    }

    public EditVallalor(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableCutPasteHeader();
    }
    @Deprecated
    public void setOnPressedListener(OnPressedListener onPressedListener) {
    }

    @Override
    public void setCoverMode(boolean mode) {
        
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
       
        // Runs after super, so it adjusts the EditorInfo the superclass has already filled in; the
        // connection is returned as the superclass made it.
        MultiLineEditTextWithReturnKey.activateEnterKey(outAttrs);
        return ic;
    }
    public void disableCutPasteHeader()
    {
        this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false cancels the selection action mode, so no cut/copy/paste bar
                // appears.
                return false;
            }
            
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                
            }
            
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
    }

    boolean mDisableCursorHandle = false;

    public void enableCursorHandle(boolean b) {
        // Stored inverted: enableCursorHandle(false) sets the flag that onTouchEvent checks.
        mDisableCursorHandle = !b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the handle is disabled, a lift cancels any pending long press and returns false
        // without calling super, so EditText never sees that ACTION_UP; all other events go to
        // super as normal.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mDisableCursorHandle) {
            cancelLongPress();
            return false;
        }
        return super.onTouchEvent(event);
    }
}

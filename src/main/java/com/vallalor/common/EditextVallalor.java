/*
 * EditText that blocks the text-selection action bar through NoTextSelectionMode and moves the
 * cursor to the touched character on each press. On every finger lift it cancels any pending long
 * press, then still passes the event on to EditText.
 */
package com.vallalor.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

import com.vallalor.common.util.Log;

@SuppressLint("NewApi")
public class EditextVallalor extends EditText {
	private String TAG = "EditextVallalor";
	public EditextVallalor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomSelectionActionModeCallback(new NoTextSelectionMode());
	}
	private static final int CUT = 0;
    private static final int COPY = 1;
    private static final int PASTE = 2;
    private String[] mMenuItemsStrings;
    private String[] sOperators;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Clears any pending long-press callback; unlike EditVallalor, the lift still goes on
            // to super afterwards.
            cancelLongPress();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            // Places the caret at the character offset under the touch point before EditText
            // handles the down event.
            Selection.setSelection(getText(), getOffsetForPosition(event.getX(), event.getY()));
        }
        return super.onTouchEvent(event);
    }
	
	/**
	 * Each callback only logs and returns false; returning false from onCreateActionMode aborts
	 * the action mode, so no selection bar is shown.
	 */
	class NoTextSelectionMode implements ActionMode.Callback {

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			Log.d(TAG, "ActionMode.Callback onCreateActionMode");
			return false;
		}

		public void onDestroyActionMode(ActionMode mode) {
			Log.d(TAG, "ActionMode.Callback onDestroyActionMode");
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			Log.d(TAG, "ActionMode.Callback onPrepareActionMode");
			return false;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Log.d(TAG, "ActionMode.Callback onActionItemClicked");
			return false;
		}
	}  

}

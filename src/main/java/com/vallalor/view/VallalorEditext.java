/*
 * An EditText that suppresses the copy/cut/paste action mode and controls touch handling. On each
 * touch-down it moves the cursor to the touched character, and on touch-up it cancels any pending
 * long press before the default handling runs.
 */
package com.vallalor.view;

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
public class VallalorEditext extends EditText {

    private static final int COPY = 1;
    private static final int CUT = 0;
    private static final int PASTE = 2;
    private  String TAG = "VallalorEditext";
    private String[] mMenuItemsStrings;
    private String[] sOperators;
    
    
    public VallalorEditext(Context context, AttributeSet attrs) {
        super(context, attrs);        
        
        // Suppress the text selection action mode (copy/cut/paste bar)
        setCustomSelectionActionModeCallback(new NoTextSelectionMode()); 
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cancelling the pending long press on release keeps a long press from triggering its
        // default behavior, such as starting selection.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            cancelLongPress();
        } if (event.getActionMasked() == MotionEvent.ACTION_DOWN){
            // Placing a collapsed selection at the touched offset drops any existing selection, so
            // every tap only positions the cursor.
            Selection.setSelection(getText(), getOffsetForPosition(event.getX(), event.getY()));
        }
        return super.onTouchEvent(event);
    }
    
    
    /**
     * Returning false from onCreateActionMode makes Android abort the action mode, so the
     * selection bar never appears. The other callbacks only log.
     */
    class NoTextSelectionMode implements ActionMode.Callback{

       public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Log.d(TAG, "ActionMode.Callback onActionItemClicked" );
            return false;
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
         
            Log.d(TAG, "ActionMode.Callback onCreateActionMode" );
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
            Log.d(TAG, "ActionMode.Callback onDestroyActionMode" );
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
           
            Log.d(TAG, "ActionMode.Callback onPrepareActionMode" );
            return false;
        }
        
    }
}

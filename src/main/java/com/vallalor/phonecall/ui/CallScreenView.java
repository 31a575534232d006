/*
 * Frame layout that passes a home-key dismissal of system dialogs to a single registered listener.
 * onCloseSystemDialogs calls the listener only when the reason is "homekey" and a listener is set;
 * any other reason is ignored.
 */
package com.vallalor.phonecall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class CallScreenView extends FrameLayout {
	
	public static final String TAG = CallScreenView.class.getSimpleName();
	
	/**
	 * Single listener slot: a later set replaces the earlier listener, and null turns the callback
	 * off.
	 */
	private OnHomeKeyCloseListener OnHomeKeyCloseListener = null;
	
    public CallScreenView(Context context) {
        super(context);
    }

    public CallScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public interface OnHomeKeyCloseListener {        
		public void onClose();
	}
    
    public void setOnHomeKeyCloseListener(OnHomeKeyCloseListener listener) {
		this.OnHomeKeyCloseListener = listener;
	}
    
    @Override  
    public void onCloseSystemDialogs(String reason) {  
        // Calling equals on the constant also handles a null reason.
        if ("homekey".equals(reason)) {  
            // home key pressed
        	if (OnHomeKeyCloseListener != null) {
          		Log.d(TAG, "onCloseSystemDialogs homekey");
          		OnHomeKeyCloseListener.onClose();
          	}
        }  
    }  
}

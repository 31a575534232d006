/*
 * Shows a popup straight through WindowManager rather than as a Dialog, in one of two layouts
 * chosen at construction: a cover-mode tip with two footer labels, or a message with an icon and
 * yes/no buttons. The constructor builds the window parameters and picks the window type by API
 * level; a show method fills in the text and adds the view; destoryWindow removes it. The two
 * layouts bind different fields, so only the methods for the chosen layout can be used, the others
 * reaching null views. After destoryWindow the instance cannot be shown again, since the window
 * manager and view are cleared.
 */
package com.vallalor.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallalor.common.util.Log;

public class EmpAlertDialog{
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
    public static final int KEYCODE_DEL = 67;
    public static final int KEYCODE_UP = 19;
    public static final int KEYCODE_DOWN = 20;
    private static String TAG = "EmpAlertDialog";
    private TextView cm_footer_left,cm_footer_right;
    private TextVallalor cm_popup_delete_icon, txt_info,mTitle;
    private ButtonVallalor btn_yes, btn_no;
    private TextView tipsTextView;
    private Context mContext;
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    private View mView;
     
    public EmpAlertDialog(Context context, boolean bCover) {
        mContext = context;
        // overlay shown over the lock screen, turning the screen on
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,
        		0,0,WindowManager.LayoutParams.TYPE_TOAST,0x806C8000,PixelFormat.TRANSLUCENT);
        // Bottom gravity applies to the normal view; createCoverView switches it to top.
        mParams.gravity = Gravity.BOTTOM;
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // API 26 and up use the application overlay type, 24 and 25 the system alert type, 19 to
        // 23 a toast window and older releases the keyguard dialog; this replaces the type passed
        // to the constructor above.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
        	mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT > 23) {
        	mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
        }
        if (bCover) {
            createCoverView();
        } else {
            createNormalView();
        }
    }
    
	private static final String ACTION_COVER = "com.vallalor.broadcast.ACTION_COVER";
    
    private void createCoverView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.covermode_popup_tips, null);
        cm_footer_right = (TextView) mView.findViewById(R.id.right_foot_emp357);
        cm_footer_left = (TextView) mView.findViewById(R.id.left_foot_emp357);
        tipsTextView = (TextView) mView.findViewById(R.id.cover_tip_txtView);
        tipsTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        float btn_h = mContext.getResources().getDimension(R.dimen.cover_mode_height);

        // Rounds the pixel dimension half up before truncating, then adds 20 pixels: 47.6 becomes
        // 48.6, cast to 48, height 68; 47.4 gives 67.
        if (btn_h - (int) btn_h >= 0.5) {
        	btn_h = btn_h + 1;
        }
        
        mParams.height = (int) btn_h + 20;
        mParams.gravity = Gravity.TOP;
    }

    /**
     * WindowManager rejects adding a view that is already attached, so each show must be matched
     * by one removal before the next.
     */
    private void showPopCoverBaseView(int resId) {
    	tipsTextView.setText(resId);
    	mWindowManager.addView(mView, mParams);
    }
    
    public View showPopCoverViewWithoutDismiss(int resId) {
    	showPopCoverBaseView(resId);
    	
    	return mView;
    }
    
    /**
     * Neither cover show method schedules a dismissal; the window stays until destoryWindow, for
     * example through the keys handled in setRightOnKeyListener.
     */
    public View showPopCoverView(int resId) {
    	showPopCoverBaseView(resId);
    	
    	return mView;
    }
    
    public void setDialogFooterText(int leftFooter,int rightFooter) {
    	// The footers exist only in the cover layout; the null checks make this a no-op on the
    	// normal layout.
    	if (cm_footer_left != null) {
    		cm_footer_left.setText(leftFooter);
    	}
    	
    	if (cm_footer_right != null) {
    		cm_footer_right.setText(rightFooter);
    	}
    }
    
    public View showDialogCoverView(int resId) {
    	tipsTextView.setText(resId);
    	mWindowManager.addView(mView, mParams);
    	
    	return mView;
    }
    
    public void setFooterRightVisibility(int visibility) {
    	cm_footer_right.setVisibility(visibility);
    }
    
    public void setFooterLeftVisibility(int visibility) {
    	cm_footer_left.setVisibility(visibility);
    }
    
    public void setRightOnKeyListener(final View.OnKeyListener onkeylister) {
        // The listener sits on the scrolling tip text, so it sees keys only while that view has
        // focus. The caller's listener runs first and its result is ignored; Back, Delete and
        // Enter then remove the window, and false is returned so the key still reaches other
        // handlers.
        mView.findViewById(R.id.cover_tip_txtView).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	if(onkeylister !=null)
            		onkeylister.onKey(v, keyCode, event);
            	
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                    	destoryWindow();
                        break;
                    case KeyEvent.KEYCODE_DEL:
                    	destoryWindow();
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    	destoryWindow();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /** The normal view part begin */
    private void createNormalView() {
        LayoutInflater inflater = 
        		(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout attributes on the XML root are ignored and mParams
        // alone sizes the window.
        mView = inflater.inflate(R.layout.cm_popup_delete, null);
        cm_popup_delete_icon = (TextVallalor) mView.findViewById(R.id.cm_popup_delete_icon);
        btn_yes = (ButtonVallalor) mView.findViewById(R.id.cm_popup_btn_yes);
        btn_no = (ButtonVallalor) mView.findViewById(R.id.cm_popup_btn_no);
        txt_info = (TextVallalor) mView.findViewById(R.id.cm_popup_delete_info);
    }

    /**
     * Hides both buttons and the icon for a text-only message; the yes/no click setters then do
     * nothing, since they skip GONE buttons.
     */
    public void showPopupBaseView(int resId) {
        btn_yes.setVisibility(View.GONE);
        btn_no.setVisibility(View.GONE);
        cm_popup_delete_icon.setVisibility(View.GONE);
        txt_info.setText(resId);
        mWindowManager.addView(mView, mParams);
    }
    
    public View showPopupViewWithoutDismiss(int resId) {
    	showPopupBaseView(resId);
    	return mView;
    }

    /**
     * Same as the WithoutDismiss variant plus removal after two seconds.
     */
    public View showPopupView(int resId) {
    	showPopupBaseView(resId);
    	setAutoDismiss();
    	return mView;
    }

    public View showDialogView(int resId, int colorId) {
        txt_info.setText(resId);
        // A colorId of 0 or less keeps the icon background from the layout; the buttons keep the
        // visibility the layout gives them.
        if (colorId > 0) {
            cm_popup_delete_icon.setBackgroundResource(colorId);
        }
        mWindowManager.addView(mView, mParams);
        return mView;
    }

    public void setLeftButtonClick(final View.OnClickListener onClick) {
        // Does nothing if the button is GONE, as after showPopupBaseView. A null listener is
        // allowed; the click then only removes the window.
        if (btn_yes.getVisibility() != View.GONE) {
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClick != null) {
                        onClick.onClick(v);
                    }
                    destoryWindow();
                }
            });
        }
    }

    public void setRightButtonClick(final View.OnClickListener onClick) {
        if (btn_no.getVisibility() != View.GONE) {
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClick != null) {
                        onClick.onClick(v);
                    }
                    destoryWindow();
                }
            });
        }
    }

    public void setAutoDismiss() {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, normally the main thread, where the removal runs 2000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                destoryWindow();
            }
        }, 2 * 1000);
    }

    /**
     * After removal the manager and view are cleared; a later call throws NullPointerException on
     * the null manager, which is caught and logged, and removing a view that is not attached
     * throws IllegalArgumentException, which is ignored, so repeated calls do not throw.
     */
    public void destoryWindow() {
        try{
        	mWindowManager.removeView(mView);
        	mWindowManager = null;
        	mView = null;
            Log.d(TAG, "Destorywindows");
        }catch(NullPointerException e){
        	Log.e("",e.toString());
        }catch(IllegalArgumentException e){
        	//nothing
        }
    }
}

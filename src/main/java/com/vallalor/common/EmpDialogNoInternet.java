/*
 * A bottom-anchored dialog that reports whether a network connection is available and keeps that
 * message current while it exists. Construction registers a receiver for connectivity broadcasts
 * on the dialog's context, and each broadcast re-runs updateInfo, which asks SystemStatus and
 * picks the found or not-found string. toggleVisibilityBasedOnInternetAvailability shows the
 * dialog only when no network is found and dismisses it otherwise. unregisterNetReceiver releases
 * both this receiver and the Wi-Fi widget's, and is also called from finalize.
 */
package com.vallalor.common;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vallalor.common.settings.WifiSwitchWidget;
import com.vallalor.common.util.SystemStatus;

/**
 * A common dialog pops up for "No Internet" notice
 */
public class EmpDialogNoInternet extends Dialog {
    private TextView mInfo;
    private View mContentView;
    private WifiSwitchWidget mWifiWidget;
    
    /**
     * Registered at construction and kept so unregisterNetReceiver can remove the same instance.
     */
    private NetworkStateReceiver mNetReceiver;

    public EmpDialogNoInternet(Context context) {
        super(context, R.style.MyDialogStyle);
        init(context);
    }

    /**
     * The receiver is an inner class, so one passed in updates the dialog that created it, which
     * may be a different instance from this one.
     */
    public EmpDialogNoInternet(Context context, NetworkStateReceiver receiver) {
        super(context, R.style.MyDialogStyle);
        init(context, receiver);
    }

    private void init(Context context) {
        NetworkStateReceiver netReceiver = new NetworkStateReceiver();
        init(context, netReceiver);        
    }
    
    private void init(Context context, NetworkStateReceiver netReceiver) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mContentView = inflater.inflate(R.layout.cm_no_internet_dialog, null);
        mInfo = (TextView) mContentView.findViewById(R.id.cm_popup_delete_info);
        
        setContentView(mContentView);
        // Assigned before addListeners, which registers this field; mInfo is bound before
        // updateInfo writes to it.
        mNetReceiver = netReceiver;
        
        initAttriubutes();
        addListeners();
        
        setCanceledOnTouchOutside(true);
        updateInfo();
        // Looked up after the receiver is registered; unregisterNetReceiver calls into it without
        // a null check.
        mWifiWidget = (WifiSwitchWidget) mContentView.findViewById(R.id.wifi_widget);
    }

    private void initAttriubutes() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }
    
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	updateInfo();
        }
    }
    
    /**
     * Runs once at construction and on each connectivity broadcast; it only changes the message,
     * never whether the dialog is shown.
     */
    public void updateInfo() {
    	if (isNetworkAvailable()) {
    		mInfo.setText(R.string.internet_found);
    	}
    	else{
    		mInfo.setText(R.string.internet_not_found);
    	}
    }
    
    private void addListeners() {        
        Button ok = (Button) mContentView.findViewById(R.id.cm_popup_btn_yes);
        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // Registering here keeps the receiver active from construction, whether or not the dialog
        // is showing, until unregisterNetReceiver.
        IntentFilter intent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(mNetReceiver, intent);
    }
    
    private boolean isNetworkAvailable() {
        return SystemStatus.isNetworkAvailable(getContext());
    }
    
    public void toggleVisibilityBasedOnInternetAvailability() {
    	if(!isNetworkAvailable()) {
    		show();
    	} else {
    		dismiss();
    	}
    }
    
    @Override
    protected void finalize() throws Throwable {
    	unregisterNetReceiver();
    	super.finalize();
    }
    
    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
     * registered; the null check only guards the field.
     */
    public void unregisterNetReceiver() {
    	mWifiWidget.unregisterReceiver();
    	if (mNetReceiver != null) {
    		getContext().unregisterReceiver(mNetReceiver);
    	}
    }
}

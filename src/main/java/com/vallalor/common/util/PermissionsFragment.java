package com.vallalor.common.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Headless fragment that carries permission requests for its activity and is looked up again by
 * tag.
 */
public class PermissionsFragment extends Fragment {
    public static final String TAG = PermissionsFragment.class.getSimpleName();


    //获取权限工具类实例
    private MPermission mPermission;

    /**
     * 获取 PermissionsFragment 对象
     */
    public static PermissionsFragment getPermissionsFragment(FragmentActivity activity, String tag) {
        // commit() runs later, so pending transactions are executed right away to let a second call
        // find the fragment.
        PermissionsFragment rc = (PermissionsFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // did we already create a fragment we can use?
        if (rc == null) {
            rc = new PermissionsFragment();
            activity.getSupportFragmentManager().beginTransaction().add(rc, tag).commit();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        return rc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //fragment 的属性方式，解决屏幕旋转重建的问题
        setRetainInstance(true);
        //init permission status
        mPermission = MPermission.newInstance(this);
    }


    /**
     * 判断 权限，有 则 执行事件，木有 则 申请
     */
    public boolean executeIfPermissionGrantedOtherwiseAsk(String permission,
                                                          Runnable runnable) {
        return executeIfPermissionGrantedOtherwiseAsk(runnable, permission);
    }

    /**
     * 判断 权限，有 则 执行事件，木有 则 申请
     */
    public boolean executeIfPermissionGrantedOtherwiseAsk(Runnable runnable,
                                                                     String... permissions) {
        // Overloads without a callback pass null.
        return executeIfPermissionGrantedOtherwiseAsk(runnable, null, permissions);
    }

    /**
     * 判断 权限，有 则 执行事件，木有 则 申请
     */
    public boolean executeIfPermissionGrantedOtherwiseAsk(String permission,
                                                          Runnable runnable,
                                                          MPermission.PermissionRequestErrorCallback callback) {
        return executeIfPermissionGrantedOtherwiseAsk(runnable, callback, permission);
    }

    /**
     * 判断 权限，有 则 执行事件，木有 则 申请
     */
    public boolean executeIfPermissionGrantedOtherwiseAsk(Runnable runnable,
                                                                     MPermission.PermissionRequestErrorCallback callback,
                                                                     String... permissions) {
        // Returns whatever request() reports; the runnable and callback are handed over unchanged.
        return MPermission.newInstance().request(runnable, callback, permissions);
    }

    /**
     *  权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to MPermission.newInstance(), the same entry point that issued the request
        // above.
        MPermission.newInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }


    public void onWindowFocusChanged(boolean hasFocus){

    }

}

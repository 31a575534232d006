/*
 * Reports connectivity from ConnectivityManager's active network, either as a plain connected flag
 * or as a NO, OTHER or WIFI category.
 */
package com.vallalor.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

  public static boolean isConnect(Context ctx){
    ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    if(ni != null){
      return ni.isConnected();
    }else{
      return false;
    }
  }

  public static NetworkType getNetworkType(Context ctx){
    NetworkType type;
    if(isConnect(ctx)){
      ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = cm.getActiveNetworkInfo();
      
      // Every connected type other than Wi-Fi, including mobile data, falls into OTHER.
      if(ni.getType() == ConnectivityManager.TYPE_WIFI){
        type = NetworkType.WIFI;
      }else{
        type = NetworkType.OTHER;
      }
    }else{
      type = NetworkType.NO;
    }
    
    return type;
  }

  public enum NetworkType{
    NO,OTHER,WIFI;
  }
}

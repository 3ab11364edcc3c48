/*
 * Reports whether Wi-Fi or mobile data is connected or still connecting.
 */
package com.vallavik.notebook.android2.sysMethods;

import android.content.Context;
import android.net.ConnectivityManager;

public class CheckInternetConnection {
  public static boolean isOnline(Context c) {
  	ConnectivityManager cm =  (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
  	// Each type is null-checked before use because a device may lack that network; either type
  	// alone gives true.
  	return (  (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting())
  			|| (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()));
  
  }
}

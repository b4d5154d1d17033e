package kr.co.galmenia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Maps the current Wi-Fi and mobile network state to a single Reachability value.
 */
public class ConnectivityUtil {
	public static enum Reachability {
		NotReachable, 
		ReachableWifi,
		Reachable3G,
		ReachableALL
	}
	
	public static Reachability isReachableForInternetConnection( Context context ) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// A device without a Wi-Fi or a mobile radio has no NetworkInfo for it.
		boolean wifi = wifiInfo != null && wifiInfo.isConnected();
		boolean mobile = mobileInfo != null && mobileInfo.isConnected();
		
		// ALL connected
		if ( wifi && mobile )		return Reachability.ReachableALL;
		// Only wifi connected
		if ( wifi && !mobile )		return Reachability.ReachableWifi;
		// Only 3G connected
		if ( !wifi && mobile )		return Reachability.Reachable3G;
		
		// Reached when neither Wi-Fi nor mobile is connected.
		return Reachability.NotReachable;
	}
}

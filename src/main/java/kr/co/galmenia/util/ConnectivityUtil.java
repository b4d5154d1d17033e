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
		
		// ALL available
		if ( wifiInfo.isAvailable() && mobileInfo.isAvailable() )		return Reachability.ReachableALL;
		// Only wifi available
		if ( wifiInfo.isAvailable() && !mobileInfo.isConnected() )		return Reachability.ReachableWifi;
		// Only 3G available
		if ( !wifiInfo.isAvailable() && mobileInfo.isConnected() )		return Reachability.Reachable3G;
		
		// Reached when neither Wi-Fi nor mobile matched, including Wi-Fi unavailable with mobile
		// not connected.
		return Reachability.NotReachable;
	}
}

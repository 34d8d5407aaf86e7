/*
 * Answers connectivity questions about the active network that ConnectivityManager reports:
 * whether any network is connected, whether it is Wi-Fi or mobile, and whether its type and
 * subtype count as fast. Most helpers get the manager from AppContext, but isConnected uses the
 * caller's Context. isConnectedFast and the Wi-Fi and mobile checks look at the network type only
 * after the network reports it is connected.
 */
package com.calletro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import javax.annotation.Nullable;

/**
 * @file APConnectivity.java
 *
 * Useful methods regarding the network connectivity.
 */
public class APConnectivity {
	public static final int NETWORK_TYPE_IDEN = 11; /// (for TelephonyManager)
	public static final int NETWORK_TYPE_EVDO_B = 12; /// (for TelephonyManager)
	public static final int NETWORK_TYPE_LTE = 13; /// (for TelephonyManager)
	public static final int NETWORK_TYPE_EHRPD = 14; /// (for TelephonyManager)
	public static final int NETWORK_TYPE_HSPAP = 15; /// (for TelephonyManager)
	
	
	/**
	 * Returns null when there is no active network or no manager, or when any Throwable is thrown
	 * during the query, so callers need only a null check.
	 */
	@Nullable
	private static NetworkInfo getNetworkInfo() {
		NetworkInfo networkInfo = null;
		
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if (connectivityManager != null) {
				networkInfo = connectivityManager.getActiveNetworkInfo();
			}
		} catch (Throwable tr) {
		}
		
		return networkInfo;
	}
	
	
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo networkInfo = (connectivityManager == null) ? null : connectivityManager.getActiveNetworkInfo();
		
		// A network that exists but is still connecting counts as not connected.
		return (networkInfo != null) && networkInfo.isConnected();
	}
	
	
	public static boolean isConnectedFast() {
		boolean result = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			
			if ((networkInfo != null) && networkInfo.isConnected()) {
				// Speed is judged only for a connected network; a disconnected one gives false
				// without being classified.
				result = APConnectivity.isConnectionFast(networkInfo.getType(), networkInfo.getSubtype());
			}
		}
		
		return result;
	}
	
	
	private static boolean isConnectedTo(int connectionType) {
		NetworkInfo networkInfo = getNetworkInfo();
		// Example: on a connected Wi-Fi network, isConnectedToMobile gets false because the type
		// differs, and isConnectedToWifi gets true.
		return (networkInfo != null) && networkInfo.isConnected() && (networkInfo.getType() == connectionType);
	}
	
	
	public static boolean isConnectedToMobile() {
		return isConnectedTo(ConnectivityManager.TYPE_MOBILE);
	}
	
	
	public static boolean isConnectedToWifi() {
		return isConnectedTo(ConnectivityManager.TYPE_WIFI);
	}
	
	
	public static boolean isConnectionFast(int type, int subType) {
		boolean result = false;
		
		// Any Wi-Fi connection counts as fast, whatever its subtype. Types other than Wi-Fi and
		// mobile reach neither branch and return false.
		if (type == ConnectivityManager.TYPE_WIFI) {
			result = true;
		}
		else if(type == ConnectivityManager.TYPE_MOBILE) {
			// Slow subtypes leave result false: 1xRTT, CDMA, EDGE, GPRS, iDEN, unknown and any
			// unlisted value. All other listed subtypes set it true. For example, (TYPE_MOBILE,
			// NETWORK_TYPE_LTE) gives true and (TYPE_MOBILE, NETWORK_TYPE_GPRS) gives false.
			switch(subType){
				case TelephonyManager.NETWORK_TYPE_1xRTT: // ~50-100 kbps
				case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
				case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kb/s
				case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kb/s
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mb/s
					result = true;
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps 
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
				case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
				case APConnectivity.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
				case APConnectivity.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
					result = true;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kb/s
				case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
				case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
					result = true;
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
					result = true;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
					result = true;
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					break;
			}
		}
		
		return result;
	}
}

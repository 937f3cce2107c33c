/*
 * Reports whether a Wi-Fi or a mobile data connection is both available and connected, each check
 * asking the system connectivity service about that single network type and answering false when
 * the service is missing or the lookup fails.
 */
package com.norrino.rider;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkInfo {
    public static boolean IsWifiAvailable(Context context) {
        boolean bConnect = false;
        final	ConnectivityManager	m_NetConnectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m_NetConnectMgr != null) {
            try {
                // The platform type is written fully qualified because this class shares its
                // simple name.
                android.net.NetworkInfo	iNetInfo = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (iNetInfo.isAvailable() && iNetInfo.isConnected())
                    bConnect = true;
                else
                    bConnect = false;
            } catch (Exception e) {
                // A null network info for an unsupported type throws at isAvailable and lands
                // here, so the caller just sees false.
                bConnect = false;
            }
        }
        return bConnect;
    }

    public static boolean Is3GAvailable(Context context) {
        boolean bConnect = false;
        final	ConnectivityManager	m_NetConnectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m_NetConnectMgr != null) {

            try {
                android.net.NetworkInfo	iNetInfo = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (iNetInfo.isAvailable() && iNetInfo.isConnected())
                    bConnect = true;
                else
                    bConnect = false;
            } catch (Exception e) {
                bConnect = false;
            }
        }
        return bConnect;
    }
}

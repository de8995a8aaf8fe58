/*
 * Offers static checks of the connection kind and the operator name, and as a receiver forwards
 * connectivity-change broadcasts to a listener. register has to come before unregister. onReceive
 * reduces each broadcast to the active network's type plus its availability and connection flags,
 * and passes these to the listener given at construction.
 */
package com.weldano.playrtc.util.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkTypeUtil extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChanged(int type, boolean available, boolean connected);
    }

    private NetworkChangeListener listener = null;
    /**
     * Holds what registerReceiver returned, and unregister treats it as the sign that registration
     * happened.
     */
    private Intent stickyIntent = null;

    public NetworkTypeUtil(NetworkChangeListener listener) {
        this.listener = listener;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)getConnectivityManager(context);
        NetworkInfo network = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (network == null) {
            return false;
        }

        return network.isConnected();
    }

    public static boolean is3g(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)getConnectivityManager(context);
        // Any connected mobile network counts here, whatever its subtype.
        NetworkInfo network = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (network == null) {
            return false;
        }

        return network.isConnected();
    }

    /**
     * Uses the WiMAX network state if that network exists, otherwise checks whether
     * the mobile network's subtype is LTE.
     */
    public static boolean is4g(Context context) {
        boolean isLte = false;
        ConnectivityManager connManager = (ConnectivityManager)getConnectivityManager(context);

        // When a WiMAX network entry exists, its connection state alone decides the result, even
        // if the mobile network is LTE.
        NetworkInfo network = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (network != null) {
            return network.isConnected();
        }

        NetworkInfo mobileNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork == null) {
            return false;
        }

        // The LTE check reads only the subtype, not whether the mobile network is connected.
        if (mobileNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
            isLte = true;
        }

        return isLte;
    }

    /**
     * Returns an empty string when the telephony service is missing. A few exact operator names,
     * and any name matching the regex, are folded into fixed short codes; other names are returned
     * unchanged.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            String carrierName = manager.getNetworkOperatorName();
            if (carrierName.equals("WeldaNo")) {
                return "SKT";
            }
            else if (carrierName.equals("KT") || carrierName.equals("olleh")) {
                return "KT";
            }
            else if (carrierName.matches(".*LG.*")) {
                return "LG";
            }
            else if (carrierName != null) {
                return carrierName;
            }
        }

        return "";
    }


    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public final void register(Context context) {
        // registerReceiver returns the current sticky broadcast for this action, or null if there
        // is none.
        this.stickyIntent = context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public final void unregister(Context context) {
        // unregisterReceiver is called only when register got a non-null sticky intent back, and
        // the field is cleared in either case.
        if (this.stickyIntent != null) {
            context.unregisterReceiver(this);
        }

        this.stickyIntent = null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            return ;
        }

        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        boolean isConnected = false;
        boolean isAvailable = false;
        // Reported as the type when there is no active network
        int connectionType = 2;
        if (network != null) {
            connectionType = network.getType();
            // Availability and connection are read only for mobile and Wi-Fi. Any other active
            // type is passed on with both flags false, and so is the fallback type when there is
            // no active network.
            if (connectionType == ConnectivityManager.TYPE_MOBILE || connectionType == ConnectivityManager.TYPE_WIFI) {
                isAvailable = network.isAvailable();
                isConnected = network.isConnected();
            }
        }

        // With no listener the broadcast is read but nothing is reported.
        if (this.listener != null) {
            this.listener.onNetworkChanged(connectionType, isAvailable, isConnected);
        }
    }

}
// end of NetworkTypeUtil.java

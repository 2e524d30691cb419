/*
 * Reports whether the device has a connected active network by asking the system
 * ConnectivityManager through the context it was built with.
 */
package a401.p.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckWifiAndMobileData {

    private Context context;

    public CheckWifiAndMobileData(Context context) {
        this.context = context;
    }

    /** True when the device's active network, Wi-Fi or mobile data, is connected. */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device is treated as offline.
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network at all, as when the tests set it to null, also counts as offline.
        return info != null && info.isConnected();
    }
}

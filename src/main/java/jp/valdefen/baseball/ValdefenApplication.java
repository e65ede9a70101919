/*
 * Keeps one lazily built Config for the process and answers device checks by asking the system
 * services on each call: network connection, location providers and SIM operator.
 */
package jp.valdefen.baseball;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import jp.valdefen.config.Config;

/**
 * The app's Application: holds the one Config and answers the device checks (network, location
 * providers, carrier).
 */
public class ValdefenApplication extends Application {

    private static final String SIM_OPERATOR_DOCOMO = "44010";

    private Config config;
    private boolean configDirty;
    private String urlOfShowSPModeDialog;

    /**
     * Synchronized because SplashThread's workers and the UI thread both ask for it.
     */
    public synchronized Config getConfig() {
        // Created on the first call; every later call returns the same instance.
        if (config == null) {
            config = new Config(this);
        }
        return config;
    }

    /**
     * SplashThread increments the launch count before asking, so the first launch counts 1.
     */
    public boolean isFirstLaunch() {
        // A count of 0, before any increment, also counts as the first launch.
        return getConfig().getNumberOfLaunches() <= 1;
    }

    public void setConfigDirty(boolean configDirty) {
        this.configDirty = configDirty;
    }

    public void setUrlOfShowSPModeDialog(String url) {
        urlOfShowSPModeDialog = url;
    }

    public boolean networkIsConnected() {
        return isConnected(getConnectivityManager().getActiveNetworkInfo());
    }

    public boolean isMobileConnectivity() {
        return isConnected(getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static boolean isConnected(NetworkInfo info) {
        // A null NetworkInfo, whether from no active network or no mobile type, counts as not
        // connected.
        return info != null && info.isConnected();
    }

    public boolean isNetworkLocationEnabled() {
        // Reports only whether the provider is enabled, not whether a location is available.
        return getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGPSLocationEnabled() {
        return getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isCarrierDoCoMo() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC and MNC digits; calling equals on the constant makes
        // a null operator give false.
        return SIM_OPERATOR_DOCOMO.equals(tm.getSimOperator());
    }
}

/*
 * Decides whether the app holds the runtime permissions that Wi-Fi data access needs on the
 * running Android release, and logs a warning naming the missing permissions when it does not.
 * Callers reach the check through the static Companion instance, whose single method returns true
 * only when no warning message was chosen.
 */
package app.wifi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class WifiPermissions {

  /**
   * Singleton holder, so callers write WifiPermissions.Companion.canAccessWifiData(context).
   */
  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {}

    /**
     * Checks the permissions needed for Wi-Fi data and logs a warning when they aren't granted.
     *
     * @return true if connection to wifi is possible
     */
    public final boolean canAccessWifiData(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");

      // Below Android O (API 26) no permission is queried, and access is always reported as
      // possible.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return true;
      }
      // All four permissions are queried up front, and each rule below tests a different subset of
      // them.
      boolean hasChangeWifiStatePermission = ContextCompat.checkSelfPermission(context, "android.permission.CHANGE_WIFI_STATE") == PackageManager.PERMISSION_GRANTED;
      boolean hasAccessFineLocationPermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
      boolean hasAccessCoarseLocationPermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
      boolean hasAccessNetworkStatePermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED;
      String errorMessage = null;
      // The branches are tried in order, and at most one message is picked. On API 26 and 27, any
      // one of CHANGE_WIFI_STATE or either location permission is enough. On P exactly,
      // CHANGE_WIFI_STATE is required plus one location permission. From Q (API 29) on, fine
      // location, CHANGE_WIFI_STATE and ACCESS_NETWORK_STATE are all required, so coarse location
      // alone fails: e.g. on API 30 with coarse location and the other two granted, the last
      // branch matches and false is returned.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !hasChangeWifiStatePermission && !hasAccessFineLocationPermission && !hasAccessCoarseLocationPermission)
        errorMessage = "Attempted to get Wi-Fi data that requires additional permission(s).\n" +
                "To successfully get WiFi Name or Wi-Fi BSSID starting with Android O, please ensure your app has one of the following permissions:\n" +
                "- CHANGE_WIFI_STATE\n" +
                "- ACCESS_FINE_LOCATION\n" +
                "- ACCESS_COARSE_LOCATION\n" +
                "For more information about Wi-Fi Restrictions in Android 8.0 and above, please consult the following link:\n" +
                "https://developer.android.com/guide/topics/connectivity/wifi-scan";
      else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && !hasChangeWifiStatePermission)
        errorMessage = "Attempted to get Wi-Fi data that requires additional permission(s).\n" +
                "To successfully get WiFi Name or Wi-Fi BSSID starting with Android P, please ensure your app has the CHANGE_WIFI_STATE permission.\n" +
                "For more information about Wi-Fi Restrictions in Android 9.0 and above, please consult the following link:\n" +
                "https://developer.android.com/guide/topics/connectivity/wifi-scan";
      else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && !hasAccessFineLocationPermission && !hasAccessCoarseLocationPermission)
        errorMessage = "Attempted to get Wi-Fi data that requires additional permission(s).\n" +
                "To successfully get WiFi Name or Wi-Fi BSSID starting with Android P, additional to CHANGE_WIFI_STATE please ensure your app has one of the following permissions too:\n" +
                "- ACCESS_FINE_LOCATION\n" +
                "- ACCESS_COARSE_LOCATION\n" +
                "For more information about Wi-Fi Restrictions in Android 9.0 and above, please consult the following link:\n" +
                "https://developer.android.com/guide/topics/connectivity/wifi-scan";
      else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (!hasAccessFineLocationPermission || !hasChangeWifiStatePermission || !hasAccessNetworkStatePermission))
        errorMessage = "Attempted to get Wi-Fi data that requires additional permission(s).\n" +
                "To successfully connect to WiFi or get WiFi Name or Wi-Fi BSSID starting with Android Q, please" +
                " ensure your app has the CHANGE_WIFI_STATE and ACCESS_FINE_LOCATION and ACCESS_NETWORK_STATE permission.\n" +
                "For more information about Wi-Fi Restrictions in Android 10.0 and above, please consult the following link:\n" +
                "https://developer.android.com/guide/topics/connectivity/wifi-scan\n" +
                "and https://developer.android.com/training/basics/network-ops/managing";

      // The message only goes to the log under the fixed tag "TAG". Callers learn of the failure
      // solely through the false return value.
      if (errorMessage != null) {
        Log.w("TAG", errorMessage);
      }

      return errorMessage == null;
    }
  }
}

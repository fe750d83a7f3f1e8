/*
 * Picks the WifiConnector for the device's SDK level: WifiConnector2 on Android Q and later,
 * LegacyWifiConnector below Q.
 */
package app.wifi.connector

import android.content.Context
import android.os.Build
import app.wifi2.LegacyWifiConnector
import app.wifi2.WifiConnector
import app.wifi2.WifiConnector2

object WifiConnectorFactory {

    /** WifiNetworkSpecifier exists from Android Q; earlier releases use the legacy configuration API. */
    fun create(context: Context): WifiConnector =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) WifiConnector2(context) else LegacyWifiConnector(context)
}

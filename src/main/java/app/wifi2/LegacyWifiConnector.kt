/*
 * Connects to a Wi-Fi network through the older WifiManager API. connect builds an open or WPA-PSK
 * WifiConfiguration, adds and saves it, then enables it while a receiver for network state changes
 * waits to report the outcome through the Boolean callback. Each receiver stays in
 * networkStateReceivers until it reports, at which point it unregisters and removes itself.
 * disconnect unregisters any receivers still waiting, so no callback fires after it.
 */
package app.wifi2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log

@Suppress("DEPRECATION")
class LegacyWifiConnector(private val appContext: Context) : WifiConnector {

    val tag: String = LegacyWifiConnector::class.java.simpleName

    /**
     * Fetched from the application context on first use; the NONE mode adds no synchronization.
     */
    private val connectivityManager: ConnectivityManager by
        lazy(LazyThreadSafetyMode.NONE) {
            appContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

    private val wifiManager: WifiManager by
        lazy(LazyThreadSafetyMode.NONE) {
            appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        }

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    // Receivers of connect calls that have not reported yet; disconnect unregisters them.
    private val networkStateReceivers = mutableSetOf<BroadcastReceiver>()

    fun createConfiguration(
        ssid: String,
    ): WifiConfiguration {

        return WifiConfiguration().apply {
            // WifiConfiguration expects the SSID wrapped in double quotes, and the receiver in
            // connect compares against this quoted value.
            SSID = "\"$ssid\""

            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            allowedProtocols.set(WifiConfiguration.Protocol.WPA)
            allowedProtocols.set(WifiConfiguration.Protocol.RSN)
            allowedAuthAlgorithms.clear()
            allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
        }
    }

    fun createConfiguration(
        ssid: String,
        password: String,
    ): WifiConfiguration {

        // Starts from the open configuration and replaces its key management NONE with WPA_PSK;
        // the passphrase is quoted in the same way as the SSID.
        return createConfiguration(ssid).apply {
            preSharedKey = "\"$password\""
            status = WifiConfiguration.Status.ENABLED
            allowedKeyManagement.clear()
            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        }
    }

    override fun disconnect() {

        // Unregisters receivers whose connect call has not reported yet, so their callbacks never
        // fire after this point.
        networkStateReceivers.forEach { appContext.unregisterReceiver(it) }
        networkStateReceivers.clear()

        if (networkCallback == null) {
            return
        }

        connectivityManager.unregisterNetworkCallback(networkCallback!!)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(null)
        }

        networkCallback = null
    }

    override fun connect(
        ssid: String,
        password: String?,
        wpa3: Boolean,
        callback: (Boolean) -> Unit,
    ) {

        val config = if (password == null) {
            createConfiguration(ssid = ssid)
        } else {
            createConfiguration(ssid = ssid, password = password)
        }

        val networkId = wifiManager.addNetwork(config)
        // addNetwork returns -1 for a rejected configuration; the caller gets false at once, and
        // no receiver is registered.
        if (networkId == -1) {
            Log.e(tag, "Cannot add network configuration. networkId = $networkId")
            callback(false)
            return
        }

        Log.i(tag, "NetworkId = $networkId")

        wifiManager.saveConfiguration()

        val networkStateChanges = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                // Disconnected or connecting states are ignored, and so is the state delivered on
                // registration when it shows another network: the one in use before the switch. On
                // any other connected state the receiver compares SSIDs and unregisters itself, so
                // it reports at most once.
                val networkInfo =
                    intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)

                Log.i(tag, "EXTRA_NETWORK_INFO = ${networkInfo}")

                if (networkInfo != null && networkInfo.isConnected) {

                    // Either the broadcast's extra info or the current connection's SSID may carry
                    // the quoted name, so a match on either counts as success.
                    if (networkInfo.extraInfo == config.SSID || getSsid() == config.SSID) {
                        Log.i(tag, "connected")
                        callback(true)

                    } else if (isInitialStickyBroadcast) {
                        return
                    } else {
                        Log.i(tag, "connection failed")
                        callback(false)
                    }

                    // Reached after both success and failure. Removing the receiver from the set
                    // keeps disconnect from unregistering it a second time, which would throw.
                    context.unregisterReceiver(this)
                    networkStateReceivers.remove(this)
                }
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)

        // The receiver is registered before enableNetwork is called, so a state change that
        // follows quickly is not missed.
        networkStateReceivers.add(networkStateChanges)
        appContext.registerReceiver(networkStateChanges, intentFilter)

        wifiManager.enableNetwork(networkId, true)
    }

    override fun getSsid(): String = wifiManager.connectionInfo.ssid
}

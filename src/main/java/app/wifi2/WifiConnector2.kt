/*
 * Connects through a WifiNetworkSpecifier request to ConnectivityManager. connect describes the
 * network by SSID and an optional WPA2 or WPA3 passphrase, then files the request with a callback;
 * on success, the callback binds the whole process to that network. networkCallback holds at most
 * one request at a time. A new connect drops the previous request, and disconnect drops it and
 * unbinds the process.
 */
package app.wifi2

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build

@Suppress("DEPRECATION")
class WifiConnector2(private val context: Context) : WifiConnector {

    private val connectivityManager: ConnectivityManager by
        lazy(LazyThreadSafetyMode.NONE) {
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

    private val wifiManager: WifiManager by
        lazy(LazyThreadSafetyMode.NONE) {
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        }

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override fun disconnect() {

        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback!!)
        }

        // Unbinding runs even when no request is held, which returns the process to the default
        // network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(null)
        }

        networkCallback = null
    }

    override fun connect(ssid: String, password: String?, wpa3: Boolean, callback: (Boolean) -> Unit) {

        val wifiNetworkSpecifierBuilder = WifiNetworkSpecifier.Builder().setSsid(ssid)
        // With no password the specifier describes an open network; wpa3 decides which passphrase
        // setter is used.
        if (password != null) {
            if (wpa3) {
                wifiNetworkSpecifierBuilder.setWpa3Passphrase(password)
            } else {
                wifiNetworkSpecifierBuilder.setWpa2Passphrase(password)
            }
        }
        val specifier = wifiNetworkSpecifierBuilder.build()

        // Removing the internet capability lets the request match a network that offers no
        // internet access.
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier)
            .build()

        // Drop any earlier request before making a new one
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback!!)
        }

        networkCallback = object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {

                super.onAvailable(network)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Binding sends the process's network traffic over this network, even when
                    // another network is the default.
                    connectivityManager.bindProcessToNetwork(network)
                }

                callback(true)
            }

            // Called when no matching network is found; the caller then gets false.
            override fun onUnavailable() {

                super.onUnavailable()

                callback(false)
            }
        }

        connectivityManager.requestNetwork(request, networkCallback!!)
    }

    override fun getSsid(): String = wifiManager.connectionInfo.ssid
}

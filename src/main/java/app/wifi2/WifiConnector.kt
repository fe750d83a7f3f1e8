/*
 * Declares the type that WifiConnectorFactory returns; a connect result arrives only through its
 * callback, never as a return value.
 */
package app.wifi2

/**
 * Joins a Wi-Fi network and reports the current one.
 */
interface WifiConnector {

    /** Calls back with true once the network is joined, false when it cannot be. */
    fun connect(ssid: String, password: String?, wpa3: Boolean, callback: (Boolean) -> Unit)

    /** Releases what connect holds. */
    fun disconnect()

    fun getSsid(): String
}

/*
 * Ties the Wi-Fi channel handler to the Flutter engine lifecycle. Attaching creates a handler from
 * the binding's application context and messenger, and detaching asks that handler to dispose,
 * which disconnects its connector.
 */
package app.wifi;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

public final class WifiConnectivityPlugin implements FlutterPlugin {
    private WifiConnectivityHandler wifiConnectivityMethodChannel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // These Intrinsics checks throw if the binding, or a value read from it, is null.
        Intrinsics.checkParameterIsNotNull(flutterPluginBinding, "flutterPluginBinding");
        Context context = flutterPluginBinding.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "flutterPluginBinding.applicationContext");
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        Intrinsics.checkExpressionValueIsNotNull(binaryMessenger, "flutterPluginBinding.binaryMessenger");
        // Each attach replaces the stored handler, and detach disposes only the most recent one.
        wifiConnectivityMethodChannel = new WifiConnectivityHandler(context, binaryMessenger);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkParameterIsNotNull(binding, "binding");
        // If onDetachedFromEngine runs before onAttachedToEngine, no handler exists and this path
        // always ends in an exception.
        if (wifiConnectivityMethodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiConnectivityMethodChannel");
        }
        wifiConnectivityMethodChannel.dispose();
    }
}

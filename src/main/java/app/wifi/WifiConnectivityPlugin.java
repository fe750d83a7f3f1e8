package app.wifi;

import android.content.Context;

import c.a.c.a.BinaryMessenger;
import app.jvm.internal.Intrinsics;
import io.flutter.embedding.engine.h.FlutterPlugin;

public final class WifiConnectivityPlugin implements FlutterPlugin {
    private WifiConnectivityHandler plugin;

    @Override
    public void a(FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.b(flutterPluginBinding, "flutterPluginBinding");
        Context context = flutterPluginBinding.getApplicationContext();
        Intrinsics.a(context, "flutterPluginBinding.applicationContext");
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        Intrinsics.a(binaryMessenger, "flutterPluginBinding.binaryMessenger");
        // Creating the handler registers it on the channel.
        plugin = new WifiConnectivityHandler(context, binaryMessenger);
    }

    @Override
    public void b(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.b(binding, "binding");
        WifiConnectivityHandler handler = plugin;
        // If b runs before a, no handler exists and this path always ends in an exception.
        if (handler == null) {
            Intrinsics.c("wifiConnectivityMethodChannel");
            throw null;
        }
        // Disposes the connector but leaves the channel's call handler set.
        handler.dispose();
    }
}

/*
 * Adds app.wifi.WifiConnectivityPlugin to the engine's plugin registry, which attaches it to the
 * engine on adding.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the plugins that the app depends on with the engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.wifi.WifiConnectivityPlugin());
    }
}

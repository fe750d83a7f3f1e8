// Stand-in for the Flutter engine: not the real embedding. Runs no Dart code; the messenger is
// where calls from the Dart side arrive.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    /**
     * Flutter's getDartExecutor returns a DartExecutor, which implements BinaryMessenger; here it
     * is a plain class.
     */
    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
        plugins.removeAll();
    }
}

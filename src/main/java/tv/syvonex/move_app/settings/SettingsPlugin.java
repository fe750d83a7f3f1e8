/*
 * Connects the settings handler to each Flutter engine it is attached to by opening a named method
 * channel on that engine's binary messenger.
 */
package tv.syvonex.move_app.settings;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class SettingsPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Dart callers must use exactly this channel name for their calls to reach the handler.
        final MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "plugins.syvonex/settings");

        // The handler registers itself on the channel
        new SettingsHandler(binding.getApplicationContext(), channel);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {

    }
}

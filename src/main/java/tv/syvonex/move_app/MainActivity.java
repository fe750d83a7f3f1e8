/*
 * Sets up the Flutter engine for the app's activity by registering the generated plugins and then
 * the app's own settings channel plugin.
 */
package tv.syvonex.move_app;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import tv.syvonex.move_app.settings.SettingsPlugin;

public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        // Added after the generated registration so that the settings channel is attached to this
        // same engine.
        flutterEngine.getPlugins().add(new SettingsPlugin());
    }
}

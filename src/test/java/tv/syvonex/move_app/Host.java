/*
 * Drives a launched MainActivity under Robolectric, acting as both the Dart side and the device.
 * call sends a method call on the engine's messenger and runs the main looper, while the static
 * helpers grant permissions, set the current SSID and answer pending network requests. Every step
 * that can post work ends by idling the main looper, so replies and callbacks are delivered before
 * it returns. Reply records whether a call was answered and how.
 */
package tv.syvonex.move_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

/** Plays the Dart side and the device around a launched MainActivity. */
public final class Host {
    /**
     * setup() takes the activity through create, start and resume, so onCreate has built the
     * FlutterEngine before any call is sent.
     */
    public final ActivityController<MainActivity> activity =
            Robolectric.buildActivity(MainActivity.class).setup();

    /** Sends a call on the engine's messenger as the Dart side would, then runs the main looper. */
    public Reply call(String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        activity.get().getFlutterEngine().getDartExecutor()
                .send(channel, new MethodCall(method, arguments), reply);
        // A handler that answers by posting to the main looper replies only after this idle.
        idle();
        return reply;
    }

    public void close() {
        // destroy runs onDestroy, which detaches the plugins from the engine.
        activity.pause().stop().destroy();
    }

    public static void grantWifiPermissions() {
        shadowOf(application()).grantPermissions("android.permission.CHANGE_WIFI_STATE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_NETWORK_STATE");
    }

    /** Sets the SSID of the device's current Wi-Fi connection. */
    public static void setSsid(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) application().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Answers every pending network request as the system would. */
    public static void answerNetworkRequests(boolean available) {
        // Walks a copy, so a callback that unregisters itself or registers another doesn't change
        // the list during the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity()).getNetworkCallbacks())) {
            if (available) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onUnavailable();
            }
        }
        idle();
    }

    static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What came back for one call: a value, an error, or nothing yet. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * Tells a success whose value is null apart from no answer at all.
         */
        public boolean replied;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            replied = true;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            replied = true;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public String toString() {
            if (!replied) return "no reply";
            // An error prints its code and message; a success prints the value, "null" included.
            return errorCode == null ? String.valueOf(value) : "error " + errorCode + ": " + errorMessage;
        }
    }
}

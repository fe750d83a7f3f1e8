/*
 * Bridges a Flutter method channel to a Wi-Fi connector. The constructor registers this object as
 * the channel's call handler and builds the connector from the context. onMethodCall then
 * dispatches each incoming call by its method name to a private method that answers through the
 * supplied Result. A connection attempt starts only after a permission check, and its outcome
 * arrives through a callback that is posted to the main looper before the reply is sent. dispose
 * asks the connector to disconnect.
 */
package app.wifi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.wifi2.WifiConnector;
import app.wifi.connector.WifiConnectorFactory;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class WifiConnectivityHandler implements MethodChannel.MethodCallHandler {
    private final Context context;
    private final Handler handler;
    private final MethodChannel channel;
    private final WifiConnector wifi;
    /**
     * Builds a main-looper Handler, which connect later uses to deliver its results, and makes
     * this object the handler for every call on the channel.
     */
    public WifiConnectivityHandler(Context context, BinaryMessenger binaryMessenger) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(binaryMessenger, "binaryMessenger");
        this.context = context;
        channel = new MethodChannel(binaryMessenger, "syvonex.wifi_connectivity");
        handler = new Handler(Looper.getMainLooper());
        channel.setMethodCallHandler(this);
        wifi = WifiConnectorFactory.INSTANCE.create(this.context);
    }

    public void dispose(){
        wifi.disconnect();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(result, "result");
        // A call whose method is null, or whose name matches none of the three cases, gets no
        // reply on its Result.
        if (call.method != null) {
            switch (call.method) {
                case "version":
                    this.getVersion(result);
                    break;
                case "get_ssid":
                    this.getSsid(result);
                    break;
                case "connect":
                    this.connect(call, result);
                    break;
            }
        }
    }

    private void getSsid(final MethodChannel.Result result){
        result.success(wifi.getSsid());
    }

    /**
     * Reads the call arguments as strings. A missing ssid is answered with error code "0", and a
     * failed permission check with error code "1".
     */
    private void connect(MethodCall call, final MethodChannel.Result result) {
        String ssid = call.argument("ssid");
        String password = call.argument("password");
        String save = call.argument("save");
        String isWep = call.argument("is_wep");

        if (ssid == null) {
            result.error("0", "", null);
        } else {
            if (WifiPermissions.Companion.canAccessWifiData(context)) {
                // The connector reports success as a Boolean through a Kotlin Function1. The
                // callback posts the reply to the main looper, so the Result is answered on that
                // thread whichever thread invokes the callback.
                wifi.connect(ssid, password, false, new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean success) {
                        onResult(success);
                        return Unit.INSTANCE;
                    }
                    
                    public final void onResult(final boolean success) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                result.success(success);
                            }
                        });
                    }
                });
            } else {
                result.error("1", "Permissions not granted", null);
            }
        }
    }

    /**
     * Replies with the version name and version code joined by a dot, e.g. name "beta" and code 7
     * give "beta.7". Any exception, such as the package lookup failing, is sent back as error code
     * "0" with its message.
     */
    private void getVersion(MethodChannel.Result result) {
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            long versionCode;
            // From API 28 the long version code is read. Earlier releases only have the int
            // versionCode field, which widens to long here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Intrinsics.checkExpressionValueIsNotNull(packageInfo, "packageManager");
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }

            result.success(versionName + "." + versionCode);
        } catch (Exception e) {
            result.error("0", e.getMessage(), null);
        }
    }
}

/*
 * Answers string queries from Flutter over a method channel about device settings and the
 * installed package. The constructor installs the handler on the channel it is given. onMethodCall
 * then dispatches on the method name to helpers that read the locale's measurement system, the
 * package's version code and version name, the package name, and the HTTP agent system property.
 */
package tv.syvonex.move_app.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.icu.util.LocaleData;
import android.icu.util.ULocale;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Locale;

class SettingsHandler implements MethodChannel.MethodCallHandler {
    private Context context;

    SettingsHandler(Context context, MethodChannel channel) {
        this.context = context;
        channel.setMethodCallHandler(this);
    }

    private String getMeasureSystem() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ULocale locale = ULocale.getDefault();
            // ICU reports SI, US or UK here, and any answer other than SI maps to imperial, so
            // both a US and a UK locale yield measuresystem_imperial.
            return (LocaleData.getMeasurementSystem(locale) != LocaleData.MeasurementSystem.SI) ?
                    "measuresystem_imperial" : "measuresystem_metric";
        }

        // Older platforms: treat these countries as using imperial units
        String country = Locale.getDefault().getCountry();
        // An empty or unlisted country code falls to the default branch and reports metric.
        switch (country) {
            case "GB": case "US": case "MM": case "LR":
                return "measuresystem_imperial";
            default:
                return "measuresystem_metric";
        }
    }

    private long getBuildNumber() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The long version code is read only above P; on P and below the int versionCode field
            // is widened, so a versionCode of 42 returns 42L.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                return pInfo.getLongVersionCode();
            else
                return pInfo.versionCode;
        }
        catch (Exception e) {
            // Any lookup failure reports build number 0, which reaches Flutter as the string "0".
            return 0;
        }
    }

    private String getVersionName() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        }
        catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String output = "";
        switch (call.method) {
            case "measure_system":
                output = getMeasureSystem();
                break;
            case "build_number":
                output = String.valueOf(getBuildNumber());
                break;
            case "http_agent":
                // System.getProperty returns null when the property is unset, so this reply can be
                // null.
                output = System.getProperty("http.agent");
                break;
            case "package_name":
                output = context.getApplicationContext().getPackageName();
                break;
            case "version_name":
                output = getVersionName();
                break;
            default:
                // An unrecognized method name returns before result.success, so no reply is sent
                // for it.
                return;
        }

        result.success(output);
    }
}

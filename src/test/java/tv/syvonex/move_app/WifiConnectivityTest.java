/*
 * Tests the syvonex.wifi_connectivity channel and the pieces behind it on a launched app. The
 * channel tests go through Host. The permission test forces Build.VERSION.SDK_INT by reflection
 * and calls WifiPermissions directly. The legacy tests build LegacyWifiConnector themselves, feed
 * it NETWORK_STATE_CHANGED broadcasts through networkState and broadcast, and gather what its
 * callback reports in results.
 */
package tv.syvonex.move_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.wifi.WifiPermissions;
import app.wifi2.LegacyWifiConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectivityTest {
    private static final String CHANGE_WIFI = "android.permission.CHANGE_WIFI_STATE";
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String NETWORK = "android.permission.ACCESS_NETWORK_STATE";

    private Host host;

    @Before
    public void launch() {
        host = new Host();
    }

    private Host.Reply call(String method, Map<String, Object> arguments) {
        return host.call("syvonex.wifi_connectivity", method, arguments);
    }

    @Test
    public void versionIsVersionNameAndCode() {
        assertEquals("1.0.0.1", call("version", null).value);
    }

    @Test
    public void getSsidIsCurrentConnections() {
        Host.setSsid("Home");
        // Expects the SSID inside double quotes, the form WifiInfo.getSSID uses for names it can
        // decode as UTF-8.
        assertEquals("\"Home\"", call("get_ssid", null).value);
    }

    @Test
    public void connectRefusesWithoutSsidOrPermissions() {
        // A missing ssid gives code "0" even without permissions, so the ssid check must come
        // first; with an ssid, missing permissions give "1".
        assertEquals("0", call("connect", Map.of("password", "secret")).errorCode);
        assertEquals("1", call("connect", Map.of("ssid", "Home")).errorCode);
    }

    @Test
    public void connectRepliesOnceTheSystemAnswers() {
        Host.grantWifiPermissions();
        Host.Reply joined = call("connect", Map.of("ssid", "Home", "password", "secret"));
        // connect replies only after the network request is answered.
        assertFalse(joined.replied);
        Host.answerNetworkRequests(true);
        assertEquals(true, joined.value);

        // Has no password here; an unavailable answer gives false.
        Host.Reply refused = call("connect", Map.of("ssid", "Cafe"));
        Host.answerNetworkRequests(false);
        assertEquals(false, refused.value);
    }

    @Test
    public void closingTheAppReleasesTheNetwork() {
        Host.grantWifiPermissions();
        call("connect", Map.of("ssid", "Home", "password", "secret"));
        Host.answerNetworkRequests(true);
        // Joining binds the process to the new network.
        assertNotNull(Host.connectivity().getBoundNetworkForProcess());

        host.close();
        // Closing must both unregister the request callback and unbind the process.
        assertTrue(shadowOf(Host.connectivity()).getNetworkCallbacks().isEmpty());
        assertNull(Host.connectivity().getBoundNetworkForProcess());
    }

    private static boolean canAccess(int sdk) {
        // Changes SDK_INT for the rest of this test, so each check sees the version it names.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        return WifiPermissions.Companion.canAccessWifiData(Host.application());
    }

    @Test
    public void permissionRulesFollowAndroidVersion() {
        // Before O nothing is needed: none of these permissions has been granted yet.
        assertTrue(canAccess(Build.VERSION_CODES.N_MR1));
        // O and O_MR1: any one of three.
        assertFalse(canAccess(Build.VERSION_CODES.O));
        shadowOf(Host.application()).grantPermissions(COARSE);
        // COARSE alone is enough for O_MR1.
        assertTrue(canAccess(Build.VERSION_CODES.O_MR1));
        // P: CHANGE_WIFI_STATE and one location permission.
        assertFalse(canAccess(Build.VERSION_CODES.P));
        shadowOf(Host.application()).grantPermissions(CHANGE_WIFI);
        assertTrue(canAccess(Build.VERSION_CODES.P));
        shadowOf(Host.application()).denyPermissions(COARSE);
        // CHANGE_WIFI_STATE without a location permission fails again.
        assertFalse(canAccess(Build.VERSION_CODES.P));
        // Q on: fine location, CHANGE_WIFI_STATE and ACCESS_NETWORK_STATE.
        shadowOf(Host.application()).grantPermissions(COARSE, NETWORK);
        // COARSE, NETWORK and CHANGE_WIFI_STATE are not enough without FINE.
        assertFalse(canAccess(Build.VERSION_CODES.VANILLA_ICE_CREAM));
        shadowOf(Host.application()).grantPermissions(FINE);
        assertTrue(canAccess(Build.VERSION_CODES.VANILLA_ICE_CREAM));
    }

    private static Intent networkState(NetworkInfo.DetailedState state, String extraInfo) {
        // Passes the detailed state in as given; the coarse state is CONNECTED only for CONNECTED
        // and CONNECTING otherwise.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
        // The SSID travels in the extra info, quoted as the tests pass it.
        shadowOf(info).setExtraInfo(extraInfo);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    private static void broadcast(NetworkInfo.DetailedState state, String extraInfo) {
        Host.application().sendBroadcast(networkState(state, extraInfo));
        // Idling delivers the broadcast to the receivers that run on the main looper.
        Host.idle();
    }

    private final List<Boolean> results = new ArrayList<>();
    /**
     * A Java lambda used as Kotlin's (Boolean) -> Unit must return Unit.INSTANCE.
     */
    private final Function1<Boolean, Unit> record = joined -> {
        results.add(joined);
        return Unit.INSTANCE;
    };

    private static LegacyWifiConnector legacyConnector() {
        // P is below Q, where WifiConnectorFactory would pick this connector.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        return new LegacyWifiConnector(Host.application());
    }

    @Test
    public void legacyConnectorAnswersFromFirstConnectedBroadcast() {
        LegacyWifiConnector connector = legacyConnector();
        connector.connect("Home", "secret", false, record);
        broadcast(NetworkInfo.DetailedState.CONNECTING, null);
        // CONNECTING answers nothing.
        assertTrue(results.isEmpty());
        broadcast(NetworkInfo.DetailedState.CONNECTED, "\"Home\"");
        // The repeated CONNECTED broadcast must not answer a second time.
        broadcast(NetworkInfo.DetailedState.CONNECTED, "\"Home\"");
        assertEquals(List.of(true), results);

        connector.connect("Cafe", null, false, record);
        // A connected broadcast for another SSID answers false.
        broadcast(NetworkInfo.DetailedState.CONNECTED, "\"Home\"");
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void legacyConnectorWaitsOutTheOldNetworkAndReleasesOnDisconnect() {
        LegacyWifiConnector connector = legacyConnector();
        // The sticky state that registering delivers shows the network in use before the switch.
        Host.application().sendStickyBroadcast(networkState(NetworkInfo.DetailedState.CONNECTED, "\"Home\""));
        connector.connect("Cafe", null, false, record);
        Host.idle();
        // A CONNECTED state for Home while waiting for Cafe gives no false here, unlike the fresh
        // broadcast in the test above.
        assertTrue(results.isEmpty());

        connector.disconnect();
        broadcast(NetworkInfo.DetailedState.CONNECTED, "\"Cafe\"");
        // After disconnect, even the matching SSID reports nothing.
        assertTrue(results.isEmpty());
    }

    @Test
    public void legacyConnectorStopsWhenTheConfigurationIsRejected() {
        LegacyWifiConnector connector = legacyConnector();
        // The shadow's addNetwork now returns -1, the failure value.
        shadowOf((WifiManager) Host.application().getSystemService(Context.WIFI_SERVICE)).setAddNetworkFailure();
        connector.connect("Home", "secret", false, record);
        broadcast(NetworkInfo.DetailedState.CONNECTED, "\"Home\"");
        // Expects exactly one false: the later matching CONNECTED broadcast adds no true.
        assertEquals(List.of(false), results);
    }
}

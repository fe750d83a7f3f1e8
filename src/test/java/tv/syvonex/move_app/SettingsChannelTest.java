/*
 * Checks the answers of the plugins.syvonex/settings channel on a launched app: the measure system
 * from the default locale, version data from the manifest, the http.agent property, the package
 * name, and no reply for a method it doesn't know.
 */
package tv.syvonex.move_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsChannelTest {
    private Host host;

    @Before
    public void launch() {
        host = new Host();
    }

    private Host.Reply call(String method) {
        // Sends null arguments, since these methods take none.
        return host.call("plugins.syvonex/settings", method, null);
    }

    @Test
    public void measureSystemFollowsDefaultLocale() {
        // Two calls in one test show that the value is read on each call, not fixed at launch.
        Locale.setDefault(Locale.US);
        assertEquals("measuresystem_imperial", call("measure_system").value);
        Locale.setDefault(Locale.GERMANY);
        assertEquals("measuresystem_metric", call("measure_system").value);
    }

    @Test
    public void buildNumberIsManifestVersionCode() {
        assertEquals("1", call("build_number").value);
    }

    @Test
    public void httpAgentIsRuntimeProperty() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        try {
            assertEquals("Dalvik/2.1.0 (Linux; U; Android 15)", call("http_agent").value);
        } finally {
            // Cleared in finally so the property doesn't leak into later tests, even when the
            // assertion fails.
            System.clearProperty("http.agent");
        }
    }

    @Test
    public void packageNameIsApps() {
        assertEquals("tv.syvonex.move_app", call("package_name").value);
    }

    @Test
    public void versionNameIsManifests() {
        assertEquals("1.0.0", call("version_name").value);
    }

    @Test
    public void unknownMethodGetsNoReply() {
        assertFalse(call("volume").replied);
    }
}

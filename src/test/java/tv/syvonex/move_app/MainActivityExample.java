/*
 * Reads calls from the calls system property, sends each one to the app or to the simulated device
 * in order, and prints what comes back. A call with no reply yet is kept in pending, and the
 * pending calls are checked again after every line. A connect printed as "no reply" therefore
 * prints its result once a later "device available" answers it.
 */
package tv.syvonex.move_app;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity, sends each call of -Dcalls (separated by ';', each
 * "CHANNEL METHOD [key=value ...]") and prints its reply, then closes the app. Calls on the
 * channel "device" play the device: "grant", "ssid NAME", "available", "unavailable".
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {
    @Test
    public void run() {
        Host host = new Host();
        Map<Host.Reply, String> pending = new LinkedHashMap<>();
        // With the property unset, the single empty line splits to one word and is skipped.
        for (String line : System.getProperty("calls", "").split(";")) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2) continue;
            if (words[0].equals("device")) {
                device(words);
            } else {
                Map<String, Object> arguments = new HashMap<>();
                for (int i = 2; i < words.length; i++) {
                    // Limit 2 keeps any later '=' in the value, so password=a=b gives "a=b"; a
                    // word without '=' maps to null.
                    String[] pair = words[i].split("=", 2);
                    arguments.put(pair[0], pair.length > 1 ? pair[1] : null);
                }
                Host.Reply reply = host.call(words[0], words[1], arguments);
                System.out.println(line.trim() + " -> " + reply);
                if (!reply.replied) {
                    // Reply doesn't override equals, so each pending call is its own key;
                    // LinkedHashMap keeps the calls in the order they were sent.
                    pending.put(reply, line.trim());
                }
            }
            // Replies that arrive later, once the device has answered.
            for (Iterator<Map.Entry<Host.Reply, String>> it = pending.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Host.Reply, String> entry = it.next();
                if (entry.getKey().replied) {
                    System.out.println(entry.getValue() + " -> (later) " + entry.getKey());
                    it.remove();
                }
            }
        }
        host.close();
        System.out.println("app closed");
    }

    private static void device(String[] words) {
        switch (words[1]) {
            case "grant":
                Host.grantWifiPermissions();
                break;
            case "ssid":
                Host.setSsid(words.length > 2 ? words[2] : "");
                break;
            case "available":
            case "unavailable":
                Host.answerNetworkRequests(words[1].equals("available"));
                break;
            default:
                System.out.println("unknown device call: " + words[1]);
                // Returns without printing "done" for a device call it doesn't know.
                return;
        }
        System.out.println("device " + words[1] + " done");
    }
}

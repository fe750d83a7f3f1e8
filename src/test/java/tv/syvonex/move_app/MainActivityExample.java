package tv.syvonex.move_app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
        List<String> pending = new ArrayList<>();
        List<Host.Reply> replies = new ArrayList<>();
        for (String line : System.getProperty("calls", "").split(";")) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2) continue;
            if (words[0].equals("device")) {
                device(words);
            } else {
                Map<String, Object> arguments = new HashMap<>();
                for (int i = 2; i < words.length; i++) {
                    String[] pair = words[i].split("=", 2);
                    arguments.put(pair[0], pair.length > 1 ? pair[1] : null);
                }
                Host.Reply reply = host.call(words[0], words[1], arguments);
                System.out.println(line.trim() + " -> " + reply);
                if (!reply.replied) {
                    pending.add(line.trim());
                    replies.add(reply);
                }
            }
            // Replies that arrive later, once the device has answered.
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (replies.get(i).replied) {
                    System.out.println(pending.remove(i) + " -> (later) " + replies.remove(i));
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
                return;
        }
        System.out.println("device " + words[1] + " done");
    }
}

/*
 * Simulates losing and regaining the network through the shadow ConnectivityManager and checks how
 * OnlineChecker reports this to the current screen. Screen records each call as key and id. With
 * the network gone, three checks produce no calls; the fourth shows the "no network" message and
 * sends error and network_connection_error. After the network returns, two checks lead to
 * restartPlay, hideError and network_connection_ok, in that order.
 */
package ag.system;

import ag.Host;
import ag.a24h.R;
import ag.a24h.PlayActivity;
import ag.a24h.common.MessageFragment;
import ag.common.models.JObject;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class OnlineCheckerTest extends Host {

    /**
     * Records calls instead of acting on them, so the exact sequence can be asserted.
     */
    public static class Screen extends PlayActivity {
        final List<String> seen = new ArrayList<>();

        @Override
        public void call(String key, long id, JObject data) {
            seen.add(key + " " + id);
        }
    }

    @Test
    public void networkError() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The real network info is kept so it can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        OnlineChecker.checksOnline(0);

        shadowOf(cm).setActiveNetworkInfo(null);
        // Three failed checks in a row must not yet reach the screen.
        for (int i = 0; i < 3; i++) OnlineChecker.checksOnline();
        assertEquals(Arrays.asList(), screen.seen);
        // The fourth failed check sets the network error flag, writes the message into the
        // screen's messageText, and sends the two calls.
        OnlineChecker.checksOnline();
        assertTrue(MessageFragment.isErrorNetwork());
        assertEquals("Нет подключения к сети", ((TextView) screen.findViewById(R.id.messageText)).getText().toString());
        assertEquals(Arrays.asList("error 1", "network_connection_error 0"), screen.seen);

        shadowOf(cm).setActiveNetworkInfo(online);
        // The recovery assertions come after two checks with the network back.
        OnlineChecker.checksOnline();
        OnlineChecker.checksOnline();
        assertFalse(MessageFragment.isErrorNetwork());
        assertEquals(Arrays.asList("error 1", "network_connection_error 0", "restartPlay 0", "hideError 1",
                "network_connection_ok 0"), screen.seen);
    }
}

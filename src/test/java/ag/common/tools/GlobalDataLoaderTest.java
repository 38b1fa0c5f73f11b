/*
 * Runs Robolectric tests of GlobalDataLoader.start and its Loader callbacks, which are recorded in
 * lists and a counter. One test points the app at a closed port and then back at the API server,
 * checking that loading ends once with the user's data in DataMain and Filter. One runs with an
 * empty token and collects three 401 errors while still finishing. One puts a gated HTTP front
 * before the server, so that one task fails while another is held, and checks that onLoad waits
 * for the held one.
 */
package ag.common.tools;

import ag.Host;
import ag.a24h.api.Auth;
import ag.a24h.api.Message;
import ag.a24h.api.models.Categorie;
import ag.a24h.api.models.Filter;
import ag.a24h.tools.DataMain;
import ag.common.data.HTTPTransport;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class GlobalDataLoaderTest extends Host {
    private final List<String> info = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private int loads;

    /**
     * Every callback is recorded: onLoad counts, onInfo keeps texts, and onError keeps the code
     * and message.
     */
    private void start() {
        GlobalDataLoader.getInstance().start(new GlobalDataLoader.Loader() {
            public void onLoad() { loads++; }
            public void onInfo(String message) { info.add(message); }
            public void onError(int code, Message message) { errors.add(code); messages.add(message.message); }
        });
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loadsUserDataAfterServerComesBack() throws Exception {
        login("9001234567");
        int closed;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so requests fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        HTTPTransport.setBaseUrl("http://127.0.0.1:" + closed);
        start();
        // unreachable: code 0, retried (more failures than tasks) and not reported
        waitFor(() -> ShadowLog.getLogsForTag("GlobalDataLoader").stream()
                .filter(log -> log.msg.startsWith("onError: 0 ")).count() > 8);
        assertEquals(0, loads);
        assertTrue(errors.isEmpty());
        // Restoring the base URL lets the pending retries succeed without calling start again.
        HTTPTransport.setBaseUrl(server.baseUrl());
        waitFor(() -> loads > 0);
        // Half a second more of looper time shows that onLoad is not repeated.
        idle(500);
        assertEquals(1, loads);
        assertEquals(7, info.size());
        assertTrue(info.contains(WinTools.getString(ag.a24h.R.string.load_subscribe)));
        assertTrue(errors.isEmpty());
        DataMain data = DataMain.instance();
        // These values come from the server's seed data: subscriptions, the catalog, the open
        // channels and the filter tree.
        assertEquals(1, data.getSubscriptions()[0].packet.id);
        Categorie[] catalog = data.getCatalog();
        assertEquals(4, catalog.length);
        assertEquals(2, catalog[0].channels.length);
        assertEquals(2, catalog[0].channels[1].id);
        assertEquals(6, DataMain.accessChannels.length);
        assertEquals("Ночной канал", data.get(6).name);
        assertEquals(10, Filter.searchParent(12).id);
        assertEquals("Сериалы", Filter.searchVideo(31).name);
        assertNull(Filter.searchVideo(12));
    }

    @Test
    public void reportsHttpErrorsAndStillLoads() {
        // With an empty token, three requests get 401; each goes to onError with the server's
        // message, yet onLoad still comes once.
        HTTPTransport.setToken("");
        start();
        waitFor(() -> errors.size() == 3 && loads > 0);
        idle(500);
        assertEquals(1, loads);
        assertEquals(List.of(401, 401, 401), errors);
        assertEquals("Требуется авторизация", messages.get(0));
    }

    @Test
    public void failedTaskWaitsForTheLastOne() throws Exception {
        login("9001234567");
        // A front for the API stand-in: it holds /videos/sources and /channels at their gates, then
        // answers the first with 403 and hands the other on.
        Map<String, CountDownLatch> gates = Map.of("/videos/sources", new CountDownLatch(1), "/channels", new CountDownLatch(1));
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so held requests don't block the rest.
        front.setExecutor(Executors.newCachedThreadPool());
        front.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            try {
                // A gated path's handler thread blocks until the test counts down that path's
                // latch.
                if (gates.containsKey(path)) gates.get(path).await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            int code = 403;
            byte[] body = "{}".getBytes();
            // Every path except /videos/sources is passed on with the same Authorization header,
            // keeping the server's status and body.
            if (!path.equals("/videos/sources")) {
                HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
                c.setRequestProperty("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
                code = c.getResponseCode();
                body = c.getInputStream().readAllBytes();
            }
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        front.start();
        HTTPTransport.setBaseUrl("http://127.0.0.1:" + front.getAddress().getPort());
        start();
        // The test waits for six onLoad log entries while both gated requests are still held.
        waitFor(() -> ShadowLog.getLogsForTag("GlobalDataLoader").stream().filter(log -> log.msg.startsWith("onLoad:")).count() == 6);
        // Releasing /videos/sources yields a 403 through onError, but onLoad stays uncalled while
        // /channels is held.
        gates.get("/videos/sources").countDown();
        waitFor(() -> errors.contains(403));
        idle(500);
        assertEquals(0, loads);
        // Only after /channels answers does onLoad come, and only once.
        gates.get("/channels").countDown();
        waitFor(() -> loads > 0);
        idle(500);
        assertEquals(1, loads);
        front.stop(0);
    }
}

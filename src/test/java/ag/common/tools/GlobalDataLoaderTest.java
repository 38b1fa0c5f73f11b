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

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class GlobalDataLoaderTest extends Host {
    private final List<String> info = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private int loads;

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
        HTTPTransport.setBaseUrl(server.baseUrl());
        waitFor(() -> loads > 0);
        idle(500);
        assertEquals(1, loads);
        assertEquals(7, info.size());
        assertTrue(info.contains(WinTools.getString(ag.a24h.R.string.load_subscribe)));
        assertTrue(errors.isEmpty());
        DataMain data = DataMain.instance();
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
        HTTPTransport.setToken("");
        start();
        waitFor(() -> errors.size() == 3 && loads > 0);
        idle(500);
        assertEquals(1, loads);
        assertEquals(List.of(401, 401, 401), errors);
        assertEquals("Требуется авторизация", messages.get(0));
    }
}

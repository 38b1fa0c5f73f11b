package ag;

import ag.a24h.api.Auth;
import ag.common.data.HTTPTransport;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stub.api.ApiServer;

/**
 * Base of the tests: a fresh API server stand-in per test that the app is pointed at. The device
 * (stub.tv.TvDevice) is a TV with Play services and the TV provider stand-in.
 */
public abstract class Host {
    protected ApiServer server;

    @Before
    public void startServer() {
        Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { e.printStackTrace(); crash.uncaughtException(thread, e); });
        server = ApiServer.start(0, "stubs/server/seed.json");
        HTTPTransport.setBaseUrl(server.baseUrl());
    }

    /**
     * Logs the phone in through the API (its code sent, then given) and keeps the token, as the
     * app does.
     */
    protected void login(String phone) throws IOException {
        HTTPTransport.send("POST", "/auth/code", Collections.singletonMap("phone", phone));
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        body.put("code", server.lastCode(phone));
        HTTPTransport.setToken(HTTPTransport.gson.fromJson(HTTPTransport.send("POST", "/auth/login", body), Auth.Token.class).access_token);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds (at most 10 s
     * of real time).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

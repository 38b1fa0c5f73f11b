package ag;

import ag.common.data.HTTPTransport;

import android.app.Application;
import android.content.ComponentName;
import android.media.tv.TvContract;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stub.api.ApiServer;
import stub.tv.TvProvider;

/**
 * Base of the tests: a fresh API server stand-in per test that the app is pointed at, and the TV
 * provider stand-in.
 */
public abstract class Host {
    protected ApiServer server;

    @Before
    public void startServer() {
        sessionService();
        server = ApiServer.start(0, "stubs/server/seed.json");
        HTTPTransport.setBaseUrl(server.baseUrl());
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
    }

    /**
     * Robolectric binds services to a null binder; Firebase's session service gets a messenger
     * that takes its messages, as the service does on a device.
     */
    public static void sessionService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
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

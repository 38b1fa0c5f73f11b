/*
 * Runs FirebaseWrapper against the real Firebase SDKs inside Robolectric. Analytics events are
 * captured through a measurement event listener, remote config is awaited until its defaults are
 * active, and Crashlytics output is read back from the files the SDK writes under the app's files
 * directory. Performance collection is switched off and then checked to be on again after
 * initProperty. The test sets the static fields firebaseCrashlytics and mFireBaseAnalytics to null
 * to reach the paths where they are absent, so the order of its steps matters.
 */
package ag.common.wrapper;

import ag.Host;

import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class FirebaseWrapperTest extends Host {

    /** The Crashlytics files of the current session whose names start with the prefix. */
    private static String crashFiles(String prefix) {
        // Walks the files directory recursively and concatenates every matching file; any I/O
        // failure returns "" so that a waitFor caller simply polls again.
        StringBuilder text = new StringBuilder();
        try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getFilesDir().toPath())) {
            // Casting the stream's iterator method to Iterable lets a for-each loop run over the
            // Stream.
            for (Path f : (Iterable<Path>) files::iterator)
                if (f.getFileName().toString().startsWith(prefix)) text.append(new String(Files.readAllBytes(f)));
        } catch (Exception e) {
            return "";
        }
        return text.toString();
    }

    @Test
    public void firebase() {
        assertNotNull(FirebaseWrapper.getFireBaseAnalytics());
        List<String> logged = new ArrayList<>();
        // Each event is stored as name, MODEL parameter and item_id parameter; a missing parameter
        // prints as "null".
        AppMeasurementSdk.getInstance(RuntimeEnvironment.getApplication())
                .registerOnMeasurementEventListener((origin, name, params, time) -> logged.add(name + " " + params.get("MODEL") + " " + params.get("item_id")));
        FirebaseWrapper.logEvent("test_event");
        FirebaseWrapper.stat(12, "news");
        // logEvent must attach the device model and no item id, while stat must send
        // select_content with item_id 12 and no model.
        waitFor(() -> logged.containsAll(Arrays.asList("test_event " + Build.MODEL + " null", "select_content null 12")));

        FirebaseRemoteConfig config = FirebaseWrapper.getFireBaseRemoteConfig();
        // Waits until perf_disable is served from the defaults, so the boolean read next is the
        // default value, false.
        waitFor(() -> config.getValue("perf_disable").getSource() == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT);
        assertFalse(config.getBoolean("perf_disable"));

        // Before getFirebaseCrashlytics the throwable is dropped; after, it is recorded.
        FirebaseWrapper.firebaseCrashlytics = null;
        // With the Crashlytics field null, this exception must not reach the event files; the
        // later assertFalse checks that.
        FirebaseWrapper.recordException(new Exception("dropped one"));
        FirebaseWrapper.getFirebaseCrashlytics();
        FirebaseWrapper.recordException(new Exception("recorded one"));
        waitFor(() -> crashFiles("event").contains("recorded one"));
        assertFalse(crashFiles("event").contains("dropped one"));

        // A known ANDROID_ID lets the test find it in the Crashlytics keys file as device_serial
        // once initProperty has run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "serial-42");
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false);
        FirebaseWrapper.initProperty();
        assertTrue(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        waitFor(() -> crashFiles("keys").contains("\"device_serial\":\"serial-42\""));

        // Without analytics both calls stay quiet.
        FirebaseWrapper.mFireBaseAnalytics = null;
        // No assertion follows: with analytics null the test fails only if one of these calls
        // throws.
        FirebaseWrapper.logEvent("test_event");
        FirebaseWrapper.stat(12, "news");
    }
}

/*
 * Holds process-wide Firebase analytics, remote config and crash reporting handles in static
 * fields, and offers helpers that log events and exceptions through them. initFireBase must run
 * first: it initializes the Firebase app, fills the analytics and remote config fields and creates
 * the crash reporter. Until then logEvent and recordException do nothing, and stat only prints a
 * caught exception. Once defaults are set or a fetch is activated, the remote config flag
 * perf_disable turns performance collection off when true. Initialization errors are caught and
 * printed so startup continues, and a background thread then tags crash reports with the device
 * serial.
 */
package ag.common.wrapper;

import ag.a24h.Login2Activity;
import ag.a24h.R;
import ag.a24h.api.Device;
import ag.common.tools.WinTools;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class FirebaseWrapper extends Wrapper {
    private static final String TAG = FirebaseWrapper.class.getCanonicalName();
    /**
     * Null until initFireBase assigns it; logEvent checks for that, while stat relies on its catch
     * block instead.
     */
    public static FirebaseAnalytics mFireBaseAnalytics;
    public static FirebaseRemoteConfig mFireBaseRemoteConfig;
    /**
     * Created lazily by getFirebaseCrashlytics. recordException tests this field directly, so
     * exceptions are dropped until something has called the getter.
     */
    public static FirebaseCrashlytics firebaseCrashlytics;

    /**
     * Sends the named event with the device SDK level and model attached as string parameters.
     * Before initialization it silently does nothing.
     */
    public static void logEvent(String event) {
        if (mFireBaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("SDK", String.valueOf(Build.VERSION.SDK_INT));
            bundle.putString("MODEL", Build.MODEL);
            mFireBaseAnalytics.logEvent(event, bundle);
        }
    }

    public static FirebaseRemoteConfig getFireBaseRemoteConfig() {
        return mFireBaseRemoteConfig;
    }

    public static FirebaseAnalytics getFireBaseAnalytics() {
        return mFireBaseAnalytics;
    }

    /**
     * The first call looks up the shared instance and caches it in the field, and later calls
     * reuse it.
     */
    public static FirebaseCrashlytics getFirebaseCrashlytics() {
        if (firebaseCrashlytics == null) {
            firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        }
        return firebaseCrashlytics;
    }

    public static void recordException(Throwable throwable) {
        if (firebaseCrashlytics != null) {
            getFirebaseCrashlytics().recordException(throwable);
        }
    }

    public static void initFireBase() {
        try {
            // The Firebase app must exist before any of the instance lookups below succeed.
            FirebaseApp.initializeApp(WinTools.getContext());
            getFirebaseCrashlytics().setCrashlyticsCollectionEnabled(true);
            mFireBaseAnalytics = FirebaseAnalytics.getInstance(WinTools.getContext());
            // Set only when initialization gets this far without throwing.
            Login2Activity.bFirstStart=true;


            Log.i(TAG, new Gson().toJson(FirebasePerformance.getInstance().getAttributes()));

            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);

            mFireBaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // After the bundled defaults are applied, a true perf_disable turns performance
            // collection off. If applying them fails, the current value is only logged.
            mFireBaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                    .addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                boolean perf_disable = mFireBaseRemoteConfig.getBoolean("perf_disable");
                                Log.i(TAG, "perf_disable: " + perf_disable);
                                FirebasePerformance.getInstance().setPerformanceCollectionEnabled(!perf_disable);
                            } else {
                                Log.i(TAG, "perf_disable: " + "An error occurred while setting default parameters" + mFireBaseRemoteConfig.getBoolean("perf_disable"));
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    });


            // Fetches with a 3600 second cache expiry. A failed fetch rethrows its exception,
            // which fails the chained task and skips activation. A successful fetch activates the
            // values and applies perf_disable the same way as above.
            mFireBaseRemoteConfig.fetch(3600).continueWithTask(task -> {
                if (task.isSuccessful()) {
                    Log.i(TAG, ">perf_disable: !fetch");
                } else {
                    if (task.getException() != null) {
                        throw task.getException();
                    }
                }
                return mFireBaseRemoteConfig.activate();
            }).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    boolean perf_disable = mFireBaseRemoteConfig.getBoolean("perf_disable");
                    Log.i(TAG, "perf_disable: " + perf_disable);
                    FirebasePerformance.getInstance().setPerformanceCollectionEnabled(!perf_disable);
                } else {
                    // Handle errors
                    Log.i(TAG, ">perf_disable: " + "Handle errors");
                }
            });

            // Logs the values active at this moment, which need not yet include the asynchronous
            // defaults and fetch started above.
            for (Map.Entry<String, FirebaseRemoteConfigValue> entry : mFireBaseRemoteConfig.getAll().entrySet()) {
                Log.i(TAG, "FirebaseRemoteConfig Key: " + entry.getKey() + " Value: " + entry.getValue().asString());
            }

            // Sets a 600 second minimum fetch interval, which is applied asynchronously.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(600)
                    .build();
            mFireBaseRemoteConfig.setConfigSettingsAsync(configSettings);
            Log.i(TAG, "fpr_session_max_duration_min: " + mFireBaseRemoteConfig.getValue("fpr_session_max_duration_min").asString());

            mFireBaseRemoteConfig.activate();

            // This last fetch and activate only logs whether parameters changed; it does not
            // reapply perf_disable.
            mFireBaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d(TAG, "Config params updated: " + updated);
                    Log.i(TAG, "OnCompleteListener fpr_session_max_duration_min: " + mFireBaseRemoteConfig.getValue("fpr_session_max_duration_min").asString());

                }
            });

        } catch (
                NullPointerException | NoClassDefFoundError | NoSuchFieldError | NoSuchMethodError | ClassCircularityError | RejectedExecutionException | IllegalStateException | ArrayIndexOutOfBoundsException | VerifyError exception) {
            exception.printStackTrace();
        } catch (LinkageError | ClassCastException linkageError) {
            linkageError.printStackTrace();
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }

        // Started outside the try, so serial tagging still runs after any of the caught
        // initialization errors. The ID lookup and custom key are set off the calling thread, and
        // a RuntimeException there is only printed.
        Thread th = new Thread(
                () -> {
                    try {
                        String deviceSerial = Device.getUniqueID();
                        getFirebaseCrashlytics().setCustomKey("device_serial", deviceSerial);
                        Log.i(TAG, "FirebaseCrashlytics:" + deviceSerial);
                    } catch (RuntimeException exception) {
                        exception.printStackTrace();
                    }
                });
        th.start();
    }


    /**
     * Logs a select-content analytics event with the element id as a string and its name. Before
     * initialization the null analytics field throws, and the catch only prints it.
     */
    public static void stat(long elId, String name) {
        try {
            {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(elId));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
                mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the serial tagging synchronously on the calling thread and re-enables performance
     * collection, even if perf_disable had turned it off.
     */
    public static void initProperty() {
        try {
            String unique = Device.getUniqueID();
            getFirebaseCrashlytics().setCustomKey("device_serial", unique);
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
        } catch (NullPointerException | NoSuchFieldError | NoSuchMethodError | IllegalStateException exception) {
            exception.printStackTrace();
        }
    }


}

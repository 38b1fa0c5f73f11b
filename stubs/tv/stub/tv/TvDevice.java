// The device the app runs on under Robolectric, for the start command and the tests (robolectric.
// properties names it as the application). Before the app's own onCreate it makes the device a TV:
// the maker and model of the start's options (tv.maker, tv.model), Play services installed unless
// tv.gms=false, the TV's UI mode and no touch mode, Firebase and the app's caches of the device
// started anew as in a new process (Robolectric keeps statics between tests), public folders inside
// this run's external storage (FileProvider's roots found anew), the manifest's normal permissions
// granted as at install, the TV provider stand-in registered, and Firebase's session service bound
// to a messenger (Robolectric binds services to a null binder). It is not part of the app.
package stub.tv;

import ag.common.wrapper.FirebaseWrapper;
import ag.common.wrapper.FixProviderWrapper;
import ag.common.wrapper.NotificationWrapper;
import ag.system.OnlineChecker;

import android.Manifest;
import android.app.ActivityThread;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.tv.TvContract;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

public class TvDevice extends ag.tv.a24h.a24hApplication {

    @Override
    public void onCreate() {
        ShadowBuild.setManufacturer(System.getProperty("tv.maker", "unknown"));
        ShadowBuild.setModel(System.getProperty("tv.model", "unknown"));
        if (Boolean.parseBoolean(System.getProperty("tv.gms", "true"))) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(getPackageManager()).installPackage(gms);
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        shadowOf((UiModeManager) getSystemService(UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        FirebaseApp.clearInstancesForTest();
        FirebaseWrapper.firebaseCrashlytics = null;
        ReflectionHelpers.setStaticField(NotificationWrapper.class, "AndroidChannelId", 0L);
        ReflectionHelpers.setStaticField(NotificationWrapper.class, "AndroidTvChannelId", 0L);
        ReflectionHelpers.setStaticField(OnlineChecker.class, "cm", null);
        FixProviderWrapper.setFixProvider("");
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        super.onCreate();
    }
}

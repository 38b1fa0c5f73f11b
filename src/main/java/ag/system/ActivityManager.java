/*
 * Holds the activity classes that other code opens for settings, playback, programs, the two
 * archive views and the start screen. They are public static fields, so any code can reassign them
 * at run time.
 */
package ag.system;

import ag.a24h.Login2Activity;
import ag.a24h.PlayActivity;
import ag.a24h.settings2.Settings2Activity;
import ag.a24h.v5.archive.MultiActivity;
import ag.a24h.v5.archive.SingleActivity;
import ag.a24h.v5.program.ProgramActivity;

import android.util.Log;

public class ActivityManager {
    private static final String TAG = ActivityManager.class.getName();

    public static Class<?> settingsActivity = Settings2Activity.class;
    public static Class<?> playActivity = PlayActivity.class;
    public static Class<?> programActivity = ProgramActivity.class;
    public static Class<?> multiActivity = MultiActivity.class;
    public static Class<?> singleActivity = SingleActivity.class;
    public static Class<?> startActivity = Login2Activity.class;

    /**
     * The field is assigned before getName is called for the log, so a null argument is stored and
     * then throws.
     */
    public static void setStartActivity(Class<?> activity){
        startActivity = activity;
        Log.i(TAG,"startActivity: "+activity.getName());
    }

    public static Class<?> getStartActivity() {
        return startActivity;
    }
}

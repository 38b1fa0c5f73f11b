package ag.common.tools;

import ag.a24h.R;
import ag.a24h.common.EventsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The application context and the activity in front.
 */
public class WinTools {
    private static Context context;
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        WinTools.context = context;
    }

    public static void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /**
     * Forgets the activity if it is still the current one.
     */
    public static void clearCurrentActivity(Activity activity) {
        if (current.get() == activity)
            current = new WeakReference<>(null);
    }

    public static Activity CurrentActivity() {
        return current.get();
    }

    /**
     * The current activity where it is an EventsActivity, else null.
     */
    public static EventsActivity getActivity() {
        Activity activity = current.get();
        return activity instanceof EventsActivity ? (EventsActivity) activity : null;
    }

    /**
     * Id 0 (a task without a message) gives "".
     */
    public static String getString(int id) {
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Asks whether to leave the app; yes tells the application and closes the app's activities.
     */
    public static void exitConfirm() {
        Activity activity = CurrentActivity();
        if (activity == null || activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    GlobalVar.GlobalVars().app().onExitApp();
                    activity.finishAffinity();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}

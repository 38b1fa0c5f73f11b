package ag.common.tools;

import ag.a24h.a24hApplication;
import ag.a24h.api.Message;
import ag.a24h.common.EventsActivity;
import ag.common.models.JObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

/**
 * Application-wide state: preferences, and actions and errors sent to the current activity.
 */
public class GlobalVar {
    private static GlobalVar globalVar;

    public static GlobalVar GlobalVars() {
        if (globalVar == null)
            globalVar = new GlobalVar();
        return globalVar;
    }

    public a24hApplication app() {
        return a24hApplication.getSelf();
    }

    private SharedPreferences preferences() {
        return WinTools.getContext().getSharedPreferences("a24h", Context.MODE_PRIVATE);
    }

    public long getPrefLong(String name, long value) {
        return preferences().getLong(name, value);
    }

    public void setPrefLong(String name, long value) {
        preferences().edit().putLong(name, value).apply();
    }

    public int getPrefInt(String name, int value) {
        return preferences().getInt(name, value);
    }

    public void setPrefInt(String name, int value) {
        preferences().edit().putInt(name, value).apply();
    }

    public boolean getPrefBoolean(String name, boolean value) {
        return preferences().getBoolean(name, value);
    }

    /**
     * An unset string reads as "".
     */
    public String getPrefStr(String name) {
        return preferences().getString(name, "");
    }

    public void setPrefStr(String name, String value) {
        preferences().edit().putString(name, value).apply();
    }

    public void action(String key, long id) {
        action(key, id, null);
    }

    /**
     * Delivers the event to the current activity and its frames on the main thread; without a
     * current activity it is dropped.
     */
    public void action(String key, long id, JObject data) {
        EventsActivity activity = WinTools.getActivity();
        if (activity == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper())
            activity.callMain(key, id, data);
        else
            activity.runOnUiThread(() -> activity.callMain(key, id, data));
    }

    /**
     * Shown by the activity's MessageFragment; id tells the errors apart, 1 is the network error.
     */
    public void error(Message message, long id) {
        action("error", id, message);
    }

    public void hideError(long id) {
        action("hideError", id);
    }

    public static boolean isBack(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE;
    }

    public static boolean isEnter(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    /**
     * Fills the mask's placeholder characters with the text's characters in order; placeholders
     * past the end of the text stay as they are.
     */
    public static String maskedText(String mask, String text, char placeholder) {
        StringBuilder result = new StringBuilder();
        int pos = 0;
        for (char c : mask.toCharArray()) {
            if (c == placeholder && text != null && pos < text.length())
                result.append(text.charAt(pos++));
            else
                result.append(c);
        }
        return result.toString();
    }

    /**
     * Scales a value of the 1920 px wide design to the screen's width.
     */
    public static int scaleVal(int value) {
        return value * WinTools.getContext().getResources().getDisplayMetrics().widthPixels / 1920;
    }
}

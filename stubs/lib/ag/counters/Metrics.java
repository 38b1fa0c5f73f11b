// Stand-in for the app's counters client. The counters service is an analytics server that can't
// be had here, so this writes each counter to the log (tag "Metrics") and sends nothing.
package ag.counters;

import android.util.Log;

public class Metrics {
    private static final String TAG = "Metrics";

    public static void page(String page, String value) {
        Log.i(TAG, "page " + page + " " + value);
    }

    public static void page(String page, long value) {
        page(page, String.valueOf(value));
    }

    public static void event(String event, String value) {
        Log.i(TAG, "event " + event + " " + value);
    }

    public static void event(String event, long value) {
        event(event, String.valueOf(value));
    }

    public static void back(String page, String value) {
        Log.i(TAG, "back " + page + " " + value);
    }

    public static void backPage(long count) {
        Log.i(TAG, "backPage " + count);
    }
}

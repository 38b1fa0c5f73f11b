package ag.a24h.common.events;

import android.app.Activity;

/**
 * Result codes of the app's screens.
 */
public enum ActivityResult {
    /**
     * The login activity starts the app.
     */
    start_app(Activity.RESULT_FIRST_USER);

    private final int index;

    ActivityResult(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }
}

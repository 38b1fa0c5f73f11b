package ag.a24h.common;

import ag.common.models.JObject;

import android.view.KeyEvent;

/**
 * A part of a screen that hears the activity's events and sees its keys first.
 */
public interface EventsFrame {
    void call(String key, long id, JObject data);

    /**
     * True where the frame used the key.
     */
    boolean dispatchKeyEvent(KeyEvent event);

    /**
     * Takes the focus; true where it did.
     */
    boolean focus();
}

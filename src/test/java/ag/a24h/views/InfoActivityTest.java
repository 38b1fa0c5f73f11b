/*
 * Runs Robolectric tests of InfoActivity on a 1920x1080 Russian TV screen. The test opens it with
 * a title and HTML text, then advances the main looper's clock and presses D-pad keys, watching
 * the scroll offset and the top and bottom shadow views. It ends with the back button and with an
 * intent that has no extras. The text and key helpers are shared with the other view tests.
 */
package ag.a24h.views;

import ag.Host;
import ag.a24h.R;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-w1920dp-h1080dp-television")
public class InfoActivityTest extends Host {

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses the key (0: none), then runs the main looper on. */
    static void key(Activity a, int code, int ms) {
        // Only ACTION_DOWN is sent. With code 0 the call just advances the looper, which lets
        // timed scrolling run.
        if (code != 0) a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTextScrollsAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        InfoActivity a = Robolectric.buildActivity(InfoActivity.class, new Intent(intent).putExtra("title", "Соглашение")
                .putExtra("text", "<b>Пункт</b>" + "<p>строка</p>".repeat(14))).setup().get();
        View scroll = a.findViewById(R.id.scrollContainer), up = a.findViewById(R.id.shadow_up), down = a.findViewById(R.id.shadow_down);
        assertEquals("Соглашение", text(a, R.id.title));
        assertTrue(text(a, R.id.agreements).startsWith("Пункт"));
        // Nothing has moved after 4.9 s, but by 5.5 s the offset is past 5 and both shadows show,
        // so scrolling starts on its own between those times.
        key(a, 0, 4900);
        assertEquals(0, scroll.getScrollY());
        key(a, 0, 600);
        int y = scroll.getScrollY();
        assertTrue(y > 5 && up.getVisibility() == View.VISIBLE && down.getVisibility() == View.VISIBLE);
        // After an up press the offset holds at y for a full second of looper time; the same holds
        // after a down press below.
        key(a, KeyEvent.KEYCODE_DPAD_UP, 1000);
        assertEquals(y, scroll.getScrollY());
        key(a, KeyEvent.KEYCODE_DPAD_UP, 100);
        y = scroll.getScrollY();
        key(a, KeyEvent.KEYCODE_DPAD_DOWN, 1000);
        assertEquals(y, scroll.getScrollY());
        key(a, KeyEvent.KEYCODE_DPAD_UP, 2000);
        assertEquals(0, scroll.getScrollY());
        assertEquals(View.GONE, up.getVisibility());
        // Forty seconds of down reaches the end, where the offset is the text view's height less
        // 480 and the bottom shadow hides.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN, 40000);
        assertEquals(a.findViewById(R.id.agreements).getHeight() - 480, scroll.getScrollY());
        assertEquals(View.GONE, down.getVisibility());
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
        // The plain intent has no title extra, so the title falls back to the app name.
        a = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertEquals(a.getString(R.string.app_name), text(a, R.id.title));
    }
}

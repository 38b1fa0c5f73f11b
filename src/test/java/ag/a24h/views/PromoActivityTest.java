/*
 * Runs Robolectric tests of PromoActivity for a text Destination, an image Destination and a null
 * promo. The text case checks that the description is trimmed and scrolls with the D-pad, with the
 * fideUp and fideDown views hiding at the ends. The image case waits for a picture fetched from
 * the test server and closes on click. A null promo finishes at setup.
 */
package ag.a24h.views;

import ag.Host;
import ag.a24h.R;
import ag.a24h.api.models.system.Destination;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static ag.a24h.views.InfoActivityTest.key;
import static ag.a24h.views.InfoActivityTest.text;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-w1920dp-h1080dp-television")
public class PromoActivityTest extends Host {

    /**
     * Each call builds and sets up a new activity, passing the promo as the "promo" extra.
     */
    private static PromoActivity start(Destination promo) {
        return Robolectric.buildActivity(PromoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PromoActivity.class).putExtra("promo", promo)).setup().get();
    }

    @Test
    public void showsTextOrImage() {
        Destination d = new Destination(1, "text", 0);
        d.title = "Акция";
        // The leading space is there for the trim check, and the ten lines give the description
        // room to scroll.
        d.description = " " + "строка\n".repeat(10);
        PromoActivity a = start(d);
        TextView text = a.findViewById(R.id.description);
        View up = a.findViewById(R.id.fideUp);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textMain).getVisibility());
        assertEquals("Акция", text(a, R.id.title));
        assertEquals(d.description.trim(), text.getText().toString());
        // Four seconds of down moves the offset to at least 50 and shows the top fade.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN, 4000);
        int y = text.getScrollY();
        assertTrue(y >= 50 && up.getVisibility() == View.VISIBLE);
        // After an up press the offset holds for a second; a longer up press returns it to 0 and
        // hides the top fade.
        key(a, KeyEvent.KEYCODE_DPAD_UP, 1000);
        assertEquals(y, text.getScrollY());
        key(a, KeyEvent.KEYCODE_DPAD_UP, 4000);
        assertEquals(0, text.getScrollY());
        assertEquals(View.GONE, up.getVisibility());
        // Twenty seconds of down reaches the bottom, where the bottom fade is gone.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN, 20000);
        assertEquals(text.getLineCount() * 24, text.getScrollY());
        assertEquals(View.GONE, a.findViewById(R.id.fideDown).getVisibility());

        d = new Destination(2, "image", 0);
        // The image source is a file path on the test server, and the test only waits until some
        // drawable is set.
        d.src = server.baseUrl() + "/files/a24h.apk";
        a = start(d);
        ImageButton image = a.findViewById(R.id.imageMain);
        assertEquals(View.VISIBLE, image.getVisibility());
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        assertTrue(a.isFinishing());
        // A null promo makes setup finish the activity.
        assertTrue(start(null).isFinishing());
    }
}

/*
 * Robolectric tests that a first login on a device from a given manufacturer opens that maker's
 * gift screen, or HomeActivity, and that the backend then lists the matching packet in the user's
 * subscriptions. startOn sets the Build manufacturer and model, logs in a fresh phone, starts
 * TvLoginActivity and returns the first started intent that names a component. The second test
 * clicks through the Haier gift screen and hands its start_app result back to the same login
 * activity, which then opens HomeActivity.
 */
package ag.tv.a24h;

import ag.Host;
import ag.a24h.api.models.Subscription;
import ag.a24h.common.events.ActivityResult;
import ag.a24h.home.HomeActivity;
import ag.common.data.HTTPTransport;
import ag.common.tools.TimeFunc;
import ag.tv.a24h.welcome.HairActivity;
import ag.tv.a24h.welcome.WildredActivity;
import ag.tv.a24h.welcome.XiaomiActivity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.util.Date;

import static ag.tv.a24h.LoginFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class GiftTest extends Host {
    /**
     * Incremented before each login, so successive startOn calls use different phones.
     */
    private static int phones = 0;
    /**
     * Set by startOn and kept so a gift screen's result can be delivered back to this same login
     * activity.
     */
    private TvLoginActivity login;

    /**
     * A new user starts the app on the maker's device: the screen the login opens.
     */
    private Intent startOn(String maker, String model) throws IOException {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setModel(model);
        // Example: the first call logs in 9000000001 and the second 9000000002; past 99 the %02d
        // still prints every digit, so the number grows longer.
        login(String.format("90000000%02d", ++phones));
        login = LoginFlowTest.start(null);
        Intent next;
        // The login may start intents without a component before the screen; each is taken off the
        // queue and skipped until an explicit one arrives.
        do {
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            next = shadowOf(login).getNextStartedActivity();
        } while (next.getComponent() == null);
        return next;
    }

    @Test
    public void vendorsActivateTheirKeys() throws IOException {
        // Each row holds a manufacturer, the screen expected first and the packet id the
        // subscriptions must contain; the model is the same for all rows, so only the manufacturer
        // decides.
        Object[][] vendors = {{"Sony", WildredActivity.class, 112}, {"Selenga", HomeActivity.class, 73},
                {"Haier", HairActivity.class, 102}, {"HiBox", HomeActivity.class, 62}, {"Yandex", HomeActivity.class, 61},
                {"SberDevices", HomeActivity.class, 62}, {"iconBIT", WildredActivity.class, 103},
                {"Xiaomi", XiaomiActivity.class, 60}, {"WildRed", WildredActivity.class, 103}, {"unknown", HomeActivity.class, 5}};
        for (Object[] vendor : vendors) {
            Intent screen = startOn((String) vendor[0], "MiTV-4A");
            assertEquals((String) vendor[0], ((Class<?>) vendor[1]).getName(), screen.getComponent().getClassName());
            String subscriptions = HTTPTransport.send("GET", "/users/self/subscriptions", null);
            // The trailing comma keeps the id from matching a longer one; for Sony the text
            // searched is "packet":{"id":112, and the failure message starts with the vendor.
            assertTrue(vendor[0] + subscriptions, subscriptions.contains("\"packet\":{\"id\":" + vendor[2] + ","));
            // HomeActivity gets no subscription extra, so the extra's packet id is checked only
            // for gift screens.
            if (vendor[1] != HomeActivity.class)
                assertEquals(vendor[2], (int) ((Subscription) screen.getSerializableExtra("subscription")).packet.id);
        }
    }

    @Test
    public void giftScreensShowTheirGiftAndStartApp() throws IOException {
        Intent screen = startOn("Haier", "");
        HairActivity hair = Robolectric.buildActivity(HairActivity.class, screen).setup().get();
        // 90 * 86400000L is 7,776,000,000 ms, which overflows an int, hence the long literal; the
        // shown end date is today plus 90 days in the app's day format.
        assertEquals(TimeFunc.dayHumanFormat().format(new Date(System.currentTimeMillis() + 90 * 86400000L)), text(hair, R.id.stopAt));
        hair.findViewById(R.id.nextButton).performClick();
        assertTrue(hair.isFinishing());
        assertEquals(ActivityResult.start_app.index(), shadowOf(hair).getResultCode());
        // Passes the gift screen's result back to the login activity as Android would when it
        // finishes; the login then starts HomeActivity.
        shadowOf(login).receiveResult(screen, shadowOf(hair).getResultCode(), null);
        assertEquals(HomeActivity.class.getName(), LoginFlowTest.started(login));

        XiaomiActivity xiaomi = Robolectric.buildActivity(XiaomiActivity.class, startOn("Xiaomi", "MiTV-4A")).setup().get();
        assertEquals(xiaomi.getString(R.string.xiaome_message_3), text(xiaomi, R.id.message));
        // Built with no intent, so no subscription extra; the screen finishes at once.
        assertTrue(Robolectric.buildActivity(WildredActivity.class).setup().get().isFinishing());
    }
}

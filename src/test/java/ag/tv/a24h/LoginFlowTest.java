/*
 * Robolectric tests of TvLoginActivity: login with a phone and SMS code, registering a new phone
 * through promo screens, paging the agreement text with the D-pad, guest start with skip, app
 * update on a saved token, and deep-link mapping. The static helpers here are also used by
 * GiftTest; each step waits with Host's waitFor until a view is shown or an activity is started,
 * because the screens change asynchronously. The code accepted for a phone is read from
 * server.lastCode after the phone step has asked for one.
 */
package ag.tv.a24h;

import ag.Host;
import ag.a24h.api.Partner;
import ag.a24h.api.models.system.Period;
import ag.a24h.home.HomeActivity;
import ag.a24h.settings2.Settings2Activity;
import ag.common.data.HTTPTransport;
import ag.common.tools.TimeFunc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stub.tv.TvConsole;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class LoginFlowTest extends Host {

    /**
     * setup() creates, starts and resumes the activity; a null intent starts it the way a plain
     * launch does.
     */
    static TvLoginActivity start(Intent intent) {
        return Robolectric.buildActivity(TvLoginActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The null check comes first because the current layout may not contain the id at all.
     */
    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id) != null && activity.findViewById(id).isShown();
    }

    /**
     * Sends a DOWN then an UP of the same key, as a remote does, so handlers acting on either edge
     * see it.
     */
    static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Every form here is submitted with the shared nextButton after its field is filled.
     */
    static void enter(Activity activity, int field, String value) {
        ((TextView) activity.findViewById(field)).setText(value);
        activity.findViewById(R.id.nextButton).performClick();
    }

    /**
     * Takes the next started intent off the queue, so a second call sees the following one; the
     * intent is expected to be explicit.
     */
    static String started(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startRunsTypedSession() throws Exception {
        // Scripted console input; "code" is a placeholder replaced when it is read, because the
        // SMS code exists only after the phone step has run. Once the queue is empty, every read
        // returns "quit".
        Deque<String> typed = new ArrayDeque<>(Arrays.asList("text 9001234567", "key DPAD_DOWN", "key DPAD_CENTER", "code", "key DPAD_DOWN", "key DPAD_CENTER"));
        ByteArrayOutputStream screen = new ByteArrayOutputStream();
        new TvConsole().session(server, () -> {
            String next = typed.isEmpty() ? "quit" : typed.poll();
            return next.equals("code") ? "text " + server.lastCode("9001234567") : next;
        }, new PrintStream(screen, true, "UTF-8"));
        String out = screen.toString("UTF-8");
        // Each screen prints as "== ActivityName" followed by two-space-indented view texts tagged
        // with #id; an empty field shows as [].
        assertTrue(out, out.startsWith("== TvLoginActivity\n  Введите номер телефона #title\n  [] #phone"));
        assertTrue(out, out.contains("  Введите код из SMS #title"));
        // The session ends on HomeActivity with no focused view.
        assertTrue(out, out.endsWith("== HomeActivity\n  Главная #title\nfocus: none\n"));
    }

    @Test
    public void knownPhoneLogsInWithItsCode() {
        TvLoginActivity login = start(null);
        waitFor(() -> shown(login, R.id.phone));
        // A first start without a token shows none of the splash, the version line or the skip
        // button.
        assertFalse(shown(login, R.id.splash) || shown(login, R.id.versionTop) || shown(login, R.id.skipButton));
        enter(login, R.id.phone, "9001234567");
        waitFor(() -> shown(login, R.id.code_main));
        assertEquals("Введите код из SMS", text(login, R.id.title));
        // A wrong code keeps the code screen and shows an error message, after which the right
        // code is still accepted.
        enter(login, R.id.code, "00000");
        waitFor(() -> shown(login, R.id.messageText));
        assertEquals("Неверный код", text(login, R.id.messageText));
        enter(login, R.id.code, server.lastCode("9001234567"));
        assertEquals(HomeActivity.class.getName(), started(login));
        // Success both finishes the login and leaves a token stored.
        assertTrue(login.isFinishing() && HTTPTransport.tokenExist());
    }

    @Test
    public void newPhoneGoesThroughPromos() {
        TvLoginActivity login = start(null);
        waitFor(() -> shown(login, R.id.phone));
        enter(login, R.id.phone, "9005550000");
        // An unregistered phone opens the newPhone screen with the number formatted; BACK returns
        // to phone entry and the same number leads there again.
        waitFor(() -> shown(login, R.id.newPhone));
        assertEquals("Номер +7 (900) 555-00-00 ещё не зарегистрирован", text(login, R.id.newPhone));
        assertEquals("Вам доступно 7 дней бесплатного просмотра", text(login, R.id.welcome_new_fine));
        key(login, KeyEvent.KEYCODE_BACK);
        waitFor(() -> shown(login, R.id.phone));
        enter(login, R.id.phone, "9005550000");
        waitFor(() -> shown(login, R.id.newPhone));
        // The privacy policy picked, focus away and back: the agreement text is shown, and Enter opens it.
        TextView info = login.findViewById(R.id.welcome_new_info);
        info.requestFocus();
        // DPAD_RIGHT moves the text to its second page; after focus leaves and returns, the assert
        // below finds the first page again, with page 601.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        login.findViewById(R.id.nextButton).requestFocus();
        info.requestFocus();
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(Html.fromHtml(login.getString(R.string.welcome_new_info2)).toString(), text(login, R.id.welcome_new_info));
        // Read without waiting: the page activity is started synchronously by the key.
        assertEquals(601, shadowOf(login).getNextStartedActivity().getIntExtra("page", 0));
        login.findViewById(R.id.nextButton).performClick();
        waitFor(() -> shown(login, R.id.code_main));
        assertEquals("Введите код из SMS, чтобы зарегистрироваться", text(login, R.id.title));
        enter(login, R.id.code, server.lastCode("9005550000"));
        // The promo view can be shown before its date is filled in, so the wait also requires
        // text.
        waitFor(() -> shown(login, R.id.promoTime) && !text(login, R.id.promoTime).isEmpty());
        // 7 * 86400000L is 604,800,000 ms, so the expected end is today plus seven days.
        String end = TimeFunc.dayHumanFormat().format(new Date(System.currentTimeMillis() + 7 * 86400000L));
        assertEquals(end, text(login, R.id.promoTime));
        login.findViewById(R.id.nextButton).performClick();
        assertEquals(HomeActivity.class.getName(), started(login));
    }

    @Test
    public void agreementPagesByDpad() {
        TvLoginActivity login = start(null);
        waitFor(() -> shown(login, R.id.welcome_new_info));
        TextView info = login.findViewById(R.id.welcome_new_info);
        info.requestFocus();
        assertEquals(Html.fromHtml(login.getString(R.string.welcome_new_info2)).toString(), info.getText().toString());
        // Each step is a key, the page extra expected on DPAD_CENTER and the text expected after
        // the key: DOWN and RIGHT lead to 603, UP and LEFT back to 601.
        int[][] steps = {{KeyEvent.KEYCODE_DPAD_DOWN, 603, R.string.welcome_new_info3}, {KeyEvent.KEYCODE_DPAD_UP, 601, R.string.welcome_new_info2},
                {KeyEvent.KEYCODE_DPAD_RIGHT, 603, R.string.welcome_new_info3}, {KeyEvent.KEYCODE_DPAD_LEFT, 601, R.string.welcome_new_info2}};
        for (int[] step : steps) {
            // True means the view consumed the move instead of letting focus travel.
            assertTrue(info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, step[0])));
            assertEquals(Html.fromHtml(login.getString(step[2])).toString(), info.getText().toString());
            info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            Intent page = shadowOf(login).getNextStartedActivity();
            assertEquals(Settings2Activity.class.getName(), page.getComponent().getClassName());
            assertEquals(step[1], page.getIntExtra("page", 0));
        }
        // On the first page UP is not consumed, so focus can leave the view.
        assertFalse("up in the first state moves on", info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
    }

    @Test
    public void guestStartWelcomesAndSkips() {
        // The network name sent by the test server makes the login open the guest welcome with the
        // free-time text.
        server.setNetwork("city");
        TvLoginActivity login = start(null);
        waitFor(() -> shown(login, R.id.freeTime));
        assertEquals("14 дней бесплатно для новых зрителей", text(login, R.id.freeTime));
        Partner.setActivePartner(new Partner(0, "unknown", new Period(0, 1, 0)));
        // After the active partner is replaced, a network call redraws the free-time text from
        // that partner's Period.
        login.callMain("network", 0, null);
        assertEquals("1 месяц бесплатно для новых зрителей", text(login, R.id.freeTime));
        // BACK on the welcome screen opens a dialog instead of leaving.
        key(login, KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        login.findViewById(R.id.btnNext).performClick();
        waitFor(() -> shown(login, R.id.phone));
        // Phone entry reached from the guest welcome offers skipping, which goes straight to
        // HomeActivity.
        assertEquals("Пропустить", text(login, R.id.skipButton));
        login.findViewById(R.id.skipButton).performClick();
        assertEquals(HomeActivity.class.getName(), started(login));

        // Clears the token so the next start is not logged in; enter_phone opens phone entry with
        // neither the free-time text nor skip.
        HTTPTransport.setToken("");
        TvLoginActivity asked = start(new Intent().putExtra("enter_phone", true));
        waitFor(() -> shown(asked, R.id.phone));
        assertFalse(shown(asked, R.id.freeTime) || shown(asked, R.id.skipButton));
    }

    @Test
    public void savedTokenUpdatesAppThenStarts() throws Exception {
        // With a saved token the login first starts a package install whose data URI opens through
        // the content resolver, and only then HomeActivity; the install intent must be taken off
        // the queue before started().
        login("9001234567");
        TvLoginActivity login = start(null);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(login.getContentResolver().openInputStream(install.getData()));
        assertEquals(HomeActivity.class.getName(), started(login));
    }

    @Test
    public void deepLinksMapToActionsAndCount() {
        // Each row holds a link, the action the login sets on its intent and the Metrics log line
        // expected, or null where no deep action may be logged.
        String[][] links = {{"24h://ag.tv.a24h/packet/103", "PACKET", "event deep_action_packet 103"},
                {"24h://ag.tv.a24h/packet/5/home/", "HOME", "event deep_action_home 5"},
                {"24h://ag.tv.a24h/channels/7", "CHANNEL", "event deep_action_channel 7"},
                {"24h://ag.tv.a24h/unknown/9", Intent.ACTION_VIEW, null}};
        for (String[] link : links) {
            // Cleared per row so an earlier link's event can't satisfy this row's check.
            ShadowLog.clear();
            TvLoginActivity login = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])));
            assertEquals(link[1], login.getIntent().getAction());
            assertEquals(link[2] != null, ShadowLog.getLogsForTag("Metrics").stream().anyMatch(item -> item.msg.equals(link[2])));
            // No other deep_action event may be logged for this link.
            assertFalse(ShadowLog.getLogsForTag("Metrics").stream().anyMatch(item -> item.msg.startsWith("event deep_action") && !item.msg.equals(link[2])));
        }
    }
}

/*
 * Runs Robolectric tests of AtvBrowserFragment attached to a fresh HomeActivity in open. The tests
 * cover messages from the activity's callMain reaching the fragment, showVideo picking single or
 * multi-episode screens, showFilter turning filter ids into parent, sub id and type, and
 * showProduct. They also cover the PIN prompt for an adult video and playChannel's access and time
 * checks. Started activities are taken in order from the home shadow's queue, and API loaders are
 * counted through proxies sharing one counter.
 */
package ag.a24h.widgets;

import ag.Host;
import ag.a24h.PlayActivity;
import ag.a24h.R;
import ag.a24h.api.Auth;
import ag.a24h.api.Users;
import ag.a24h.api.models.*;
import ag.a24h.common.AtvFragment;
import ag.a24h.filters.BrowserFilterActivity;
import ag.a24h.home.HomeActivity;
import ag.a24h.tools.DataMain;
import ag.a24h.v5.archive.*;
import ag.a24h.v5.program.ProgramActivity;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;

import static ag.a24h.views.InfoActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class AtvBrowserFragmentTest extends Host {
    private HomeActivity home;
    private AtvBrowserFragment f;
    /**
     * This counter is shared by every proxy from on, so each wait compares it with a running
     * total.
     */
    private int loads;

    @Before
    public void open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        f = new AtvBrowserFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
    }

    /** An API loader counting its onLoad calls. */
    private <T> T on(Class<T> type) {
        // A dynamic proxy of the loader interface increments loads on each onLoad call and returns
        // null from every method.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals("onLoad") ? loads++ : null));
    }

    /** Logs in as the seed user, then runs one more load. */
    private void login(Runnable load) {
        String tel = "9001234567";
        Auth.sendCode(tel, on(Auth.codeSent.class));
        // Each wait targets the running total: 1 after the code is sent, 2 after the token and 3
        // after the extra load, so the steps run strictly in order.
        waitFor(() -> loads == 1);
        Auth.login(tel, server.lastCode(tel), on(Auth.accessToken.class));
        waitFor(() -> loads == 2);
        load.run();
        waitFor(() -> loads == 3);
    }

    private Intent started(Class<?> type) {
        Intent[] n = {null};
        // Each call consumes the next started intent, so calls must match starts in the order they
        // happened.
        waitFor(() -> (n[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(type.getName(), n[0].getComponent().getClassName());
        return n[0];
    }

    private String filter() {
        Intent i = started(BrowserFilterActivity.class);
        // Gives "id sub type", with a missing long extra read as 0, for example "10 0 program".
        return i.getLongExtra("filter_id", 0) + " " + i.getLongExtra("filter_sub_id", 0) + " " + i.getStringExtra("filter_type");
    }

    private Video video(Class<?> type) {
        return (Video) started(type).getSerializableExtra("video");
    }

    private static boolean heard(String e) {
        // A main call reached the fragment when its event name appears in the log under
        // AtvFragment's class name.
        return ShadowLog.getLogsForTag(AtvFragment.class.getName()).stream().anyMatch(l -> l.msg.contains(e));
    }

    @Test
    public void framesVideosFiltersAndProducts() {
        home.callMain("ping", 1, null);
        assertTrue(heard("ping"));
        // Per the seed data, video 1 opens SingleActivity and video 2 opens MultiActivity with
        // three episodes.
        f.showVideo(1);
        assertEquals(1, video(SingleActivity.class).id);
        f.showVideo(2);
        assertEquals(3, video(MultiActivity.class).episodes.length);

        Program.filters25(on(Filter.Loader.class));
        Video.filters(on(Filter.Loader.class));
        // showFilter needs both filter lists loaded, so this waits for both loads.
        waitFor(() -> loads == 2);
        // Program filter 11 sits under parent 10 and is sent as 10 with sub id 11, while a parent
        // such as 10 goes with sub id 0. Video filters 30 and 32 work the same way.
        f.showFilter(11);
        assertEquals("10 11 program", filter());
        f.showFilter(10);
        assertEquals("10 0 program", filter());
        f.showFilter(30);
        assertEquals("30 0 video", filter());
        f.showFilter(32);
        assertEquals("30 32 video", filter());
        // Id 99 matches no filter and starts nothing, so the next started intent checked belongs
        // to the product.
        f.showFilter(99);
        f.showProduct(4);
        assertEquals(4, started(ProgramActivity.class).getIntExtra("program_id", 0));

        // Once the fragment is removed, main calls no longer reach its log.
        home.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        home.callMain("pong", 2, null);
        assertFalse(heard("pong"));
    }

    @Test
    public void adultVideoAsksForPin() {
        // The user profile is loaded after login; with the seed user, 1234 is accepted and 0000
        // rejected below.
        login(() -> Users.user(on(Users.UserLoad.class)));
        f.showVideo(3);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        var asked = ShadowDialog.getLatestDialog();
        pin("0000");
        String error = home.getString(R.string.settings_password_error);
        assertEquals(error, text(home, R.id.messageText));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // A wrong PIN shows the error in the message view and as a toast, and a new dialog
        // replaces the first.
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        pin("1234");
        assertEquals(3, video(SingleActivity.class).id);
    }

    /**
     * Types the code into the latest dialog's pin field and presses its OK button.
     */
    private static void pin(String code) {
        var d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.pin)).setText(code);
        d.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void playChannelChecksAccessAndArchive() {
        // Loading the user's channels lets get(1) and get(2) return them.
        login(() -> DataMain.instance().loadUsersChannels(on(DataMain.Loader.class)));
        Channel closed = new Channel(), first = DataMain.instance().get(1), second = DataMain.instance().get(2);
        // A bare Channel has no access. A time an hour ahead is refused as not available, while an
        // hour back starts PlayActivity carrying that timestamp.
        f.playChannel(closed, 0);
        assertEquals(home.getString(R.string.channel_no_access), text(home, R.id.messageText));
        long now = System.currentTimeMillis() / 1000;
        f.playChannel(first, now + 3600);
        assertEquals(home.getString(R.string.channel_not_available), text(home, R.id.messageText));
        f.playChannel(first, now - 3600);
        Intent i = started(PlayActivity.class);
        assertEquals(now - 3600, i.getLongExtra("timestamp", 0));
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, i).setup().get();
        assertEquals(first.name, text(play, R.id.title));
        // With PlayActivity up, a second channel switches its title and starts no new activity
        // from home.
        f.playChannel(second, 0);
        waitFor(() -> second.name.equals(text(play, R.id.title)));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

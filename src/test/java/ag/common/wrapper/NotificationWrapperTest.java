/*
 * Tests how NotificationWrapper queues push notifications and shows them as in-app dialogs over a
 * running PlayActivity, and how it sets up the notification channel for recommendations. push
 * builds a PushNotification and hands it to setPushNotification; clearNotificationTime resets the
 * wait between dialogs so the next queued one may show; closeLatest reads the newest dialog's
 * title and dismisses it. The skipped test reads the Metrics log to check that each dropped
 * notification is counted with its reason and id.
 */
package ag.common.wrapper;

import ag.Host;
import ag.a24h.PlayActivity;
import ag.a24h.R;
import ag.a24h.api.models.system.PushNotification;
import ag.common.data.HTTPTransport;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class NotificationWrapperTest extends Host {

    @Before
    public void playing() {
        // A running activity is set up before each test so the dialogs have a screen to appear on.
        Robolectric.buildActivity(PlayActivity.class).setup();
    }

    /**
     * A null condition and a null timeToLive are the plain case in these tests; the skipped test
     * sets one at a time.
     */
    private static void push(long id, String condition, Date timeToLive) {
        PushNotification notification = new PushNotification();
        notification.id = id;
        notification.title = "Новость " + id;
        notification.condition = condition;
        notification.timeToLive = timeToLive;
        NotificationWrapper.setPushNotification(notification);
    }

    private static void onlyTV(boolean on) {
        // Mode 0 is MODE_PRIVATE; the flag is written to the "a24h" preferences that the wrapper
        // checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("a24h", 0).edit().putBoolean("onlyTV", on).apply();
    }

    /** Shows the dialog's title, then closes it with its OK button. */
    private static String closeLatest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.title)).getText().toString();
        dialog.findViewById(R.id.btnOk).performClick();
        // Idling the main looper runs the click handling and anything it posts before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }

    @Test
    public void oneDialogInFiveMinutes() {
        HTTPTransport.setToken("token");
        push(1, null, null);
        push(2, null, null);
        NotificationWrapper.clearNotificationTime();
        // After the wait is cleared, the first queued notification is shown first.
        assertEquals("Новость 1", closeLatest());
        // A second run straight away must not show another dialog, because the five-minute gap
        // since the last one has not passed.
        NotificationWrapper.runNotification();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        NotificationWrapper.clearNotificationTime();
        assertEquals("Новость 2", closeLatest());
    }

    @Test
    public void skipped() {
        // Kept while there is no token, then each one is dropped with its counter.
        push(1, null, null);
        NotificationWrapper.clearNotificationTime();
        HTTPTransport.setToken("token");
        onlyTV(true);
        // With onlyTV on, notification 1 is dropped instead of shown.
        NotificationWrapper.runNotification();
        onlyTV(false);
        // The "premium" condition drops notification 2.
        push(2, "premium", null);
        NotificationWrapper.runNotification();
        // Date(1000) is one second after the epoch, long past, so the expiry check drops
        // notification 3.
        push(3, null, new Date(1000));
        NotificationWrapper.runNotification();
        assertNull(ShadowDialog.getLatestDialog());
        // The filter keeps only metric lines that mention notifications; each carries the reason
        // and the id that was dropped.
        assertEquals(Arrays.asList("event notification_condition_skip_only_tv 1",
                        "event notification_condition_skip_premium 2", "event notification_ttl_skip 3"),
                ShadowLog.getLogsForTag("Metrics").stream().map(l -> l.msg).filter(m -> m.contains("notification")).collect(Collectors.toList()));
    }

    @Test
    public void recommendChannel() {
        // The channel is looked up by id "ag.tv.a24h_recommend" and must have low importance and
        // light colour 0xFFD84315 (ARGB).
        NotificationWrapper.initChannelsRecommend();
        NotificationChannel channel = RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class).getNotificationChannel("ag.tv.a24h_recommend");
        assertEquals("ТВ онлайн рекомендуют", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertEquals(0xFFD84315, channel.getLightColor());
    }
}

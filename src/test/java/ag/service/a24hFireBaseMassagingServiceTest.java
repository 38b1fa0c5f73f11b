/*
 * Runs a24hFireBaseMassagingService end to end. Two data messages are delivered directly to
 * onMessageReceived, and the main looper is advanced six minutes so the app's notification poll
 * runs. The test then checks the shown dialog, the Metrics log and the posted system notification.
 * The expired message carries a time one minute in the past, formatted with TimeFunc.fullDate2.
 * Finally the notification's content intent is sent to check that it opens TvLoginActivity.
 */
package ag.service;

import ag.Host;
import ag.a24h.PlayActivity;
import ag.a24h.R;
import ag.common.data.HTTPTransport;
import ag.common.tools.TimeFunc;
import ag.tv.a24h.TvLoginActivity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class a24hFireBaseMassagingServiceTest extends Host {

    /**
     * Builds the data map with id, title, text and an optional timeToLive, and calls
     * onMessageReceived on the service just as a delivered FCM message would.
     */
    private static void receive(a24hFireBaseMassagingService service, String id, String title, String timeToLive) {
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("title", title);
        data.put("text", "Текст " + id);
        if (timeToLive != null) data.put("timeToLive", timeToLive);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
    }

    @Test
    public void push() throws Exception {
        // A token and a running PlayActivity are set up first so that a received notification can
        // be shown as a dialog.
        HTTPTransport.setToken("token");
        Robolectric.buildActivity(PlayActivity.class).setup();
        a24hFireBaseMassagingService service = Robolectric.buildService(a24hFireBaseMassagingService.class).create().get();
        // 60000 ms is one minute before now, so message 7 has already expired.
        receive(service, "7", "Устаревшая", TimeFunc.fullDate2().format(new Date(System.currentTimeMillis() - 60000)));
        receive(service, "8", "Премьера", null);

        // The app's poll drops the expired one and shows the other within its 5-minute wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Премьера", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowLog.getLogsForTag("Metrics").stream().anyMatch(l -> l.msg.equals("event notification_ttl_skip 7")));

        // The system notification is looked up by id 8, the id from the message data.
        Notification notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(8);
        assertEquals("ag.tv.a24h_recommend", notification.getChannelId());
        assertEquals("Текст 8", shadowOf(notification).getContentText().toString());
        // Sending the PendingIntent and idling the looper lets the activity start be recorded.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TvLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

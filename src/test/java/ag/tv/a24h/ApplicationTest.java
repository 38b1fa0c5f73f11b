/*
 * Tests what a24hApplication sets up: the start activity given to ActivityManager, PreviewActivity
 * and the messaging service; the partner and its period text chosen by manufacturer and model; the
 * stream types kept on hardware "sun50iw1p1"; the broadcasts sent by updateApplication to widgets
 * and to WildRed; and the confirmed exit. broadcasts lists the action of every intent the app has
 * broadcast so far, in order.
 */
package ag.tv.a24h;

import ag.Host;
import ag.a24h.PreviewActivity;
import ag.a24h.api.Partner;
import ag.a24h.api.models.Channel;
import ag.a24h.home.HomeActivity;
import ag.a24h.tools.DataMain;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.service.a24hFireBaseMassagingService;
import ag.system.ActivityManager;
import ag.tv.a24h.tools.WildRedChannels;
import ag.tv.a24h.widget.A24hWidget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class ApplicationTest extends Host {
    private final a24hApplication app = (a24hApplication) RuntimeEnvironment.getApplication();

    private List<String> broadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void setupRegistersStartAndPartners() {
        assertEquals(TvLoginActivity.class, ActivityManager.getStartActivity());
        assertEquals(TvLoginActivity.class, PreviewActivity.ActivityLogin);
        assertEquals(TvLoginActivity.class.getName(), a24hFireBaseMassagingService.activityToStart);
        // Under Robolectric's default build, the active partner's period reads "7 дней".
        assertEquals("7 дней", Partner.getActive().period.timeString());
        // Each row holds manufacturer, model, expected partner name and expected period text; the
        // two Xiaomi rows differ only in model and get different periods.
        String[][] makers = {{"Xiaomi", "MiTV-4A", "xiaomi", "1 месяц"}, {"Xiaomi", "Redmi", "xiaomi", "2 месяца"},
                {"WildRed", "", "wildred", "30 дней"}, {"Sony", "", "sony", "1 месяц"}};
        for (String[] maker : makers) {
            ShadowBuild.setManufacturer(maker[0]);
            ShadowBuild.setModel(maker[1]);
            app.initPartners();
            assertEquals(maker[2], Partner.getActive().name);
            assertEquals(maker[3], Partner.getActive().period.timeString());
        }
    }

    @Test
    public void allWinnerWithAc3FixKeepsTwoStreamTypes() {
        // By default there are three stream types and the stored stream_type is 3; on hardware
        // sun50iw1p1, initStreams keeps only hls and local_low and stores 1.
        assertEquals(3, Channel.Stream.StreamType.getList().length);
        assertEquals(3, GlobalVar.GlobalVars().getPrefInt("stream_type", -1));
        ShadowBuild.setHardware("sun50iw1p1");
        app.initStreams();
        assertEquals(1, GlobalVar.GlobalVars().getPrefInt("stream_type", -1));
        assertArrayEquals(new Object[]{"hls", "local_low"}, java.util.Arrays.stream(Channel.Stream.StreamType.getList()).map(type -> type.code).toArray());
    }

    @Test
    public void updateSendsWidgetsAndWildRedChannelsHourly() throws InterruptedException {
        // With no widget and a non-WildRed manufacturer, an update sends nothing; the sleep gives
        // any background work time to broadcast before the check.
        app.updateApplication();
        Thread.sleep(300);
        assertTrue(broadcasts().isEmpty());
        // Clicking the new widget's view must start TvLoginActivity.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(A24hWidget.class, R.layout.widget_a24h);
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).performClick();
        assertEquals(TvLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ShadowBuild.setManufacturer("WildRed");
        Channel channel = new Channel();
        channel.id = 1;
        channel.name = "Первый";
        // accessChannels supplies the single channel whose id and name WildRed must receive.
        DataMain.accessChannels = new Channel[]{channel};
        app.updateApplication();
        // This update sends two broadcasts: the widget update and the WildRed channel list, with
        // parallel "ids" and "names" arrays.
        waitFor(() -> broadcasts().size() == 2);
        Intent channels = shadowOf(app).getBroadcastIntents().stream().filter(i -> WildRedChannels.ACTION_CHANNELS.equals(i.getAction())).findFirst().get();
        assertArrayEquals(new long[]{1}, channels.getLongArrayExtra("ids"));
        assertArrayEquals(new String[]{"Первый"}, channels.getStringArrayExtra("names"));
        // A third update straight away adds only the widget broadcast; the channel list is not
        // sent again, so it is still counted once.
        app.updateApplication();
        waitFor(() -> broadcasts().size() == 3);
        Thread.sleep(300);
        assertEquals(1, broadcasts().stream().filter(WildRedChannels.ACTION_CHANNELS::equals).count());
        assertTrue(broadcasts().contains(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    }

    @Test
    public void exitConfirmedTellsAppAndWidgets() {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(A24hWidget.class, R.layout.widget_a24h);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Confirming exit through the dialog's positive button must finish HomeActivity, log
        // "exit_app 0" to Metrics, and make a widget update the first broadcast.
        WinTools.exitConfirm();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
        assertTrue(ShadowLog.getLogsForTag("Metrics").stream().anyMatch(item -> item.msg.equals("event exit_app 0")));
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}

package ag.common.wrapper;

import ag.Host;
import ag.a24h.api.Message;
import ag.a24h.api.models.Channel;
import ag.a24h.api.models.Program;
import ag.a24h.api.models.Schedule;
import ag.a24h.api.models.Video;
import ag.a24h.tools.DataMain;
import ag.common.data.HTTPTransport;
import ag.common.tools.GlobalVar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import stub.tv.TvProvider;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class AndroidTVWrapperTest extends Host {
    /**
     * Parses fixtures with the app's own Gson instance, so the models are built the same way as
     * from the server; Gson's fromJson accepts the lenient unquoted keys and single-quoted strings
     * used here.
     */
    private static <T> T json(String text, Class<T> type) {
        return HTTPTransport.gson.fromJson(text, type);
    }

    /**
     * JUnit creates a fresh instance for each test method, so these fields are rebuilt per test
     * while the provider and preferences belong to that test's Robolectric application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final GlobalVar vars = GlobalVar.GlobalVars();
    /**
     * The ids 12, 1 and 3 reappear as row ids below: video 12 and channel 3 as preview_program
     * rows, program 1 as a watch_next_program row.
     */
    private final Video video = json("{id:12,name:'Тайны'}", Video.class);
    private final Program program = json("{id:1,name:'Утренние новости',age:0}", Program.class);
    private final Channel channel = json("{id:3,name:'Детский мир'}", Channel.class);

    /**
     * Collects the _id of every row in provider order; the list comparisons below are
     * order-sensitive and expect ascending ids.
     */
    private List<Long> ids(String table) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = resolver.query(Uri.parse("content://android.media.tv/" + table), null, null, null, null)) {
            while (cursor.moveToNext()) ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        return ids;
    }

    /**
     * Reads one column of the first row at a path such as "preview_program/12", or returns null if
     * no row exists; every column is read as a string, which is why channel ids are compared
     * through String.valueOf.
     */
    private String value(String row, String column) {
        try (Cursor cursor = resolver.query(Uri.parse("content://android.media.tv/" + row), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        }
    }

    /**
     * display_name of the channel row with this id.
     */
    private String name(long channel) {
        return value("channel/" + channel, "display_name");
    }

    /**
     * Publishes one card of each kind: video 12 with the arguments 300 and 90500, favourite
     * channel 3 with 0, and program 1; previews expects these arguments to produce an intent_uri
     * containing "/video/12/300/91#".
     */
    private void cards() {
        AndroidTVWrapper.AndroidTV(video, 300, 90500);
        AndroidTVWrapper.AndroidTVChannel(channel, 0);
        AndroidTVWrapper.AndroidTV(program);
    }

    @Test
    public void channels() {
        // The stub provider is reached directly because stored logos are read through its getLogo,
        // not through a query.
        TvProvider tv = (TvProvider) resolver.acquireContentProviderClient(TvContract.AUTHORITY).getLocalContentProvider();
        // The app's start made both channels.
        long main = vars.getPrefLong("AndroidTVChannel", 0), favorites = vars.getPrefLong("AndroidTvChannelId", 0);
        assertEquals(main, NotificationWrapper.getAndroidChannelId());
        assertEquals(favorites, NotificationWrapper.getAndroidTVChannelId());
        assertEquals("ТВ онлайн", name(main));
        assertEquals("ТВ онлайн - Избранные каналы", name(favorites));
        assertNotNull(tv.getLogo(main));
        assertNotNull(tv.getLogo(favorites));

        // A changed icon version: the next start renames the channel and stores its logo again.
        ContentValues old = new ContentValues();
        // Both channels are renamed to "old" and lose their logo so that the restore by the next
        // start can be seen.
        old.put(TvContract.Channels.COLUMN_DISPLAY_NAME, "old");
        for (long id : new long[]{main, favorites}) {
            resolver.update(TvContract.buildChannelUri(id), old, null, null);
            resolver.delete(TvContract.buildChannelLogoUri(id), null, null);
        }
        // Setting both stored icon versions to 1 makes them look outdated; waitFor polls because
        // the rename and logo store are not finished when initChannels returns.
        vars.setPrefInt("channel_ico_version", 1);
        vars.setPrefInt("channel_tv_ico_version", 1);
        AndroidTVWrapper.initChannels();
        waitFor(() -> tv.getLogo(main) != null && "ТВ онлайн".equals(name(main)));
        // The favourites channel keeps its own version, so the start after initChannels renames it too.
        AndroidTVWrapper.initTVChannels();
        waitFor(() -> tv.getLogo(favorites) != null && "ТВ онлайн - Избранные каналы".equals(name(favorites)));

        // updateChannels is checked right after it returns, with no wait, and it raises
        // channel_ico_version from 1 to 2.
        vars.setPrefInt("channel_ico_version", 1);
        AndroidTVWrapper.updateChannels(favorites, "Избранное");
        assertEquals("Избранное", name(favorites));
        assertNotNull(tv.getLogo(favorites));
        assertEquals(2, vars.getPrefInt("channel_ico_version", 0));
    }

    @Test
    public void previews() {
        cards();
        // Only program 1 is a watch-next entry after cards(); the video and the channel become
        // preview cards only.
        assertTrue(value("preview_program/12", "intent_uri").contains("/video/12/300/91#"));
        // Videos go to the app's channel, favourite channels to the favourites channel.
        assertEquals(String.valueOf(NotificationWrapper.getAndroidChannelId()), value("preview_program/12", "channel_id"));
        assertEquals(String.valueOf(NotificationWrapper.getAndroidTVChannelId()), value("preview_program/3", "channel_id"));
        assertEquals(Arrays.asList(1L), ids("watch_next_program"));

        // Schedules: only channels with an archive, and no 18+ programs.
        boolean[] loaded = {false};
        // The flag is a one-element array so the anonymous Loader can set it, since a captured
        // local must be effectively final.
        DataMain.instance().loadUsersChannels(new DataMain.Loader() {
            public void onLoad() { loaded[0] = true; }
            public void onInfo(String message) { }
            public void onError(int code, Message message) { }
        });
        waitFor(() -> loaded[0]);
        // Schedule 20 on channel 1 becomes both a preview card and a watch-next entry; 21 on
        // channel 5 and the age-18 program 22 add nothing, giving previews 3, 12, 20 and
        // watch-next 1, 20.
        for (String schedule : new String[]{"{channel_id:1,program:{id:20,name:'a',age:0}}",
                "{channel_id:5,program:{id:21,name:'b',age:0}}", "{channel_id:1,program:{id:22,name:'c',age:18}}"})
            AndroidTVWrapper.AndroidTV(json(schedule, Schedule.class), 1000);
        assertEquals(Arrays.asList(3L, 12L, 20L), ids("preview_program"));
        assertEquals(Arrays.asList(1L, 20L), ids("watch_next_program"));

        // Favourites: channels dropped since the last sync lose their card.
        AndroidTVWrapper.AndroidTVFavoritesChannels(json("[{id:4},{id:7}]", Channel[].class), null);
        assertEquals(Arrays.asList(3L, 4L, 7L, 12L, 20L), ids("preview_program"));
        AndroidTVWrapper.AndroidTVFavoritesChannels(json("[{id:7}]", Channel[].class), null);
        assertEquals(Arrays.asList(3L, 7L, 12L, 20L), ids("preview_program"));
        AndroidTVWrapper.AndroidTVFavoritesChannels(new Channel[0], null);
        assertEquals(Arrays.asList(3L, 12L, 20L), ids("preview_program"));
    }

    @Test
    public void nothingOnWildRedOrWithoutPlayServices() {
        // The manufacturer is set back before the GMS package is removed, so each condition blocks
        // the cards on its own.
        ShadowBuild.setManufacturer("WildRed");
        cards();
        ShadowBuild.setManufacturer("robolectric");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(GMSWrapper.GMS_PACKAGE);
        cards();
        assertEquals(Arrays.asList(), ids("preview_program"));
        assertEquals(Arrays.asList(), ids("watch_next_program"));
    }
}

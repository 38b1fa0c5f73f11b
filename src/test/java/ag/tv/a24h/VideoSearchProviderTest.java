/*
 * Tests the app's content provider under the ag.tv.a24h authority through the application's
 * ContentResolver. search sends the query text as the first selection argument of the suggestion
 * URI; the tests check the rows returned for a query, the MIME type for each path, and the
 * exceptions for unknown URIs and for delete without a selection.
 */
package ag.tv.a24h;

import ag.Host;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class VideoSearchProviderTest extends Host {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private static final Uri SUGGEST = Uri.parse("content://ag.tv.a24h/search/search_suggest_query");

    private Cursor search(String text) {
        return resolver.query(SUGGEST, null, null, new String[]{text}, null);
    }

    /**
     * Only the first values.length columns are checked, each as a string, so the int 3 must read
     * as "3".
     */
    private static void assertRow(Cursor c, Object... values) {
        for (int i = 0; i < values.length; i++)
            assertEquals(String.valueOf(values[i]), c.getString(i));
    }

    @Test
    public void suggestsProgramsAndVideos() {
        // "по" matches three rows, in this order: two programs, then one video.
        Cursor c = search("по");
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertRow(c, 3, "Прогноз погоды", "https://example.com/img/program-3-cover.jpg",
                "Погода на завтра.", "program/3", 3, 1080, 810);
        c.moveToNext();
        // A program without a cover gives an empty image column, not null.
        assertRow(c, 4, "Поздний сеанс", "", "Фильм для взрослых.", "program/4", 4);
        c.moveToNext();
        assertRow(c, 3, "Полночь", "https://example.com/img/video-3-poster.jpg", "Триллер.", "video/3", 3);
        // An empty query and one with no match both give a cursor with no rows.
        assertEquals(0, search("").getCount());
        assertEquals(0, search("нет такого").getCount());
    }

    @Test
    public void typesAndRejects() {
        String video = "vnd.android.cursor.dir/ag.a24h.xiaomi.video";
        assertEquals(video, resolver.getType(Uri.parse("content://ag.tv.a24h/video")));
        assertEquals(video, resolver.getType(Uri.parse("content://ag.tv.a24h/video/7")));
        assertEquals(video, resolver.getType(Uri.parse("content://ag.tv.a24h/program/5")));
        // Any segment after the suggestion path still gives the suggestion MIME type.
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(Uri.withAppendedPath(SUGGEST, "x")));
        Uri unknown = Uri.parse("content://ag.tv.a24h/other");
        assertThrows(UnsupportedOperationException.class, () -> resolver.getType(unknown));
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
        // Delete with no selection throws; with a selection it deletes nothing and returns 0.
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(SUGGEST, null, null));
        assertEquals(0, resolver.delete(SUGGEST, "_id=1", null));
    }
}

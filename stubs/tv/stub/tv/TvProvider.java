// Stand-in for the system TV provider (authority "android.media.tv"). Robolectric has no TV
// provider, so the start command and the tests register this one:
//     TvProvider provider = Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
// or, by hand (attach it first: ContentResolver.openOutputStream/openInputStream on a logo
// need the provider's context; insert/query/update/delete work without it):
//     TvProvider provider = new TvProvider();
//     ProviderInfo info = new ProviderInfo(); info.authority = TvContract.AUTHORITY;
//     provider.attachInfo(context, info);
//     ShadowContentResolver.registerProviderInternal(TvContract.AUTHORITY, provider);
// It keeps channels, preview programs, Watch Next programs (in memory) and channel logos (temp
// files) per instance. There is no static state, so no reset(): Robolectric drops registered
// providers between tests and a new registration starts empty. It matches the URIs that
// android.media.tv.TvContract builds; selections are not supported and rows come in id order.
package stub.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class TvProvider extends ContentProvider {

    private static final int TABLE = 0, ROW = 1, LOGO = 2;

    /** One in-memory table: rows by id, in id order. */
    private static final class Table {
        final Uri contentUri;
        final String dirType, itemType;
        final TreeMap<Long, ContentValues> rows = new TreeMap<>();
        long nextId = 1;

        Table(Uri contentUri, String dirType, String itemType) {
            this.contentUri = contentUri;
            this.dirType = dirType;
            this.itemType = itemType;
        }
    }

    private final Table channels = new Table(TvContract.Channels.CONTENT_URI,
            TvContract.Channels.CONTENT_TYPE, TvContract.Channels.CONTENT_ITEM_TYPE);
    private final Table previewPrograms = new Table(TvContract.PreviewPrograms.CONTENT_URI,
            TvContract.PreviewPrograms.CONTENT_TYPE, TvContract.PreviewPrograms.CONTENT_ITEM_TYPE);
    private final Table watchNextPrograms = new Table(TvContract.WatchNextPrograms.CONTENT_URI,
            TvContract.WatchNextPrograms.CONTENT_TYPE, TvContract.WatchNextPrograms.CONTENT_ITEM_TYPE);
    private final Table[] tables = {channels, previewPrograms, watchNextPrograms};

    /** Match code = table index * 3 + TABLE or ROW; LOGO (2) is the channel table's third code. */
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    private File logoDir;

    public TvProvider() {
        for (int i = 0; i < tables.length; i++) {
            String path = tables[i].contentUri.getPath().substring(1);
            matcher.addURI(TvContract.AUTHORITY, path, i * 3 + TABLE);
            matcher.addURI(TvContract.AUTHORITY, path + "/#", i * 3 + ROW);
        }
        matcher.addURI(TvContract.AUTHORITY, channels.contentUri.getPath().substring(1)
                + "/#/" + TvContract.Channels.Logo.CONTENT_DIRECTORY, LOGO);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    private static void noSelection(String selection, String[] selectionArgs) {
        if (selection != null || selectionArgs != null) {
            throw new UnsupportedOperationException("TvProvider stand-in does not support selections");
        }
    }

    @Override
    public synchronized String getType(Uri uri) {
        int code = match(uri);
        if (code == LOGO) return "image/png";
        Table table = tables[code / 3];
        return code % 3 == ROW ? table.itemType : table.dirType;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        noSelection(selection, selectionArgs);
        int code = match(uri);
        if (code == LOGO) throw new IllegalArgumentException("Use openFile for " + uri);
        Table table = tables[code / 3];
        Collection<ContentValues> rows;
        if (code % 3 == ROW) {
            ContentValues row = table.rows.get(ContentUris.parseId(uri));
            rows = row == null ? new ArrayList<>() : List.of(row);
        } else {
            rows = table.rows.values();
        }
        String[] columns = projection;
        if (columns == null) {
            Set<String> all = new LinkedHashSet<>();
            all.add(BaseColumns._ID);
            for (ContentValues row : rows) all.addAll(row.keySet());
            columns = all.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (ContentValues row : rows) {
            Object[] out = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) out[i] = row.get(columns[i]);
            cursor.addRow(out);
        }
        return cursor;
    }

    /** Returns the row URI; null when the values carry an _ID that is already stored. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code % 3 != TABLE) throw new IllegalArgumentException("Cannot insert into " + uri);
        Table table = tables[code / 3];
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        Long id = row.getAsLong(BaseColumns._ID);
        if (id == null) {
            id = table.nextId++;
        } else if (table.rows.containsKey(id)) {
            return null;
        } else {
            table.nextId = Math.max(table.nextId, id + 1);
        }
        row.put(BaseColumns._ID, id);
        table.rows.put(id, row);
        return ContentUris.withAppendedId(table.contentUri, id);
    }

    /** Merges the values into the one row the URI names; _ID in the values is ignored. */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        noSelection(selection, selectionArgs);
        int code = match(uri);
        if (code % 3 != ROW) throw new IllegalArgumentException("Update needs a row URI: " + uri);
        ContentValues row = tables[code / 3].rows.get(ContentUris.parseId(uri));
        if (row == null) return 0;
        if (values != null) {
            ContentValues merged = new ContentValues(values);
            merged.remove(BaseColumns._ID);
            row.putAll(merged);
        }
        return 1;
    }

    /** Deletes one row, every row of a table URI, or a channel logo; a channel's logo goes with it. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        noSelection(selection, selectionArgs);
        int code = match(uri);
        if (code == LOGO) return logoFile(channelIdOfLogo(uri)).delete() ? 1 : 0;
        Table table = tables[code / 3];
        List<Long> ids = new ArrayList<>();
        if (code % 3 == ROW) {
            long id = ContentUris.parseId(uri);
            if (table.rows.containsKey(id)) ids.add(id);
        } else {
            ids.addAll(table.rows.keySet());
        }
        for (long id : ids) {
            table.rows.remove(id);
            if (table == channels) logoFile(id).delete();
        }
        return ids.size();
    }

    /**
     * Channel logos only. Write modes ("w", "wt", "rw"...) replace the stored bytes (any channel
     * id is accepted); "r" reads them and throws FileNotFoundException when none are stored.
     */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != LOGO) throw new FileNotFoundException("No file at " + uri);
        File file = logoFile(channelIdOfLogo(uri));
        int flags = ParcelFileDescriptor.parseMode(mode);
        if ((flags & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0) {
            file.deleteOnExit();
        } else if (!file.exists()) {
            throw new FileNotFoundException("No logo stored for " + uri);
        }
        return ParcelFileDescriptor.open(file, flags);
    }

    /**
     * Test hook: the logo bytes stored for the channel, or null. Reading them back through
     * ContentResolver.openInputStream also works, but under Robolectric on JDK 17 closing that
     * stream throws unless the JVM has --add-opens java.base/java.io=ALL-UNNAMED.
     */
    public synchronized byte[] getLogo(long channelId) {
        File file = logoFile(channelId);
        try {
            return file.exists() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long channelIdOfLogo(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(1));
    }

    private File logoFile(long channelId) {
        if (logoDir == null) {
            try {
                logoDir = Files.createTempDirectory("tvprovider-logos").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            logoDir.deleteOnExit();
        }
        return new File(logoDir, channelId + ".png");
    }

}

// Stand-in for androidx.tvprovider's Channel, with only the members this app calls; it keeps
// the row as ContentValues under android.media.tv.TvContract.Channels column names.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;

public final class Channel {
    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    /** Row id read from the provider, or -1 when the channel has none. */
    public long getId() {
        Long id = values.getAsLong(BaseColumns._ID);
        return id == null ? -1 : id;
    }

    /** The stored columns without _ID; the row to update is named by its URI. */
    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(BaseColumns._ID);
        return copy;
    }

    /** Reads every non-null column of the cursor's current row. */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: values.put(column, cursor.getLong(i)); break;
                case Cursor.FIELD_TYPE_FLOAT: values.put(column, cursor.getDouble(i)); break;
                case Cursor.FIELD_TYPE_STRING: values.put(column, cursor.getString(i)); break;
                case Cursor.FIELD_TYPE_BLOB: values.put(column, cursor.getBlob(i)); break;
                default: break;
            }
        }
        return new Channel(values);
    }

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public Builder(Channel other) {
            values = new ContentValues(other.values);
        }

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                    appLinkIntentUri == null ? null : appLinkIntentUri.toString());
            return this;
        }

        public Builder setAppLinkIntent(Intent appLinkIntent) {
            return setAppLinkIntentUri(Uri.parse(appLinkIntent.toUri(Intent.URI_INTENT_SCHEME)));
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}

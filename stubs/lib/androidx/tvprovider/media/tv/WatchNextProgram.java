// Stand-in for androidx.tvprovider's WatchNextProgram, with only the members this app calls; it
// keeps the row as ContentValues under android.media.tv.TvContract.WatchNextPrograms column names.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract.WatchNextPrograms;
import android.net.Uri;
import android.provider.BaseColumns;

public final class WatchNextProgram {
    private final ContentValues values;

    private WatchNextProgram(ContentValues values) {
        this.values = values;
    }

    /** All set columns, including _ID when setId was called. */
    public ContentValues toContentValues() {
        // Gives every set column whatever the SDK level, unlike androidx, whose toContentValues
        // drops the watch-next type and the last engagement time on platforms before API 26.
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setId(long id) { values.put(BaseColumns._ID, id); return this; }
        public Builder setType(int type) { values.put(WatchNextPrograms.COLUMN_TYPE, type); return this; }
        public Builder setTitle(String title) { values.put(WatchNextPrograms.COLUMN_TITLE, title); return this; }
        public Builder setDescription(String description) { values.put(WatchNextPrograms.COLUMN_SHORT_DESCRIPTION, description); return this; }
        public Builder setPosterArtUri(Uri uri) { values.put(WatchNextPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString()); return this; }
        public Builder setPosterArtAspectRatio(int ratio) { values.put(WatchNextPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio); return this; }
        public Builder setLastEngagementTimeUtcMillis(long millis) { values.put(WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, millis); return this; }
        public Builder setContentId(String contentId) { values.put(WatchNextPrograms.COLUMN_CONTENT_ID, contentId); return this; }
        public Builder setInternalProviderId(String id) { values.put(WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, id); return this; }

        /** Stored as an intent URI (Intent.URI_INTENT_SCHEME) in COLUMN_INTENT_URI. */
        public Builder setIntent(Intent intent) {
            values.put(WatchNextPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(new ContentValues(values));
        }
    }
}

// Stand-in for androidx.tvprovider's PreviewProgram, with only the members this app calls; it
// keeps the row as ContentValues under android.media.tv.TvContract.PreviewPrograms column names.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract.PreviewPrograms;
import android.net.Uri;
import android.provider.BaseColumns;

public final class PreviewProgram {
    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = values;
    }

    /** All set columns, including _ID when setId was called. */
    public ContentValues toContentValues() {
        // Gives every set column whatever the SDK level, unlike androidx, whose toContentValues
        // drops the columns that platforms before API 26 lack, such as channel id and weight.
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setId(long id) { values.put(BaseColumns._ID, id); return this; }
        public Builder setChannelId(long channelId) { values.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId); return this; }
        public Builder setType(int type) { values.put(PreviewPrograms.COLUMN_TYPE, type); return this; }
        public Builder setTitle(String title) { values.put(PreviewPrograms.COLUMN_TITLE, title); return this; }
        public Builder setDescription(String description) { values.put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description); return this; }
        public Builder setPosterArtUri(Uri uri) { values.put(PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString()); return this; }
        public Builder setPosterArtAspectRatio(int ratio) { values.put(PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio); return this; }
        public Builder setLogoUri(Uri uri) { values.put(PreviewPrograms.COLUMN_LOGO_URI, uri == null ? null : uri.toString()); return this; }
        public Builder setWeight(int weight) { values.put(PreviewPrograms.COLUMN_WEIGHT, weight); return this; }
        public Builder setEpisodeNumber(int episodeNumber) { values.put(PreviewPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, String.valueOf(episodeNumber)); return this; }
        public Builder setContentId(String contentId) { values.put(PreviewPrograms.COLUMN_CONTENT_ID, contentId); return this; }
        public Builder setInternalProviderId(String id) { values.put(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id); return this; }

        /** Stored as an intent URI (Intent.URI_INTENT_SCHEME) in COLUMN_INTENT_URI. */
        public Builder setIntent(Intent intent) {
            values.put(PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}

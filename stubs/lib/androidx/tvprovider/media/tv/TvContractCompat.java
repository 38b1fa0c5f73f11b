// Stand-in for androidx.tvprovider's TvContractCompat, with only the members this app calls;
// every URI, type and constant comes from android.media.tv.TvContract.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Every member here reads android.media.tv.TvContract, which has the preview, watch-next and
 * browsable-request members only from API 26, whereas the library defines its own constants.
 */
public final class TvContractCompat {
    private TvContractCompat() {}

    public static final class Channels {
        private Channels() {}
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;
    }

    public static final class PreviewPrograms {
        private PreviewPrograms() {}
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
    }

    public static final class WatchNextPrograms {
        private WatchNextPrograms() {}
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
    }

    public interface PreviewProgramColumns {
        int TYPE_CLIP = TvContract.PreviewPrograms.TYPE_CLIP;
        int TYPE_MOVIE = TvContract.PreviewPrograms.TYPE_MOVIE;
        int ASPECT_RATIO_16_9 = TvContract.PreviewPrograms.ASPECT_RATIO_16_9;
        int ASPECT_RATIO_2_3 = TvContract.PreviewPrograms.ASPECT_RATIO_2_3;
    }

    public static Uri buildChannelUri(long channelId) {
        return TvContract.buildChannelUri(channelId);
    }

    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return TvContract.buildPreviewProgramUri(previewProgramId);
    }

    public static Uri buildWatchNextProgramUri(long watchNextProgramId) {
        return TvContract.buildWatchNextProgramUri(watchNextProgramId);
    }

    public static void requestChannelBrowsable(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }
}

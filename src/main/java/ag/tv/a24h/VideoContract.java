package ag.tv.a24h;

import android.content.ContentResolver;
import android.provider.BaseColumns;

final class VideoContract {

    private static final String CONTENT_AUTHORITY = "ag.a24h.xiaomi";

    static final String PATH_VIDEO = "video";
    static final String PATH_PROGRAM = "program";

    /* Inner class that defines the MIME type of the video entries */
    static final class VideoEntry implements BaseColumns {

        /**
         * With the framework prefix "vnd.android.cursor.dir", this gives
         * "vnd.android.cursor.dir/ag.a24h.xiaomi.video".
         */
        static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "." + PATH_VIDEO;
    }
}

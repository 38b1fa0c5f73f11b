// Stand-in for androidx.tvprovider's ChannelLogoUtils, with only the member this app calls; it
// writes to the logo URI that android.media.tv.TvContract builds.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;

import java.io.IOException;
import java.io.OutputStream;

public final class ChannelLogoUtils {
    private ChannelLogoUtils() {}

    /**
     * Writes the bitmap as PNG to the channel's logo URI through the ContentResolver; true when
     * the PNG was written. An error while closing the stream after that is ignored: under
     * Robolectric on JDK 17, closing any ParcelFileDescriptor throws InaccessibleObjectException
     * unless the JVM has --add-opens java.base/java.io=ALL-UNNAMED (robolectric issue 7456).
     */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId));
            if (out == null || logo == null || !logo.compress(Bitmap.CompressFormat.PNG, 100, out)) return false;
            out.flush();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException | RuntimeException ignored) {
                    // see above
                }
            }
        }
    }
}

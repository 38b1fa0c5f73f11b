/*
 * Lists what a content screen can open: programs, categories, videos, filters, channel playback
 * and content playback.
 */
package ag.a24h.common;

import ag.a24h.api.models.Channel;
import ag.a24h.api.models.Content;
import ag.a24h.api.models.Schedule;

import android.content.Intent;

/**
 * What a content screen opens.
 */
public interface Common {
    void showProgram(long id);

    void showContent(String category);

    void playContent(Content content, Schedule[] channels);

    void showVideo(long videoId);

    /**
     * Has the signature that Fragment and Activity already provide, so those classes meet it with
     * no new code.
     */
    void startActivityForResult(Intent intent, int requestCode);

    void showFilter(long categoryId);

    void playChannel(Channel channel, long timeStart);
}

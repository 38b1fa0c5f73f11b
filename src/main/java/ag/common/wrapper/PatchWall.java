package ag.common.wrapper;

import ag.a24h.api.models.Schedule;
import ag.a24h.api.models.Video;
import ag.common.tools.WinTools;

import android.content.Intent;

/**
 * Bridge to the Xiaomi launcher (PatchWall): tells it what was watched, in a broadcast. Used only
 * where R.bool.xiaomi is set; the launcher's side is the device's.
 */
public class PatchWall extends Wrapper {
    public static final String ACTION_HISTORY = "ag.tv.a24h.action.PATCHWALL_HISTORY";

    public static void PatchWallUtils(Schedule schedule, long now) {
        if (schedule.program != null)
            send("program", schedule.program.id, schedule.program.name, 0, now);
    }

    public static void PatchWallUtilsVideo(Video video, int position, long duration) {
        send("video", video.id, video.name, position, duration);
    }

    private static void send(String type, long id, String title, long position, long time) {
        Intent intent = new Intent(ACTION_HISTORY)
                .putExtra("type", type)
                .putExtra("id", id)
                .putExtra("title", title)
                .putExtra("position", position)
                .putExtra("time", time);
        WinTools.getContext().sendBroadcast(intent);
    }
}

/*
 * Reports what is watched to analytics by passing an id and a name to the inherited stat.
 */
package ag.a24h.common;

import ag.a24h.api.models.Schedule;
import ag.a24h.api.models.Video;
import ag.common.wrapper.FirebaseWrapper;

/**
 * Analytics of what is watched, through FirebaseWrapper.
 */
public class FireBaseWrapper extends FirebaseWrapper {

    public static void fabric(Schedule schedule) {
        // A schedule without a program is not reported.
        if (schedule.program != null)
            stat(schedule.program.id, schedule.program.name);
    }

    public static void fabric(Video video) {
        stat(video.id, video.name);
    }
}

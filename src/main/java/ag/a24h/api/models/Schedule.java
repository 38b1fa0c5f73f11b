package ag.a24h.api.models;

import ag.common.data.ResponseObject;
import ag.common.models.JObject;

/**
 * One program of a channel's guide; start and end in epoch seconds.
 */
public class Schedule extends JObject {
    public long channel_id;
    public long start;
    public long end;
    public Program program;
    public Episode episode;

    public interface Loader extends ResponseObject.LoaderResult {
        void onLoad(Schedule[] schedules);
    }
}

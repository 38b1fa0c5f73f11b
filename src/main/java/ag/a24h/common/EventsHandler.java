package ag.a24h.common;

import ag.common.models.JObject;

/**
 * An activity that passes events to its frames.
 */
public interface EventsHandler {
    void addFrame(String name, EventsFrame frame);

    void deleteFrame(String name);

    void callMain(String key, long id, JObject data);
}

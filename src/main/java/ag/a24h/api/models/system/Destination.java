package ag.a24h.api.models.system;

import ag.common.models.JObject;

import androidx.fragment.app.Fragment;

/**
 * Where to go: a promo's text or image, or a channel at a time.
 */
public class Destination extends JObject {
    /**
     * The screen that asked for the destination.
     */
    public static Fragment baseFragment;

    public String type;
    public String title;
    public String description;
    public String src;
    public long time;

    public Destination(long id, String type, long time) {
        this.id = id;
        this.type = type;
        this.time = time;
    }
}

package ag.common.models;

import java.io.Serializable;

/**
 * Base of the API models: a JSON object with an id. Serializable, so models travel in Intent
 * extras and as event data.
 */
public class JObject implements Serializable {
    public long id;

    public long getId() {
        return id;
    }
}

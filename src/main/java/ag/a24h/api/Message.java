package ag.a24h.api;

import ag.common.models.JObject;

/**
 * A text from the server or the app, such as an error's message.
 */
public class Message extends JObject {
    public int code;
    public String message;

    public Message(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}

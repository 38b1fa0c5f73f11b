package ag.a24h.api.models.sber;

/**
 * A server action payload sent to the Sber assistant.
 */
public class ServerAction {
    public final String action_id;
    public final Object parameters;

    public ServerAction(String action_id, Object parameters) {
        this.action_id = action_id;
        this.parameters = parameters;
    }
}

package ag.a24h.api.models.sber;

import ag.common.models.JObject;

/**
 * A command from the Sber assistant, such as buy_success or buy_fail.
 */
public class SberCommand extends JObject {
    public String command;
}

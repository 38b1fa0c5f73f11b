/*
 * A user's subscription, as Users.subscriptions loads it: the packet it covers and its end.
 */
package ag.a24h.api.models;

import ag.common.data.ResponseObject;
import ag.common.models.JObject;

public class Subscription extends JObject {
    public Packet packet;
    /**
     * In the server's date format (TimeFunc.fullDate2).
     */
    public String endAt;

    public interface Loader extends ResponseObject.LoaderResult {
        void onLoad(Subscription[] subscriptions);
    }
}

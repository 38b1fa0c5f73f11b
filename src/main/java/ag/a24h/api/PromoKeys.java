/*
 * Activates a promo key by posting it to the user's promo-key endpoint. The answer, parsed as
 * PromoKeysResult, goes to the loader's onLoad, and failures go to the same loader.
 */
package ag.a24h.api;

import ag.a24h.api.models.Packet;
import ag.common.data.HTTPTransport;
import ag.common.data.ResponseObject;
import ag.common.models.JObject;

import java.util.Collections;

public class PromoKeys {

    /**
     * The subscription that an activated key gave.
     */
    public static class PromoKeysResult extends JObject {
        public String key;
        public Packet packet;
        public String endAt;

        public interface Result extends ResponseObject.LoaderResult {
            void onLoad(PromoKeysResult result);
        }
    }

    public static void active(String key, PromoKeysResult.Result loader) {
        HTTPTransport.post("/users/self/promo_keys", Collections.singletonMap("key", key), PromoKeysResult.class, loader::onLoad, loader);
    }
}

/*
 * A channel category as Channel.categories loads it: a name and its channels.
 */
package ag.a24h.api.models;

import ag.common.data.ResponseObject;
import ag.common.models.JObject;

public class Categorie extends JObject {
    public String name;
    public Channel[] channels;

    public interface Loader extends ResponseObject.LoaderResult {
        void onLoad(Categorie[] categories);
    }
}

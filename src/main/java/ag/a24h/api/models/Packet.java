/*
 * A packet with its name, base flag and price; packets loads the whole list from the server and
 * passes it to the loader.
 */
package ag.a24h.api.models;

import ag.common.data.HTTPTransport;
import ag.common.data.ResponseObject;
import ag.common.models.JObject;

public class Packet extends JObject {
    public String name;
    public boolean base;
    public int price;

    public interface Loader extends ResponseObject.LoaderResult {
        void onLoad(Packet[] packets);
    }

    public static void packets(Loader loader) {
        HTTPTransport.get("/packets", Packet[].class, loader::onLoad, loader);
    }
}

package ag.a24h.tools;

import ag.a24h.api.models.Categorie;
import ag.a24h.api.models.Channel;
import ag.a24h.api.models.Subscription;
import ag.common.data.HTTPTransport;
import ag.common.tools.GlobalDataLoader;

import java.util.ArrayList;

/**
 * The user's data as last loaded: subscriptions, the channel catalog and the channels.
 */
public class DataMain {
    private static DataMain dataMain;
    /**
     * The channels open to the user.
     */
    public static Channel[] accessChannels;

    private Subscription[] subscriptions;
    private Categorie[] catalog;
    private Channel[] channels;

    public interface Loader extends GlobalDataLoader.Loader {
    }

    public static DataMain instance() {
        if (dataMain == null)
            dataMain = new DataMain();
        return dataMain;
    }

    public Subscription[] getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(Subscription[] subscriptions) {
        this.subscriptions = subscriptions;
    }

    public Categorie[] getCatalog() {
        return catalog;
    }

    public void setCatalog(Categorie[] catalog) {
        this.catalog = catalog;
    }

    /**
     * The loaded channel with this id, or null.
     */
    public Channel get(long id) {
        if (channels != null)
            for (Channel channel : channels)
                if (channel.id == id)
                    return channel;
        return null;
    }

    /**
     * Loads the channels with the user's access to each, and keeps the open ones in
     * accessChannels.
     */
    public void loadUsersChannels(Loader loader) {
        HTTPTransport.get("/channels", Channel[].class, result -> {
            channels = result;
            ArrayList<Channel> open = new ArrayList<>();
            for (Channel channel : result)
                if (channel.access())
                    open.add(channel);
            accessChannels = open.toArray(new Channel[0]);
            loader.onLoad();
        }, loader);
    }
}

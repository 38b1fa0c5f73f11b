package ag.a24h.api.models;

import ag.a24h.R;
import ag.a24h.api.Message;
import ag.common.data.HTTPTransport;
import ag.common.data.ResponseObject;
import ag.common.models.JObject;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;

public class Channel extends JObject {
    public String name;
    public int archived_days;
    public int age;
    public boolean is_access;

    public interface Loader extends ResponseObject.LoaderResult {
        void onLoad(Channel[] channels);
    }

    /**
     * The user's subscriptions open this channel.
     */
    public boolean access() {
        return is_access;
    }

    /**
     * True where the time (epoch seconds) is outside the channel's archive window: in the future,
     * or older than its archived days.
     */
    public boolean NotAvailable(long timeStart) {
        long now = System.currentTimeMillis() / 1000;
        return timeStart > now || timeStart < now - archived_days * 86400L;
    }

    /**
     * The channel's guide for a day (TimeFunc.sysDayFormat).
     */
    public void guideList(String date, Schedule.Loader loader) {
        HTTPTransport.get("/channels/" + id + "/schedule?date=" + date, Schedule[].class, loader::onLoad, loader);
    }

    /**
     * Switches the playing screen to this channel: the "playback" event carries the channel, and
     * its id is the start time (0 live).
     */
    public void playBack(long timeStart, boolean live, boolean show, boolean history, JObject from) {
        GlobalVar.GlobalVars().action("playback", live ? 0 : timeStart, this);
    }

    /**
     * Tells the user that the channel or this time of it is not open to them.
     */
    public static void accessMessage(long channelId, long timeStart) {
        GlobalVar.GlobalVars().error(new Message(WinTools.getString(timeStart == 0 ? R.string.channel_no_access : R.string.channel_not_available)), 3L);
    }

    public static void categories(Categorie.Loader loader) {
        HTTPTransport.get("/channels/categories", Categorie[].class, loader::onLoad, loader);
    }

    public static void favorites(Loader loader) {
        HTTPTransport.get("/users/self/favorites", Channel[].class, loader::onLoad, loader);
    }

    public static class Stream {

        /**
         * Kept in the "stream_type" preference.
         */
        public static void setStreamType(long type) {
            GlobalVar.GlobalVars().setPrefInt("stream_type", (int) type);
        }

        public static class StreamType extends JObject {
            private static StreamType[] list = new StreamType[0];
            public final String name;
            public final String code;
            public final String humanName;
            public final String description;

            public StreamType(int id, String name, String code, String humanName, String description) {
                this.id = id;
                this.name = name;
                this.code = code;
                this.humanName = humanName;
                this.description = description;
            }

            public static void setList(StreamType[] types) {
                list = types;
            }

            public static StreamType[] getList() {
                return list;
            }
        }
    }
}

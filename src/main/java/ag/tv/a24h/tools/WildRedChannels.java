package ag.tv.a24h.tools;

import ag.a24h.api.models.Channel;
import ag.a24h.tools.DataMain;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the channels open to the user, their ids and names, to the WildRed launcher in a
 * broadcast.
 */
public class WildRedChannels {
    public static final String ACTION_CHANNELS = "ag.tv.a24h.action.WILDRED_CHANNELS";

    public static void update(Context context) {
        Channel[] channels = DataMain.accessChannels;
        long[] ids = new long[channels.length];
        String[] names = new String[channels.length];
        for (int i = 0; i < channels.length; i++) {
            ids[i] = channels[i].id;
            names[i] = channels[i].name;
        }
        context.sendBroadcast(new Intent(ACTION_CHANNELS).putExtra("ids", ids).putExtra("names", names));
    }
}

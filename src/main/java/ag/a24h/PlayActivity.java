/*
 * Titles the player with a channel looked up in DataMain by the channel_id extra. It retitles
 * itself whenever a playback event, which Channel.playBack sends with the channel, reaches this
 * screen.
 */
package ag.a24h;

import ag.a24h.api.models.Channel;
import ag.a24h.common.ScreenActivity;
import ag.a24h.tools.DataMain;
import ag.common.models.JObject;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The player: shows the playing channel; "playback" switches it in place.
 */
public class PlayActivity extends ScreenActivity {

    public PlayActivity() {
        super(R.string.play);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra looks up id 0; where DataMain has no such channel, the title keeps its
        // layout text.
        Channel channel = DataMain.instance().get(getIntent().getLongExtra("channel_id", 0));
        if (channel != null)
            ((TextView) findViewById(R.id.title)).setText(channel.name);
    }

    @Override
    public void call(String key, long id, JObject data) {
        // data is cast to Channel because the playback event carries the channel; the id holds the
        // start time and is not used here.
        if ("playback".equals(key))
            ((TextView) findViewById(R.id.title)).setText(((Channel) data).name);
    }
}

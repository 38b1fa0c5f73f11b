/*
 * Keeps the single Application instance in a static field, so getSelf serves code that has no
 * Context, and runs the app-wide setup in onCreate. initPartners and initStreams fill the static
 * state in Partner and Channel.Stream.StreamType before any activity starts. Other code calls the
 * remaining methods: updateApplication reloads the user's channels, onExitApp records an exit
 * metric, and restartApplication relaunches the start activity.
 */
package ag.a24h;

import ag.a24h.api.Message;
import ag.a24h.api.Partner;
import ag.a24h.api.models.Channel;
import ag.a24h.api.models.system.Period;
import ag.a24h.tools.DataMain;
import ag.common.data.HTTPTransport;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.common.wrapper.AndroidTVWrapper;
import ag.common.wrapper.FirebaseWrapper;
import ag.counters.Metrics;
import ag.system.ActivityManager;
import ag.system.OnlineChecker;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class a24hApplication extends Application {
    private static final String TAG = "a24hApplication";
    private static a24hApplication self;

    public a24hApplication() {
        // The system builds the Application before calling onCreate, so getSelf already returns
        // this instance during onCreate.
        self = this;
    }

    public static a24hApplication getSelf() {
        return self;
    }

    /**
     * Starts what runs for the whole app: partners, stream types, Firebase, the TV home screen's
     * channels and the connectivity watch.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        WinTools.setContext(this);
        initPartners();
        initStreams();
        FirebaseWrapper.initFireBase();
        AndroidTVWrapper.initChannels();
        AndroidTVWrapper.initTVChannels();
        OnlineChecker.checksOnline();
    }

    /**
     * The default partner: a free week.
     */
    protected void initPartners() {
        // The type passed is the ordinal of unknown, which is 0.
        Partner.setActivePartner(new Partner(Partner.PartnersType.unknown.index(), "unknown", new Period(7, 0, 0)));
    }

    /**
     * The stream types; an unset choice becomes type 3, the full stream.
     */
    public void initStreams() {
        Channel.Stream.StreamType.setList(new Channel.Stream.StreamType[]{
                new Channel.Stream.StreamType(1, getString(R.string.stream_hls), "hls", getString(R.string.stream_hls_humanName), getString(R.string.stream_hls_description)),
                new Channel.Stream.StreamType(2, getString(R.string.stream_udp_compress), "local_low", getString(R.string.stream_udp_compress_humanName), getString(R.string.stream_udp_compress_description)),
                new Channel.Stream.StreamType(3, getString(R.string.stream_udp), "local", getString(R.string.stream_udp_humanName), getString(R.string.stream_udp_description)),
        });
        // -1 is the default for an absent value, so any saved choice is left alone; only a first
        // run stores type 3.
        if (GlobalVar.GlobalVars().getPrefInt("stream_type", -1) == -1)
            Channel.Stream.setStreamType(3L);
    }

    /**
     * Reloads the channels after the user's access changed, such as after a gift.
     */
    public void updateApplication() {
        // Without a token there is no user to load for, so nothing is requested.
        if (!HTTPTransport.tokenExist())
            return;
        DataMain.instance().loadUsersChannels(new DataMain.Loader() {
            @Override
            public void onLoad() {
                Log.i(TAG, "channels updated");
            }

            @Override
            public void onInfo(String message) {
            }

            @Override
            public void onError(int code, Message message) {
                Log.i(TAG, "channels not updated: " + code);
            }
        });
    }

    public void onExitApp() {
        Metrics.event("exit_app", 0);
    }

    /**
     * Starts the app again from its start activity in a new task.
     */
    public void restartApplication() {
        Intent intent = new Intent(this, ActivityManager.getStartActivity());
        // CLEAR_TASK together with NEW_TASK drops every activity of the old task, so the start
        // activity comes up alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}

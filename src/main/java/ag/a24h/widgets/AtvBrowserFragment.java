/*
 * A Leanback browse fragment that registers itself with its host EventsHandler activity and opens
 * the app's other screens. showFilter looks up a program filter and then a video filter and opens
 * the filter screen for the first match. showVideo loads a Video and hands it to playVideo, which
 * asks for the parental PIN for 18+ content and tries again once the dialog hides. playChannel
 * checks access and availability and, when refused, stores a Destination and shows an access
 * message. Otherwise it loads the day's guide and then plays, either in place inside PlayActivity
 * or by launching it. Events passed to call are only logged.
 */
package ag.a24h.widgets;

import ag.a24h.PlayActivity;
import ag.a24h.R;
import ag.a24h.api.Message;
import ag.a24h.api.Users;
import ag.a24h.api.models.Channel;
import ag.a24h.api.models.Content;
import ag.a24h.api.models.Filter;
import ag.a24h.api.models.Schedule;
import ag.a24h.api.models.Video;
import ag.a24h.api.models.system.AgeTime;
import ag.a24h.api.models.system.Destination;
import ag.a24h.common.AtvFragment;
import ag.a24h.common.Common;
import ag.a24h.common.EventsActivity;
import ag.a24h.common.EventsFrame;
import ag.a24h.common.EventsHandler;
import ag.a24h.dialog.NumbersDialog;
import ag.a24h.filters.BrowserFilterActivity;
import ag.a24h.v5.archive.MultiActivity;
import ag.a24h.v5.archive.SingleActivity;
import ag.a24h.v5.program.ProgramActivity;
import ag.common.models.JObject;
import ag.common.tools.GlobalVar;
import ag.common.tools.TimeFunc;
import ag.common.tools.WinTools;
import ag.common.widget.FrameBaseLayout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.BrowseSupportFragment;

import es.dmoral.toasty.Toasty;

public class AtvBrowserFragment extends BrowseSupportFragment implements Common,EventsFrame {

    private final static String TAG = AtvFragment.class.getName();
    private View mMainView;
    /**
     * Shared by all instances; each constructor raises it, so the counter suffix differs for every
     * instance built in the process.
     */
    private static int nKey = 0;
    private final String key;


    public AtvBrowserFragment() {
        nKey++;
        // The registration key combines the id read in the constructor with the counter value.
        key = this.getId()+"_"+nKey;
    }
    private void onEvent(String key,long id,Intent data)
    {
        // Events are only logged; nothing else reacts to them.
        Log.i(TAG, "onEvent:" + key + " value:" + id+" intent:"+data);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers under simple class name plus key; onDetach must build the identical string to
        // remove the same entry.
        if(getActivity() instanceof EventsHandler){
            ((EventsHandler)getActivity()).addFrame(getClass().getSimpleName()+"_"+key,this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(getActivity() instanceof EventsHandler){
            ((EventsHandler)getActivity()).deleteFrame(getClass().getSimpleName()+"_"+key);
        }
    }

    /**
     * Forwards a key and id to the host activity's main handler with no data object.
     */
    public void action(String key,long id)
    {
        if(getActivity() instanceof EventsHandler){
            ((EventsHandler)getActivity()).callMain(key,id,null);
        }
    }


    @Override
    public void call(String key, long id, JObject data)
    {
        // The data object is wrapped in a "mainEvent" intent under "obj" only so the log line can
        // print it.
        Intent intent= new Intent("mainEvent");
        if (data!=null)
            intent.putExtra("obj",data);
        onEvent(key,id,intent);
    }

    @Override
    public void showProgram(long id) {
    }

    @Override
    public void showContent(String category) {

    }

    @Override
    public void playContent(final Content content, Schedule[] channels) {

    }

    @Override
    public void showVideo(final long videoId) {
        // Loads asynchronously; a failure is reported to the global error handler with code 2 and
        // nothing opens.
        Video.one(videoId,new Video.LoaderOne(){
            @Override
            public void onLoad(Video video){
                playVideo(video);
            }
            @Override
            public void onError(int status,Message msg) {
                GlobalVar.GlobalVars().error(msg,2L);
            }
        });

    }

    @Override
    public void startActivityForResult(Intent intent,int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void showFilter(long categoryId) {
        // Program filters are searched first. If id 15 belongs to parent 3, filter_id is 3 and
        // filter_sub_id is 15; a top-level id sends no sub id.
        Filter category=Filter.searchParent(categoryId);

        if (category!=null) {
            if (getContext() != null) {
                Intent intent = new Intent(getContext(), BrowserFilterActivity.class);
                intent.putExtra("filter_id", category.getId());
                if (category.getId()!=categoryId)
                    intent.putExtra("filter_sub_id", categoryId);
                intent.putExtra("filter_type", "program");
                startActivityForResult(intent,0);
            }
            return;
        }
        // Video filters are tried only when no program filter matched; if neither matches, nothing
        // opens.
        category = Filter.searchVideo(categoryId);

        if (category!=null) {
            Intent intent = new Intent(getContext(), BrowserFilterActivity.class);
            intent.putExtra("filter_id", category.getId());
            if (category.getId()!=categoryId)
                intent.putExtra("filter_sub_id", categoryId);
            intent.putExtra("filter_type", "video");
            startActivityForResult(intent,0);
        }

    }

    public void showProduct(int program_id) {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), ProgramActivity.class);
            intent.putExtra("program_id", program_id);
            // Opens the program page with request code 100.
            startActivityForResult(intent,100);
        }
    }

    @Override
    public void playChannel(Channel channel,long timeStart) {
        // Without access, this fragment and a Destination holding the channel and start time are
        // stored on the current activity, the access message is shown, and playback stops.
        if (!channel.access())
        {
            if (WinTools.getActivity() != null) {
                Destination.baseFragment = this;
                WinTools.getActivity().setDestination(new Destination(channel.id,"channel",timeStart));
            }
            Channel.accessMessage(channel.id,timeStart);
            return;
        }
        // A start time of 0 means live; a non-zero start the channel reports as not available
        // takes the same refusal path.
        if (timeStart!=0 && channel.NotAvailable(timeStart)){

                Destination.baseFragment = this;
                WinTools.getActivity().setDestination(new Destination(channel.id,"channel",timeStart));
                Channel.accessMessage(channel.id,timeStart);
                return;
        }
        // The start is given in seconds and turned into milliseconds, so 3600 becomes 3600000;
        // live uses the current clock.
        long time=timeStart!=0?timeStart*1000:System.currentTimeMillis();

        // The formatted day selects which guide day to load before playing.
        String sDate=TimeFunc.sysDayFormat().format(time);

        // Both success and failure go on to playback, so a failed guide load never blocks playing.
        channel.guideList(sDate, new Schedule.Loader(){
            @Override
            public void onLoad(Schedule[] schedules) {
                internalPlayChannel(channel,timeStart);
            }

            @Override
            public void onError(int status, Message msg) {
                internalPlayChannel(channel,timeStart);
            }
        });
    }

    private void internalPlayChannel(Channel channel,long timeStart)
    {
        // Inside PlayActivity the channel plays in place; the second argument is true only for
        // live playback, when the start is 0.
        if (WinTools.getActivity() instanceof PlayActivity) {
            channel.playBack(timeStart,timeStart == 0,true,true,null);
            return;
        }
        if (getActivity() == null)
            return;
        // Otherwise PlayActivity is started with the PLAYBACK_CHANNEL action, the channel id and
        // the start time in seconds.
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.setAction("PLAYBACK_CHANNEL");
        intent.putExtra("channel_id", channel.id);
        intent.putExtra("timestamp", timeStart);
        startActivityForResult(intent,100);
    }

    public View main() {
        return mMainView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built by the browse base class is kept so main() and init() can reach it.
        mMainView = super.onCreateView(inflater,container,savedInstanceState);
        init();
        return mMainView;
    }

    private void init()
    {
        // Links the FrameBaseLayout with id main back to this fragment, and only when that view
        // exists with that type.
        if (mMainView!=null && mMainView.findViewById(R.id.main)!=null && this.mMainView.findViewById(R.id.main) instanceof FrameBaseLayout)
            ((FrameBaseLayout) mMainView.findViewById(R.id.main)).owner = this;
    }

    private void playVideo(final Video video)
    {
        // Videos rated 18 or higher need the PIN while AgeTime reports no current access.
        if (video.age>=18 && AgeTime.notAccess()) {
            {
                if (getActivity()==null)
                    return;
                NumbersDialog.run((EventsActivity)getActivity(),getActivity().getResources().getString(R.string.parent_control),new NumbersDialog.Result()
                {
                    @Override
                    public boolean onSubmit(String pin) {
                        // The typed PIN is compared with the user's parental code; a match records
                        // an access time, a mismatch reports error code 4 and shows an error
                        // toast.
                        boolean bRet =pin.equals(Users.user.parental_code);
                        if (bRet)
                        {
                            AgeTime.setAccessTime();
                        }
                        else
                        {
                            GlobalVar.GlobalVars().error(new Message(getString(R.string.settings_password_error)), 4L);
                            if (getActivity() != null)
                                Toasty.error(getActivity(), getString(R.string.settings_password_error), Toast.LENGTH_SHORT).show();
                        }
                            return bRet;
                    }
                    @Override
                    public void onHide() {
                        // Runs playVideo again when the dialog closes; it checks access anew and
                        // either opens the video or asks for the PIN again.
                        playVideo(video);
                    }
                });

                return;
            }
        }

        Intent intent = new Intent(WinTools.CurrentActivity(), MultiActivity.class);
        // Videos with at most one episode open the single view; any others open the multi-episode
        // view starting at episode id 0.
        if (video.episodes.length<=1)
            intent = new Intent(WinTools.CurrentActivity(), SingleActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("episode_id", 0L);
        // Started from the current activity with request code 1000, not from this fragment.
        WinTools.CurrentActivity().startActivityForResult(intent, 1000);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Never consumes a key, so the activity handles all of them.
        return false;
    }

    @Override
    public boolean focus() {
        return false;
    }
}

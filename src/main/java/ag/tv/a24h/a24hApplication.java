/*
 * Application subclass that makes TvLoginActivity the start and login screen, sets vendor-specific
 * partners and trims stream types on some devices. On each updateApplication it refreshes
 * home-screen widgets on a background thread. At most once an hour it also refreshes the WildRed
 * channel list on another thread. The hourly limit uses a timestamp that updateWildredChannels
 * saves in preferences, and isUpdate stops two channel updates from overlapping.
 */
package ag.tv.a24h;

import ag.a24h.PreviewActivity;
import ag.a24h.api.Partner;
import ag.a24h.api.models.Channel;
import ag.a24h.api.models.system.Period;
import ag.a24h.tools.DataMain;
import ag.advertising.unique.AdFoxUnique;
import ag.common.tools.GlobalVar;
import ag.common.tools.TimeFunc;
import ag.common.tools.Vendor;
import ag.common.tools.WinTools;
import ag.service.a24hFireBaseMassagingService;
import ag.system.ActivityManager;
import ag.system.MemoryChecker;
import ag.tv.a24h.tools.WildRedChannels;
import ag.tv.a24h.widget.A24hWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

public class a24hApplication extends ag.a24h.a24hApplication {
    private static final String TAG = a24hApplication.class.getName();

    /**
     * True while a WildRed channel update runs; an overlapping call returns at once.
     */
    boolean isUpdate = false;
    public a24hApplication(){
        super();
    }

    @Override
    public void onCreate(){
        try {
            // Set before super.onCreate runs, so any use of it during the parent's startup sees
            // the TV login activity.
            ActivityManager.startActivity = TvLoginActivity.class;
            super.onCreate();
            PreviewActivity.ActivityLogin = TvLoginActivity.class;
            a24hFireBaseMassagingService.activityToStart = TvLoginActivity.class.getName();
            Log.i(TAG,"a24hFireBaseMassagingService.activityToStart: "+a24hFireBaseMassagingService.activityToStart);
            AdFoxUnique.init();
        }catch (OutOfMemoryError e){
            MemoryChecker.freeMemory();
            e.printStackTrace();
            restartApplication();
        }
    }

    @Override
    public void updateApplication(){
        Log.i(TAG,"updateApplication");
        try {
            super.updateApplication();
            new Thread(this::updateWidget).start();
            long prevTime = GlobalVar.GlobalVars().getPrefLong("wild_red_save_channels", 0L);
            Log.i(TAG, "WildRed save time: " + prevTime);
            long currentTime = System.currentTimeMillis();
            // update the channels at most once per hour
            long timeMore = (currentTime - prevTime) - 3600000L;
            Log.i(TAG, "WildRed checkTime: " + timeMore);
            if (timeMore > 0) {
                Log.i(TAG, "WildRed save checkTime: "+currentTime+" human:"+TimeFunc.fullDate2().format(currentTime));
                new Thread(this::updateWildredChannels).start();
            } else {
                Log.i(TAG, "WildRedSkip: " + TimeFunc.timeShort().format(-timeMore));
            }
        }catch (OutOfMemoryError e){
            MemoryChecker.freeMemory();
            e.printStackTrace();
        }
    }

    @Override
    protected void initPartners(){
        super.initPartners();
        try {
            // The WildRed, Xiaomi and Sony checks run in this order, and each match calls
            // setActivePartner.
            if (Vendor.isWildRed()) {
                Partner.setActivePartner(new Partner(Partner.PartnersType.wildred.index(), "wildred", new Period(30, 0, 0)));
            }
            // Results 1 and 2 share one Period and 3 uses another; any other value sets no Xiaomi
            // partner.
            switch (Vendor.isXiaomi()) {
                case 1:
                case 2: Partner.setActivePartner(new Partner(Partner.PartnersType.xiaomi.index(), "xiaomi", new Period(0, 1,0 ))); break;
                case 3: Partner.setActivePartner(new Partner(Partner.PartnersType.xiaomi.index(), "xiaomi", new Period(0, 2,0 ))); break;
            }
            if (Vendor.isSony()) {
                Partner.setActivePartner(new Partner(Partner.PartnersType.sony.index(), "sony", new Period(0, 1, 0)));
            }
        }catch (NoSuchFieldError | NoSuchMethodError e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the vendor is WildRed, no update is running and the channel access list
     * is loaded. The timestamp is saved before updating, so a failed update still waits an hour
     * before the next try. Runtime exceptions are printed and isUpdate is cleared afterwards.
     */
    protected void updateWildredChannels(){
        if(!Vendor.isWildRed()) return;
        if(isUpdate) return;
        if(DataMain.accessChannels == null) return;
        long currentTime = System.currentTimeMillis();
        GlobalVar.GlobalVars().setPrefLong("wild_red_save_channels", currentTime);
        isUpdate = true;
        try {
            WildRedChannels.update(getApplicationContext());
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        isUpdate = false;
    }

    /**
     * Broadcasts APPWIDGET_UPDATE carrying the ids of every placed A24hWidget so they redraw.
     * Nothing is sent when none are placed.
     */
    public void updateWidget() {
        try {
            Log.i(TAG, "A24hWidget onActivityResult:updateWidget");
            final ComponentName componentName = new ComponentName(this, A24hWidget.class);
            final Intent updateIntent = new Intent(this, A24hWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

            int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);

            if (widgetIds != null && widgetIds.length > 0) {
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                sendBroadcast(updateIntent);
                Log.i(TAG, "A24hWidget onActivityResult:updateWidgets:" + widgetIds);
            }
        }catch(RuntimeException | NoSuchMethodError e){
            e.printStackTrace();
        }
    }

    @Override
    public void onExitApp() {
        super.onExitApp();
        // Widgets are refreshed after the parent's exit handling.
        updateWidget();
    }

    @Override
    public void initStreams(){
        // On AllWinner devices needing the AC3 fix, a stored stream type that is unset (-1) or 3
        // is forced to 1 before the parent initialises streams.
        if(Vendor.AllWinner() && Vendor.fixAC3()) {
            int streamId = GlobalVar.GlobalVars().getPrefInt("stream_type", -1);
            if (streamId == -1 || streamId == 3)
                Channel.Stream.setStreamType(1L);
        }
        super.initStreams();
        // Afterwards the stream list is replaced with only types 1 (HLS) and 2 (compressed UDP),
        // overriding the parent's list.
        if(Vendor.AllWinner() && Vendor.fixAC3()) {
            Channel.Stream.StreamType.setList(new Channel.Stream.StreamType[]{
                    new Channel.Stream.StreamType(1, WinTools.getString(R.string.stream_hls), "hls", WinTools.getString(R.string.stream_hls_humanName), WinTools.getString(R.string.stream_hls_description)),
                    new Channel.Stream.StreamType(2, WinTools.getString(R.string.stream_udp_compress), "local_low", WinTools.getString(R.string.stream_udp_compress_humanName), WinTools.getString(R.string.stream_udp_compress_description)),
            });
        }
    }
}

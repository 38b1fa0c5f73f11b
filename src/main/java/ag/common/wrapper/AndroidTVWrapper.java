/*
 * Publishes the app's content to the Android TV home screen through the TV provider. Watched
 * videos and live schedule entries become preview programs in the app's main channel, favorite TV
 * channels become preview programs in a separate favorites channel, and programs are added to the
 * Watch Next row. initChannels and initTVChannels create those two provider channels, and the
 * preview paths skip publishing while the matching stored channel id is 0. Each publish deletes
 * the provider row with the same id before inserting, so repeated calls replace an entry rather
 * than duplicate it. Favorites are compared with a JSON id list kept in preferences so that
 * dropped channels get deleted.
 */
package ag.common.wrapper;

import ag.a24h.R;
import ag.a24h.api.Message;
import ag.a24h.api.models.Program;
import ag.a24h.api.models.Schedule;
import ag.a24h.api.models.Video;
import ag.a24h.common.FireBaseWrapper;
import ag.a24h.tools.DataMain;
import ag.common.tools.GlobalVar;
import ag.common.tools.Vendor;
import ag.common.tools.WinTools;
import ag.counters.Metrics;
import ag.system.ActivityManager;

import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Holds only static methods; every provider call goes through the ContentResolver of
 * WinTools.getContext().
 */
public class AndroidTVWrapper extends Wrapper {
    private static final String TAG = AndroidTVWrapper.class.getCanonicalName();

    /**
     * Adds or refreshes a preview clip for a video in the main channel. position goes into the
     * launch URI unchanged, and duration arrives in milliseconds and is turned into whole seconds
     * first.
     */
    public static void AndroidTV(Video video, int position, long duration) {
        // Devices flagged by this vendor check or by the GMS check below get no home-screen entry.
        if(Vendor.isWildRed()) return;
        if(GMSWrapper.noGMS()) return;

        long androidChannelId = NotificationWrapper.getAndroidChannelId();
        // A stored id of 0 means the main channel was never created, so there is nowhere to insert
        // the program.
        if(androidChannelId == 0) return;

        // Float division, then rounding: 125400 ms gives 125.4 and becomes 125, while 125600 ms
        // becomes 126.
        duration = Math.round(duration/1000f);

        PreviewProgram.Builder builder = new PreviewProgram.Builder();
        // The cover image is paired with the 2:3 portrait aspect ratio set below.
        String img = video.getImage("cover");
        Log.i(TAG, "PosterNormal:" + img);

        // Row id, content id and internal provider id are all the video id, which is what the
        // delete below targets. The weight is the current Unix time in seconds, so the most
        // recently played video gets the highest weight.
        builder.setChannelId(androidChannelId)
                .setType(TvContractCompat.PreviewProgramColumns.TYPE_CLIP)
                .setTitle(video.name)
                .setDescription(video.description)
                .setPosterArtUri(Uri.parse(img))
                .setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_2_3)
                .setId(video.id)
                .setWeight((int) (System.currentTimeMillis() / 1000))
                .setContentId(String.valueOf(video.id))
                .setInternalProviderId(String.valueOf(video.id))
        ;
        Intent intent = new Intent(WinTools.getContext(), ActivityManager.getStartActivity());
        intent.setAction("VIDEOPLAY");
        intent.setData(Uri.parse("content://"+WinTools.getContext().getPackageName()+"/video/"+video.id+"/"+position+"/"+duration));
        builder.setIntent(intent);

        try {
            // Deleting the row with the video's id first keeps one entry per video. Both provider
            // calls share this try, so an IllegalArgumentException from the delete also skips the
            // insert and is only logged.
            WinTools.getContext().getContentResolver()
                    .delete(TvContractCompat.buildPreviewProgramUri(video.id), null, null);
            Uri uri = WinTools.getContext().getContentResolver()
                    .insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues());
            Log.i(TAG, "AndroidTV:" + uri);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "AndroidTV error delete");
        }
    }

    /**
     * Renames an existing provider channel and points its app link at the fav_channel/0 URI, then
     * replaces its logo and records the current icon version. The rename happens only when the
     * query finds a row, but the logo and preference writes run even when it finds none.
     */
    public static void updateChannels(long channelId, String name) {
        try {
            String TV_CHANNEL_URI_PREFIX = "content://android.media.tv/channel/";
            // Builds the channel URI by hand from the TV provider's channel prefix and the numeric
            // id.
            Uri uri_channel = Uri.parse(TV_CHANNEL_URI_PREFIX + channelId);
            Log.i(TAG, "androidChannelId:"+ channelId + " => " + name);

            String APP_LINK_INTENT_URI =
                    "24tv://" + WinTools.getContext().getPackageName() + "/fav_channel/0";
            Cursor cursor = WinTools.getContext().getContentResolver().query(uri_channel, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                // Only the first row is read. Channel.fromCursor copies its columns so the Builder
                // changes just the name and app link and keeps the rest.
                cursor.moveToNext();
                Channel channel = Channel.fromCursor(cursor);
                channel = new Channel.Builder(channel)
                        .setDisplayName(name)
                        .setAppLinkIntentUri(Uri.parse(APP_LINK_INTENT_URI))
                        .build();
                ContentResolver contentResolver = WinTools.getContext().getContentResolver();
                contentResolver.update(
                        TvContractCompat.buildChannelUri(channel.getId()),
                        channel.toContentValues(),
                        null,
                        null);
                Log.i(TAG, "channel_icon_version:update name");

            }
            // Runs on both branches, including the empty-result case.
            if (cursor != null) cursor.close();
            Log.i(TAG, "channel_icon_version:update icon");
            // The logo is replaced unconditionally, which is how a new
            // R.integer.channel_icon_version reaches the launcher.
            Bitmap bitmap = BitmapFactory.decodeResource(WinTools.getContext().getResources(), R.drawable.ic_round);
            ChannelLogoUtils.storeChannelLogo(WinTools.getContext(), channelId, bitmap);

            // Written under the "channel_ico_version" key that initChannels compares against.
            GlobalVar.GlobalVars().setPrefInt("channel_ico_version", WinTools.getContext().getResources().getInteger(R.integer.channel_icon_version));

        } catch (NoClassDefFoundError | SQLiteException e) {
            // Missing tvprovider classes and provider database errors are printed and dropped, so
            // callers get no sign that the update failed.
            e.printStackTrace();
        }
    }

    /**
     * Syncs favorite channels into the favorites provider channel. With null, it loads favorites
     * asynchronously and re-enters with the result. run is called once, either after that inner
     * call or on a load error, and never on the direct non-null path.
     */
    public static void AndroidTVFavoritesChannels(ag.a24h.api.models.Channel[] channels, Runnable run) {

        if(channels == null) {
            ag.a24h.api.models.Channel.favorites(new ag.a24h.api.models.Channel.Loader() {
                @Override
                public void onLoad(ag.a24h.api.models.Channel[] channels) {
                    // The inner call gets a non-null array, so it does the sync without calling
                    // run itself; run fires right after it.
                    AndroidTVFavoritesChannels(channels, run);
                    if(run != null) run.run();
                }
                @Override
                public void onError(int code, Message msg) {
                    if(run != null) run.run();
                }
            });
            return;
        }


        ArrayList<Long> prev_fav = new ArrayList<>();
        // "atv_fav" holds the JSON id list from the previous sync; an empty string means nothing
        // was published yet.
        String field = GlobalVar.GlobalVars().getPrefStr("atv_fav");
        if(!field.isEmpty()) {
            prev_fav = new Gson().fromJson(field, new TypeToken<ArrayList<Long>>(){}.getType());
        }
        ArrayList<Long> fav = new ArrayList();

        // Each channel gets its list index as its weight: the first favorite gets 0, the second 1,
        // and so on.
        int pos = 0;
        for (ag.a24h.api.models.Channel ch : channels) {
            Log.i(TAG, "Favorites: " + ch.getId());
            fav.add(ch.getId());
            // Each current id is struck from the previous list. The break ends the loop right
            // after remove, so the iterator is not advanced over the changed list. Whatever
            // remains was published earlier but is no longer a favorite.
            for(Long id:prev_fav) {
                if(id == ch.getId()) {
                    prev_fav.remove(id);
                    break;
                }
            }
            AndroidTVChannel(ch, pos++);
        }

        // The new list is saved before the deletes run, so the next sync compares against the
        // current favorites.
        String f = new Gson().toJson(fav.toArray(new Long[]{}));
        GlobalVar.GlobalVars().setPrefStr("atv_fav", f);


        // For example, previous [1,2,3] and favorites [2,4] leave [1,3] here. Both of those rows
        // are deleted, and [2,4] was stored above.
        for (Long f_id:prev_fav) {
            Log.i(TAG, "delete: " + f_id);
            AndroidTVChannelRemove(f_id);
        }

    }


    /**
     * Deletes the preview program whose row id equals the channel id, matching the id that
     * AndroidTVChannel assigns. It skips the vendor, GMS and channel-id checks, and an
     * IllegalArgumentException from the provider is only logged.
     */
    public static void AndroidTVChannelRemove(Long channel_id) {

        try {
            WinTools.getContext().getContentResolver()
                    .delete(TvContractCompat.buildPreviewProgramUri(channel_id), null, null);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "AndroidTV error delete");
        }


    }

    /**
     * Publishes one favorite channel as a 16:9 preview clip in the favorites channel, which is
     * separate from the main channel used for videos and schedules.
     */
    public static void AndroidTVChannel(ag.a24h.api.models.Channel channel, int weight) {

        if(Vendor.isWildRed()) return;
        if(GMSWrapper.noGMS()) return;

        long androidChannelId = NotificationWrapper.getAndroidTVChannelId();
        // This is the favorites channel id saved by initTVChannels; 0 means that channel was not
        // created.
        if(androidChannelId == 0) return;

        PreviewProgram.Builder builder = new PreviewProgram.Builder();

        // Takes the channel's cover from the media domain at 640x360, matching the 16:9 ratio set
        // below.
        String img = PropertyWrapper.mediaDomain() + channel.id + ".jpeg?cover=true&w=640&h=360";
        Log.i(TAG, "PosterNormal:" + img);

        builder.setChannelId(androidChannelId)
                .setType(TvContractCompat.PreviewProgramColumns.TYPE_CLIP)
                .setTitle(channel.name)
                .setPosterArtUri(Uri.parse(img))
                .setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9)
                .setId(channel.id)
                .setWeight(weight)
                .setContentId(String.valueOf(channel.id))
                .setInternalProviderId(String.valueOf(channel.id))
        ;
        Intent intent = new Intent(WinTools.getContext(), ActivityManager.getStartActivity());
        intent.setData(Uri.parse("24tv://"+WinTools.getContext().getPackageName()+"/" + "fav_channel/" +channel.id));
        builder.setIntent(intent);

        try {
            // Same delete-then-insert as for videos, keyed on the channel id, so calling again
            // updates the weight and art in place.
            WinTools.getContext().getContentResolver()
                    .delete(TvContractCompat.buildPreviewProgramUri(channel.id), null, null);
            Uri uri = WinTools.getContext().getContentResolver()
                    .insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues());
            Log.i(TAG, "AndroidTV:" + uri);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "AndroidTV error delete");
        }
    }

    /**
     * Publishes a live schedule entry as a preview clip in the main channel. Then, whenever
     * program is present, it adds that program to Watch Next. start_time is used only in the
     * launch URI.
     */
    public static void AndroidTV(Schedule schedule, long start_time) {

        if(Vendor.isWildRed()) return;

        // Reported before the GMS check, so it also runs on devices without GMS.
        FireBaseWrapper.fabric(schedule);
        if(GMSWrapper.noGMS()) return;

        // With no main channel the preview block is skipped, but the Watch Next call at the end
        // still runs.
        if(NotificationWrapper.getAndroidChannelId() != 0) {


            if(schedule.program==null) return;
            // Early returns inside this block leave the whole method, so they also skip the Watch
            // Next call at the end.
            if(schedule.channel_id==0) return;

            // check archive
            ag.a24h.api.models.Channel channel = DataMain.instance().get(schedule.channel_id);
            if(channel == null) return;
            // Channels with zero archive days are skipped; only channels with an archive get a
            // schedule entry.
            if(channel.archived_days == 0) return;

            PreviewProgram.Builder builder = new PreviewProgram.Builder();
            String img = schedule.program.getImageTypeAr("poster","16:9");
            Log.i(TAG, "PosterNormal: " + img);
            // Programs with age 18 or above are dropped after the image lookup and before anything
            // is written.
            if (schedule.program.age >= 18) return;

            builder.setChannelId(NotificationWrapper.getAndroidChannelId())
                    .setType(TvContractCompat.PreviewProgramColumns.TYPE_CLIP)
                    .setTitle(schedule.program.name)
                    .setDescription(schedule.program.description)
                    .setPosterArtUri(Uri.parse(img))

                    .setId(schedule.program.id)
                    .setWeight((int) (System.currentTimeMillis() / 1000))
                    .setContentId(String.valueOf(schedule.program.id))
                    .setInternalProviderId(String.valueOf(schedule.program.id))
            ;
            // The aspect ratio is set only on API 26 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9);
            }
            // The series number becomes the episode number only when it is positive.
            if (schedule.episode!=null && schedule.episode.series > 0) {
                builder.setEpisodeNumber(schedule.episode.series);
            }
            if(schedule.channel_id != 0) {
                // Adds the channel logo at 240x135, a 16:9 thumbnail beside the poster.
                String url = PropertyWrapper.mediaDomain() + schedule.channel_id + ".jpeg?cover=true&w=240&h=135";
                Log.i(TAG, "AndroidTV channel img:" + url);
                builder.setLogoUri(Uri.parse(url));
            }


            String url = WinTools.getContext().getPackageName();
            Intent intent = new Intent(WinTools.getContext(), ActivityManager.getStartActivity());
            intent.setAction("SCHEDULE");

            url="content://"+url+"/schedule/"+schedule.channel_id+"/"+start_time;
            intent.setData(Uri.parse(url));
            builder.setIntent(intent);
            try {
                // The delete and the insert have separate try blocks, so a failed delete of the
                // old row does not stop the insert.
                WinTools.getContext().getContentResolver()
                        .delete(TvContractCompat.buildPreviewProgramUri(schedule.program.id), null, null);
            } catch (Exception e) {e.printStackTrace();};

            try {
                Uri uri = WinTools.getContext().getContentResolver()
                        .insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues());
                Log.i(TAG, "AndroidTV:" + uri);
            } catch (IllegalArgumentException | SecurityException e) {e.printStackTrace(); };
        }

        // Runs whether or not the preview block published anything.
        if(schedule.program!=null) AndroidTV(schedule.program);
    }


    /**
     * Adds a program to the Watch Next row. Unlike the preview methods, it needs no stored channel
     * id.
     */
    public static void AndroidTV(Program program) {

        if(Vendor.isWildRed()) return;
        if(GMSWrapper.noGMS()) return;

        WatchNextProgram.Builder builder = new WatchNextProgram.Builder();

        String img = program.getImageTypeAr("poster","16:9");
        Log.i(TAG, "PosterNormal: " + img);
        // Same age cut-off as the schedule path.
        if (program.age >= 18) return;

        {

            // The content id carries a "program" prefix (for example program12), while the row id
            // and internal provider id are the bare program id.
            builder.setType(TvContractCompat.PreviewProgramColumns.TYPE_MOVIE)
                    .setTitle(program.name)
                    .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                    .setDescription(program.description)
                    .setPosterArtUri(Uri.parse(img))

                    .setId(program.id)
                    .setContentId("program"+program.id)
                    .setInternalProviderId(String.valueOf(program.id))
            ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9);
            }

            String url = WinTools.getContext().getPackageName();
            Intent intent = new Intent(WinTools.getContext(), ActivityManager.getStartActivity());
            intent.setAction("PREVIEW");

            url="content://"+url+"/program/"+program.id;
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            builder.setIntent(intent);
            try {
                // Removes the earlier Watch Next row for this program id so that each program
                // appears once. A failure is printed, and the insert still runs.
                WinTools.getContext().getContentResolver()
                        .delete(TvContractCompat.buildWatchNextProgramUri(program.id), null, null);
            } catch (Exception e) {e.printStackTrace();};
            try {
                Uri uri = WinTools.getContext().getContentResolver()
                        .insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, builder.build().toContentValues());
                Log.i(TAG, "AndroidTV Program:" + uri);
            } catch (IllegalArgumentException | SecurityException e) { e.printStackTrace();};
        }
    }

    /**
     * Publishes a live schedule on a new background thread, keeping the provider queries and
     * inserts off the caller's thread. Nothing happens below API 21.
     */
    public static void NotifyLive(Schedule schedule, long now) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new Thread(() -> {
                try {
                    // The Android TV path runs only above O_MR1, that is API 28 and up; below
                    // that, only the Xiaomi branch can run.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                        AndroidTV(schedule, now);
                    }
                    // The xiaomi boolean resource adds the PatchWall publisher alongside Android
                    // TV rather than replacing it.
                    if (WinTools.getContext().getResources().getBoolean(R.bool.xiaomi)) {
                        PatchWall.PatchWallUtils(schedule, now);
                    }
                } catch (java.lang.VerifyError err) {
                    // Catching VerifyError means a class that fails verification on this device
                    // ends only this thread.
                    err.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Creates the app's main preview channel on first run, or refreshes its name and logo when the
     * bundled icon version changes, then registers the channel recommendations. It works only on
     * API 22+ devices in television UI mode.
     */
    public static void initChannels () {

        try {
            // LOLLIPOP is API 21, so this path needs 22 or later.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) return;
            UiModeManager uiModeManager = (UiModeManager) WinTools.getContext().getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager == null || uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) return;

            if (0L == NotificationWrapper.getAndroidChannelId()) {

                // The app link is an intent URI string naming the launcher category and the
                // .TvLoginActivity component in this package.
                String APP_LINK = "content://"+WinTools.getContext().getPackageName()+
                        "/#Intent;category="+
                        Intent.CATEGORY_LAUNCHER+
                        ";launchFlags=0x20000000"+
                        ";package="+WinTools.getContext().getPackageName()+
                        ";component="+WinTools.getContext().getPackageName()+"/"+".TvLoginActivity"+
                        ";end";

                Log.i(TAG, "appLink:" + APP_LINK);

                Channel.Builder builder = new Channel.Builder();
                builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                        .setDisplayName(WinTools.getContext().getString(R.string.app_name))
                        .setAppLinkIntentUri(Uri.parse(APP_LINK))
                ;

                Intent intent = new Intent(WinTools.getContext(), ActivityManager.getStartActivity());
                builder.setAppLinkIntent(intent);


                Log.i(TAG, "Notification AndroidTV channelId: " + NotificationWrapper.getAndroidChannelId());
                try {
                    // The channel is inserted only on API 26+. On 22 to 25 nothing is created, so
                    // the id stays 0 and the next call tries again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Uri channelUri = WinTools.getContext().getContentResolver()
                                .insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());

                        if(channelUri != null) {
                            Log.i(TAG, "channelUri:" + channelUri);
                            // The id parsed from the returned row URI is kept under the
                            // "AndroidTVChannel" preference.
                            long channelId = ContentUris.parseId(channelUri);
                            GlobalVar.GlobalVars().setPrefLong("AndroidTVChannel", channelId);

                            Bitmap bitmap = BitmapFactory.decodeResource(WinTools.getContext().getResources(), R.drawable.ic_round);
                            ChannelLogoUtils.storeChannelLogo(WinTools.getContext(), channelId, bitmap);
                            // Asks the system to show the new channel on the home screen.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) TvContractCompat.requestChannelBrowsable(WinTools.getContext(), channelId);
                        }
                        NotificationWrapper.initChannelsRecommend();
                    }

                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            } else {
                Log.i(TAG, "Notification AndroidTV channelId:" + NotificationWrapper.getAndroidChannelId());

                // The stored version, defaulting to 0, is overwritten here before the thread
                // starts, so later calls skip the refresh even while it is still running.
                if(WinTools.getContext().getResources().getInteger(R.integer.channel_icon_version) != GlobalVar.GlobalVars().getPrefInt("channel_ico_version", 0)) {
                    // update icon
                    GlobalVar.GlobalVars().setPrefInt("channel_ico_version", WinTools.getContext().getResources().getInteger(R.integer.channel_icon_version));
                    Metrics.event("update_channels", WinTools.getContext().getResources().getInteger(R.integer.channel_icon_version));
                    // Channel updates run on a new thread. The recommendations channel, whose id
                    // is kept under "AndroidTVChannelRecommend", is renamed as well when its id is
                    // non-zero.
                    new Thread(() -> {
                        AndroidTVWrapper.updateChannels(NotificationWrapper.getAndroidChannelId(), WinTools.getContext().getString(R.string.app_name));
                        // update recommendations channel
                        long recommend_ch_id = GlobalVar.GlobalVars().getPrefLong("AndroidTVChannelRecommend", 0);
                        if(recommend_ch_id != 0) {
                            AndroidTVWrapper.updateChannels(recommend_ch_id, WinTools.getContext().getString(R.string.app_name));
                        }
                    }).start();
                }
            }
            // Runs after either branch on API 26 and above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // add AndroidTV recommendations for channels
                NotificationWrapper.initChannelsRecommend();
            }

        } catch (NullPointerException | OutOfMemoryError | NoSuchFieldError | NoSuchMethodError ex) { ex.printStackTrace();
        } catch(IllegalArgumentException | ClassCircularityError | SQLiteException ex) { ex.printStackTrace();
        } catch(RuntimeException ex) {ex.printStackTrace();
        };
    }

    /**
     * Follows the same flow as initChannels for the favorite-channels preview channel. Its name is
     * the app name plus the favorite channels string, its id goes through
     * NotificationWrapper.setAndroidTvChannelId, and icon changes are tracked under their own
     * preference key.
     */
    public static void initTVChannels () {

        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) return;
            UiModeManager uiModeManager = (UiModeManager) WinTools.getContext().getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager == null || uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) return;

            if (0L == NotificationWrapper.getAndroidTVChannelId()) {

                String APP_LINK_INTENT_URI =
                        "24h://" + WinTools.getContext().getPackageName() + "/catalog/0";

                Log.i(TAG, "appLink:" + APP_LINK_INTENT_URI);
                Channel.Builder builder = new Channel.Builder();
                builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                        .setDisplayName(WinTools.getContext().getString(R.string.app_name)+" - "+WinTools.getContext().getString(R.string.favorite_channels))
                        .setAppLinkIntentUri(Uri.parse(APP_LINK_INTENT_URI))
                ;

                Intent intent = new Intent(WinTools.getContext(), ActivityManager.getStartActivity());
                builder.setAppLinkIntent(intent);


                Log.i(TAG, "Notification AndroidTV channelId: " + NotificationWrapper.getAndroidChannelId());
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Uri channelUri = WinTools.getContext().getContentResolver()
                                .insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());

                        if(channelUri != null) {
                            Log.i(TAG, "channelUri:" + channelUri);
                            long channelId = ContentUris.parseId(channelUri);
                            // Once this id is stored, AndroidTVChannel and
                            // AndroidTVFavoritesChannels can publish into the channel.
                            NotificationWrapper.setAndroidTvChannelId(channelId);

                            Bitmap bitmap = BitmapFactory.decodeResource(WinTools.getContext().getResources(), R.drawable.ic_round);
                            ChannelLogoUtils.storeChannelLogo(WinTools.getContext(), channelId, bitmap);
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) TvContractCompat.requestChannelBrowsable(WinTools.getContext(), channelId);
                        }
                    }

                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            } else {
                Log.i(TAG, "Notification AndroidTV channelId:" + NotificationWrapper.getAndroidChannelId());

                // Its own key: initChannels runs first and stores "channel_ico_version", so a
                // shared key would hide the version change from this channel.
                if(WinTools.getContext().getResources().getInteger(R.integer.channel_icon_version) != GlobalVar.GlobalVars().getPrefInt("channel_tv_ico_version", 0)) {
                    // update icon
                    GlobalVar.GlobalVars().setPrefInt("channel_tv_ico_version", WinTools.getContext().getResources().getInteger(R.integer.channel_icon_version));
                    Metrics.event("update_tv_channels", WinTools.getContext().getResources().getInteger(R.integer.channel_icon_version));
                    new Thread(() -> {
                        // The id is read again inside the thread, and the rename is skipped if it
                        // is 0.
                        long tv_id = NotificationWrapper.getAndroidTVChannelId();
                        if(tv_id != 0) {
                            String name = WinTools.getContext().getString(R.string.app_name)+" - "+WinTools.getContext().getString(R.string.favorite_channels);
                            AndroidTVWrapper.updateChannels(tv_id, name);
                        }
                    }).start();
                }
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // add AndroidTV recommendations for channels
                NotificationWrapper.initChannelsRecommend();
            }

        } catch (NullPointerException | OutOfMemoryError | NoSuchFieldError | NoSuchMethodError ex) { ex.printStackTrace();
        } catch(IllegalArgumentException | ClassCircularityError | SQLiteException ex) { ex.printStackTrace();
        } catch(RuntimeException ex) {ex.printStackTrace();
        };
    }

    /**
     * Publishes a video on the caller's thread, unlike NotifyLive. start_time and now become
     * AndroidTV's position and duration, so now is treated as milliseconds and rounded to seconds
     * there.
     */
    public static void  NotifyVideo(Video video, int start_time, long now) {
        AndroidTV(video, start_time, now);

        // The same xiaomi resource flag as in NotifyLive adds the PatchWall video entry.
        if(WinTools.getContext().getResources().getBoolean(R.bool.xiaomi)) {
            PatchWall.PatchWallUtilsVideo(video, start_time, now);
        }
        // Reported after both publishers, whether or not they returned early.
        FireBaseWrapper.fabric(video);
    }

}

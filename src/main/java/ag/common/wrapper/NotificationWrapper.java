/*
 * Queues push notifications in memory and shows them one at a time in a dialog, at most once every
 * five minutes, over whatever activity is current. setPushNotification appends to the queue, and
 * runNotification and clearNotificationTime work on its head. They drop entries that fail their
 * access conditions, the only-TV preference or their time to live. The shared timestamp
 * notificationTime throttles display and is refreshed when a dialog opens or closes, and the
 * static dialog field keeps a second dialog from opening over the first. Separate helpers cache TV
 * channel ids from preferences and register a recommendation notification channel.
 */
package ag.common.wrapper;

import ag.a24h.PlayActivity;
import ag.a24h.R;
import ag.a24h.api.models.system.PushNotification;
import ag.a24h.common.EventsActivity;
import ag.a24h.common.EventsFrame;
import ag.a24h.dialog.NotificationDialog;
import ag.a24h.pages.InitAppActivity;
import ag.common.data.HTTPTransport;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.counters.Metrics;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.tvprovider.media.tv.TvContractCompat;

import java.util.ArrayList;

public class NotificationWrapper extends Wrapper {

    private static final String TAG = "OnlineChecker";
    /**
     * FIFO queue: entries are appended at the end, and index 0 is always the one considered next.
     */
    private static final ArrayList<PushNotification> pushNotifications = new ArrayList<>();
    /**
     * Zero means not loaded yet. The getters reread preferences while the value stays zero, so a
     * stored zero is fetched again on every call.
     */
    private static long AndroidChannelId = 0;
    private static long AndroidTvChannelId = 0;

    /**
     * Reads the AndroidTVChannel preference key, which differs from the key used by the TV channel
     * getter and setter below.
     */
    public static long getAndroidChannelId() {
        if (AndroidChannelId == 0) {
            AndroidChannelId = GlobalVar.GlobalVars().getPrefLong("AndroidTVChannel", 0L);
        }
        return AndroidChannelId;
    }

    public static long getAndroidTVChannelId() {
        if (AndroidTvChannelId == 0) {
            AndroidTvChannelId = GlobalVar.GlobalVars().getPrefLong("AndroidTvChannelId", 0L);
        }
        return AndroidTvChannelId;
    }

    /**
     * Updates the cache and persists it, so later getAndroidTVChannelId calls skip the preference
     * read unless id is zero.
     */
    public static void setAndroidTvChannelId(long id) {
        AndroidTvChannelId = id;
        GlobalVar.GlobalVars().setPrefLong("AndroidTvChannelId", AndroidTvChannelId);
    }

    public static void setPushNotification(PushNotification notification) {
        NotificationWrapper.pushNotifications.add(notification);
        Log.i(TAG, "setPushNotification:" + NotificationWrapper.pushNotifications.size());
    }

    /**
     * Non-null while a dialog is open; its dismiss and cancel listeners reset it to null.
     */
    private static NotificationDialog notificationDialog;

    static private long notificationTime = 0;
    /**
     * Resetting to zero makes the elapsed time huge, so the queue head is processed at once
     * instead of after five minutes.
     */
    public static void clearNotificationTime() {
        notificationTime = 0;
        runNotification();
    }
    public static void runNotification() {
            long checkTime = (System.currentTimeMillis() - notificationTime );
            if(pushNotifications.size()>0)
                Log.i(TAG, "runNotification checkTime:" + checkTime + " push:" + pushNotifications.size());
        // Example: 299 seconds after the last display nothing happens; at 301 seconds the elapsed
        // time exceeds 5*60*1000 = 300000 ms and the head is processed.
        if (((System.currentTimeMillis() - notificationTime) > 5*60* 1000) && pushNotifications.size() > 0) {
            Log.i(TAG, "runNotification:" + pushNotifications.size());

            PushNotification notification = pushNotifications.get(0);
            // Without an auth token the head stays queued and the timestamp is untouched, so the
            // next call tries again right away.
            if( !HTTPTransport.tokenExist()) return;
            Activity activity = WinTools.CurrentActivity();
            if( activity == null || activity instanceof InitAppActivity){
                // No suitable screen yet: allow another attempt shortly
                notificationTime = System.currentTimeMillis() - 320*1000;
                return;
            }
            EventsFrame fragmentEvent = (EventsFrame) ((EventsActivity) activity).getSupportFragmentManager().findFragmentById(R.id.messageFragment);

            if( WinTools.getActivity() instanceof InitAppActivity) return;
            // Each skip branch below removes the head, records a metric and returns, so one call
            // handles at most one entry.
            if( activity instanceof PlayActivity ) {
                boolean bOnlyTV =  GlobalVar.GlobalVars().getPrefBoolean("onlyTV", false);
                if( bOnlyTV) {
                    Metrics.event("notification_condition_skip_only_tv", notification.id);
                    pushNotifications.remove(0);
                    return;
                }
            }
            if( !notification.access()){
                Metrics.event("notification_condition_skip_" + notification.getSkipCondition(), notification.id);
                pushNotifications.remove(0);
                return;
            }
            if( notification.timeToLive != null){
                Log.i(TAG, "timeToLive:" + notification.timeToLive);
                if(notification.timeToLive.getTime() < System.currentTimeMillis()){
                    Log.i(TAG, "timeToLive:" + notification.timeToLive);

                    pushNotifications.remove(0);
                    Metrics.event("notification_ttl_skip", notification.id);
                    return;
                }
            }
            // Set before the display check. When no message fragment exists or a dialog is already
            // open, the head stays queued and waits another five minutes.
            notificationTime = System.currentTimeMillis();
            if (fragmentEvent != null && NotificationWrapper.notificationDialog == null ) {
                NotificationWrapper.notificationDialog = new NotificationDialog(WinTools.getActivity());
                notificationDialog.show(notification);
                notificationDialog.setOnDismissListener(dialog -> {
                    notificationDialog = null;
                    notificationTime = System.currentTimeMillis();
                });

                notificationDialog.setOnCancelListener(dialog -> {
                    Metrics.backPage(NotificationDialog.getNotification_count());
                    notificationDialog = null;
                    notificationTime = System.currentTimeMillis();
                });
                // A positive id is also used as a preview program id, and that row is removed from
                // the TV provider once the notification is shown. An IllegalArgumentException from
                // the provider is only printed.
                if(notification.id>0){
                    try {
                        WinTools.getContext().getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(notification.id), null, null);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // The head is removed only after its dialog has been shown.
                pushNotifications.remove(0);
            }
        }
    }

    /**
     * On Android 8.0 and later, registers a low-importance channel whose id is the package name
     * plus _recommend, named after the app with a fixed suffix, with lights in the menu focus
     * color and vibration. Earlier versions have no notification channels and skip this step.
     */
    public static void initChannelsRecommend() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) WinTools.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            String id = WinTools.getContext().getPackageName() + "_recommend";
            String channelName = WinTools.getContext().getString(R.string.app_name) + " рекомендуют";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(id, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(WinTools.getContext().getColor(R.color.menuFocus));
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Log.i(TAG, "initChannelsRecommend: " + notificationChannel.getId());
        }
    }
}

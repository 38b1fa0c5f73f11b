package ag.service;

import ag.a24h.R;
import ag.a24h.api.models.system.PushNotification;
import ag.common.data.HTTPTransport;
import ag.common.wrapper.NotificationWrapper;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The push messages' service: a message's data (id, title, text, condition, timeToLive) is queued
 * for the app's own dialog and shown on the recommend channel; choosing it opens activityToStart.
 */
public class a24hFireBaseMassagingService extends FirebaseMessagingService {
    /**
     * The class name of the activity a push message opens.
     */
    public static String activityToStart;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushNotification notification = HTTPTransport.gson.fromJson(HTTPTransport.gson.toJsonTree(message.getData()), PushNotification.class);
        NotificationWrapper.setPushNotification(notification);
        Intent intent = new Intent().setClassName(this, activityToStart).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManagerCompat.from(this).notify((int) notification.id, new NotificationCompat.Builder(this, getPackageName() + "_recommend")
                .setSmallIcon(R.drawable.ic_round)
                .setContentTitle(notification.title)
                .setContentText(notification.text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, (int) notification.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}

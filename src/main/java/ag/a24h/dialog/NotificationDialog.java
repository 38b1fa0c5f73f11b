/*
 * Fills a dialog with a push notification's title and text, logs the page view and counts each
 * notification shown, then puts the focus on OK.
 */
package ag.a24h.dialog;

import ag.a24h.R;
import ag.a24h.api.models.system.PushNotification;
import ag.counters.Metrics;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/**
 * Shows one push notification; OK closes it.
 */
public class NotificationDialog extends Dialog {
    /**
     * Static, so the count runs across every dialog for the life of the process.
     */
    private static int notification_count = 0;

    public NotificationDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_notification);
        findViewById(R.id.btnOk).setOnClickListener(view -> dismiss());
    }

    /**
     * How many notifications were shown.
     */
    public static int getNotification_count() {
        return notification_count;
    }

    public void show(PushNotification notification) {
        ((TextView) findViewById(R.id.title)).setText(notification.title);
        ((TextView) findViewById(R.id.text)).setText(notification.text);
        Metrics.page("notification", notification.id);
        notification_count++;
        show();
        // Focus is asked for after show(), once the window is up, so the remote's keys start on
        // OK.
        findViewById(R.id.btnOk).requestFocus();
    }
}

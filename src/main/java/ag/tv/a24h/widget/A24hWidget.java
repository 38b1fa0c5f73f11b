/*
 * Fills each placed home screen widget with the widget_a24h layout, whose root starts the activity
 * that ActivityManager names as the start activity when clicked.
 */
package ag.tv.a24h.widget;

import ag.system.ActivityManager;
import ag.tv.a24h.R;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The home screen widget: a click opens the app.
 */
public class A24hWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, ActivityManager.getStartActivity());
        // The immutable PendingIntent with request code 0 is built once and shared by every widget
        // id.
        PendingIntent open = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        for (int id : appWidgetIds) {
            // Each id gets a fresh RemoteViews, and updateAppWidget replaces that widget's view;
            // an empty id array updates nothing.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_a24h);
            views.setOnClickPendingIntent(R.id.widgetRoot, open);
            appWidgetManager.updateAppWidget(id, views);
        }
    }
}

package studio.galrenia.timertodo.common;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import studio.galrenia.timertodo.MainActivity;
import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.entites.Timer;

/**
 * Home-screen widget showing the next upcoming active timer (its type and time); a tap opens the
 * app. SampleSchedulingService refreshes it after each firing.
 */
public class NewAppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String text = getNextTimerText(context);

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
            views.setTextViewText(R.id.appwidget_text, text);
            views.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * The timer the alarm chain arms (AppUtils.nextTimer), as "type label" and "HH:mm dd-MM-yyyy"
     * on two lines, or the no-timer text.
     */
    private static String getNextTimerText(Context context) {
        Timer next = AppUtils.nextTimer();
        if (next == null) {
            return context.getString(R.string.widget_no_timer);
        }
        return EnumType.getLabel(next.getType()) + "\n"
                + AppUtils.formatDate(next.getStartTime(), "HH:mm dd-MM-yyyy");
    }
}

package studio.galrenia.timertodo.common;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.List;

import studio.galrenia.timertodo.MainActivity;
import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.db.timer.TimerDao;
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
     * The earliest active timer after the current minute, as "type label" and "HH:mm dd-MM-yyyy"
     * on two lines, or the no-timer text. StartTime is stored as text yyyy-MM-dd HH:mm, so the
     * text comparison orders by time.
     */
    private static String getNextTimerText(Context context) {
        List<Timer> timers = TimerDao.getInstance().query("SELECT * FROM Timer WHERE IsActive = 1"
                + " AND StartTime > strftime('%Y-%m-%d %H:%M', datetime('now','localtime'))"
                + " ORDER BY StartTime LIMIT 1");
        if (timers == null || timers.isEmpty()) {
            return context.getString(R.string.widget_no_timer);
        }
        Timer next = timers.get(0);
        return EnumType.getLabel(next.getType()) + "\n"
                + AppUtils.formatDate(next.getStartTime(), "HH:mm dd-MM-yyyy");
    }
}

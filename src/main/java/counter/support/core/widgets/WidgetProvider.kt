package counter.support.core.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.renmemex.being_single_counter.R
import common.app.core.data.Counter
import common.app.core.data.Settings

/** A home-screen widget that shows the count; the Persian lines too where its layout has them */
abstract class WidgetProvider: AppWidgetProvider()
{
    /** The layout this provider's widgets are drawn from */
    abstract fun getLayoutId(): Int

    override fun onUpdate(ctx: Context, manager: AppWidgetManager, appWidgetIds: IntArray)
    {
        val views = RemoteViews(ctx.packageName, getLayoutId())
        val (top, bottom) = Settings.faTexts(ctx)
        views.setTextViewText(R.id.widget_text_top, top)
        views.setTextViewText(R.id.widget_count, Counter.count(ctx).toString())
        views.setTextViewText(R.id.widget_text_bottom, bottom)
        manager.updateAppWidget(appWidgetIds, views)
    }
}

/*
 * Asks each widget provider of this app to redraw. It finds the receivers in the app's own package
 * that take the widget-update action, then sends that action to each one by name, along with the
 * ids of that provider's placed widgets.
 */
package counter.support.core.utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

object WidgetUpdater
{
    /** Sends [AppWidgetManager.ACTION_APPWIDGET_UPDATE], with their placed widgets' ids, to each of the app's widget providers */
    fun updateWidgets(ctx: Context)
    {
        val manager = AppWidgetManager.getInstance(ctx)
        // setPackage limits the query to this app's receivers, so other apps' widget providers are
        // never reached.
        val providers = ctx.packageManager.queryBroadcastReceivers(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(ctx.packageName), 0)
        for(provider in providers)
        {
            // Naming the component sends each broadcast to that one provider, so it gets only its
            // own widget ids.
            val component = ComponentName(ctx.packageName, provider.activityInfo.name)
            ctx.sendBroadcast(
                Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(component)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(component))
            )
        }
    }
}

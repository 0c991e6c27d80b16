package common.app.core.data

import android.content.Context
import java.util.concurrent.TimeUnit

object Counter
{
    /** The whole days from the start date that the Flutter side stored (epoch milliseconds) to now; 0 while none is set */
    fun count(ctx: Context): Long
    {
        val preferences = Settings.preferences(ctx)
        if(!preferences.contains("flutter.startDate")) return 0
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - preferences.getLong("flutter.startDate", 0))
    }
}

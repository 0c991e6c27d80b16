/*
 * Shared helpers for the Robolectric tests: the application, its notification manager, the next
 * started service, the single notification work item, past timestamps, and writing settings the
 * way the Flutter side does.
 */
package com.renmemex.being_single_counter

import android.app.Application
import android.app.NotificationManager
import androidx.work.WorkManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: Application get() = RuntimeEnvironment.getApplication()
val notifications: NotificationManager get() = app.getSystemService(NotificationManager::class.java)

fun startedService() = shadowOf(app).nextStartedService

/**
 * single() throws unless exactly one work item carries the tag.
 */
fun notificationWork() = WorkManager.getInstance(app).getWorkInfosByTag("NotificationService").get().single()

/**
 * The extra minute keeps the elapsed time just above the whole-day mark. For example, daysAgo(3)
 * still counts as 3 days, not 2, even if some milliseconds pass before counting.
 */
fun daysAgo(days: Long) = System.currentTimeMillis() - days * 86_400_000L - 60_000L

/** Stores settings as the Flutter side does: "FlutterSharedPreferences", keys prefixed "flutter." */
fun settings(vararg values: Pair<String, Any>)
{
    val editor = app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
    for((key, value) in values) when(value)
    {
        is Boolean -> editor.putBoolean("flutter.$key", value)
        is Long -> editor.putLong("flutter.$key", value)
        else -> editor.putString("flutter.$key", value.toString())
    }
    // commit stores the values before returning, so the code under test reads them at once.
    editor.commit()
}

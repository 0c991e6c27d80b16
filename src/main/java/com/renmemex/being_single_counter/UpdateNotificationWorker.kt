/*
 * Rebuilds the persistent notification from the current counter and settings each time WorkManager
 * runs this periodic worker.
 */
package com.renmemex.being_single_counter

import android.app.NotificationManager
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.renmemex.being_single_counter.services.NotificationService

/** Class used with the [WorkManager][androidx.work.WorkManager] to refresh the [NotificationService] */
class UpdateNotificationWorker(ctx: Context, params: WorkerParameters) : Worker(ctx, params)
{
    override fun doWork(): Result
    {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting under NotificationService's own id replaces the notification that service
        // already shows instead of adding a second one.
        notificationManager.notify(NotificationService.NOTIFICATION_ID, NotificationService.buildNotification(applicationContext))

        return Result.success()
    }
}

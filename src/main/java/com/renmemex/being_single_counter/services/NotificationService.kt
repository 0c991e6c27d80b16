package com.renmemex.being_single_counter.services

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.renmemex.being_single_counter.MainActivity
import com.renmemex.being_single_counter.R
import com.renmemex.being_single_counter.UpdateNotificationWorker
import common.app.core.service.BaseService
import common.app.core.data.Counter
import common.app.core.data.Settings
import java.util.concurrent.TimeUnit

/**
 * Keeps the counter notification posted and refreshes it every 10 minutes while notifications are
 * enabled in Settings.
 */
class NotificationService: BaseService()
{
    override val notificationId: Int = NOTIFICATION_ID
    /** [Handler] used to refresh the notification every 10 minutes */
    private val handler = Handler()

    /**
     * The [Runnable] that will be ran in the [handler].
     * While notifications are enabled it posts the updated [Notification]
     * and re-posts itself to [handler] to run again in 10 minutes
     */
    private var refreshTask: Runnable? = object: Runnable
    {
        // When notifications are disabled, the task neither posts nor reschedules itself, so the
        // refresh loop ends there.
        override fun run()
        {
            // Only post if the notification is enabled
            if(Settings.isNotificationEnabled(this@NotificationService))
            {
                // Post the updated notification
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, buildNotification(this@NotificationService))

                // The same Runnable instance is re-posted, which is what lets removeCallbacks in
                // onDestroy cancel the pending run.
                refreshTask?.let {
                    handler.postDelayed(it, TimeUnit.MINUTES.toMillis(10))
                }
            }
        }
    }

    override fun onCreate()
    {
        super.onCreate()
        // The first run happens immediately, so the notification is current right after creation
        // rather than 10 minutes later.
        handler.post(refreshTask!!)
    }

    override fun onTaskRemoved(intent: Intent?)
    {
        // Intentionally empty
    }

    override fun onDestroy()
    {
        super.onDestroy()

        refreshTask?.let {
            // Without this, a pending refresh would still run on the handler's looper after the
            // service is destroyed.
            handler.removeCallbacks(it)
        }
    }

    override fun createNotification(): Notification
    {
        return buildNotification(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
    {
        // Stop requests come through startForegroundService with the "stop" extra (see
        // updateSchedule).
        if(intent?.getBooleanExtra("stop", false) == true)
        {
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }

        return START_STICKY
    }

    /** A set of static operations for [NotificationService] */
    companion object
    {
        /** The notifications id for [NotificationService] */
        const val NOTIFICATION_ID = 1994

        /** Create a new [Intent] for [NotificationService] */
        fun createIntent(ctx: Context): Intent
        {
            return Intent(ctx, NotificationService::class.java)
        }

        /** Builds the [Notification] that the [NotificationService] will use. Providing the current status and text for persian */
        fun buildNotification(ctx: Context): Notification
        {
            // The same RemoteViews is used for both the collapsed and the expanded layout below.
            val remoteViews = RemoteViews(ctx.packageName, R.layout.notification_small)
            Settings.faTexts(ctx).let {
                remoteViews.setTextViewText(R.id.notification_text_top, it.first)
                remoteViews.setTextViewText(R.id.notification_text_bottom, it.second)
            }
            remoteViews.setTextViewText(R.id.notification_text_mid, Counter.count(ctx).toString())

            val builder = NotificationCompat.Builder(ctx, ctx.getString(R.string.app_name))

            builder.setContentTitle(ctx.getString(R.string.app_name))
            builder.priority = NotificationCompat.PRIORITY_HIGH
            builder.setShowWhen(false)

            builder.setSmallIcon(R.drawable.ic_notification_small)

            builder.setOngoing(true)
            builder.setOnlyAlertOnce(true)

            builder.setCustomContentView(remoteViews)
            builder.setCustomBigContentView(remoteViews)

            val intent = Intent(ctx, MainActivity::class.java)
            // NEW_TASK allows starting an activity from a non-activity context. CLEAR_TASK makes a
            // tap open MainActivity in a fresh task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras each time the notification is built.
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))

            return builder.build()
        }

        /**
         * If the notification is enabled, schedules [UpdateNotificationWorker] and starts [NotificationService];
         * otherwise stops the service, cancels the scheduled work and removes the notification
         */
        fun updateSchedule(ctx: Context)
        {
            if(Settings.isNotificationEnabled(ctx))
            {
                // The "NotificationService" tag is what cancelAllWorkByTag matches when
                // notifications are turned off.
                WorkManager.getInstance(ctx).enqueue(
                    PeriodicWorkRequest.Builder(UpdateNotificationWorker::class.java, 10, TimeUnit.MINUTES, 15, TimeUnit.MINUTES).addTag("NotificationService")
                                                                                                         .build()
                )
                ContextCompat.startForegroundService(ctx, createIntent(ctx))
            }
            else
            {
                val i = createIntent(ctx)
                i.putExtra("stop", true)
                ContextCompat.startForegroundService(ctx, i)
                WorkManager.getInstance(ctx).cancelAllWorkByTag("NotificationService")
                // The ongoing notification is cancelled explicitly, so it is removed from the
                // shade along with the service and the scheduled work.
                NotificationManagerCompat.from(ctx).cancel(NOTIFICATION_ID)
            }
        }
    }
}

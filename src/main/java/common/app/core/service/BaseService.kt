package common.app.core.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Base of the app's foreground services. They are started with startForegroundService, so each
 * one goes to the foreground with its own notification as soon as it is created.
 */
abstract class BaseService: Service()
{
    abstract val notificationId: Int

    abstract fun createNotification(): Notification

    override fun onCreate()
    {
        super.onCreate()
        // The services' notifications use the app's label as their channel id
        val name = applicationInfo.loadLabel(packageManager).toString()
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(name, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(name).build()
        )
        startForeground(notificationId, createNotification())
    }

    override fun onBind(intent: Intent?): IBinder? = null
}

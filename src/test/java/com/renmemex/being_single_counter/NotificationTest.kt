package com.renmemex.being_single_counter

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.renmemex.being_single_counter.services.LockScreenService
import com.renmemex.being_single_counter.services.NotificationService
import common.app.core.data.Counter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotificationTest
{
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun text(notification: Notification, id: Int) =
        notification.contentView.apply(app, FrameLayout(app)).findViewById<TextView>(id).text.toString()

    private fun count() = text(notifications.getNotification(NotificationService.NOTIFICATION_ID), R.id.notification_text_mid)

    @Test
    fun serviceShowsTheCounterAndRefreshesItWhileOn()
    {
        settings("notification" to true, "startDate" to daysAgo(5), "faTextTop" to "روز", "faTextBottom" to "مجرد")
        val service = Robolectric.buildService(NotificationService::class.java).create().get()

        val foreground = shadowOf(service).lastForegroundNotification
        assertEquals(NotificationService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        assertEquals(app.getString(R.string.app_name), foreground.channelId)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(foreground.channelId))
        assertTrue(foreground.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("روز", text(foreground, R.id.notification_text_top))
        assertEquals("5", text(foreground, R.id.notification_text_mid))
        assertEquals("مجرد", text(foreground, R.id.notification_text_bottom))
        assertEquals(MainActivity::class.java.name, shadowOf(foreground.contentIntent).savedIntent.component!!.className)

        settings("startDate" to daysAgo(6))
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES)
        assertEquals("6", count())

        settings("notification" to false, "startDate" to daysAgo(7))
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES)
        assertEquals("6", count())

        service.onStartCommand(Intent().putExtra("stop", true), 0, 1)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun workerRepostsTheNotification()
    {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        settings("notification" to true, "startDate" to daysAgo(12))
        NotificationService.updateSchedule(app)
        val work = WorkManager.getInstance(app).getWorkInfosByTag("NotificationService").get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setPeriodDelayMet(work.id)
        assertEquals("12", count())
    }

    @Test
    fun bootRestartsTheServicesAndOtherActionsDoNothing()
    {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        settings("notification" to true, "lockScreen" to true)
        ShadowSettings.setCanDrawOverlays(true)
        RebootReceiver().onReceive(app, Intent(Intent.ACTION_TIME_CHANGED))
        assertNull(shadowOf(app).nextStartedService)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        assertEquals(NotificationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(LockScreenService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("NotificationService").get().size)
    }

    @Test
    fun counterCountsWholeDaysFromTheStartDate()
    {
        assertEquals(0, Counter.count(app))
        settings("startDate" to daysAgo(3))
        assertEquals(3, Counter.count(app))
    }
}

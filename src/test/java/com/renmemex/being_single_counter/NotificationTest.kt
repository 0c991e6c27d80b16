/*
 * Checks the counter notification and what keeps it up to date. NotificationService goes to the
 * foreground with the count and the Persian lines, and refreshes them every ten minutes while the
 * setting is on. The scheduled work posts the notification again. The boot broadcast restarts both
 * services. The counter counts whole days from the stored start date.
 */
package com.renmemex.being_single_counter

import android.app.Notification
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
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
    // Inflates the content view of the notification posted under
    // NotificationService.NOTIFICATION_ID by default and reads the text of one view.
    private fun text(id: Int, notification: Notification = shadowOf(notifications).getNotification(NotificationService.NOTIFICATION_ID)) =
        notification.contentView.apply(app, FrameLayout(app)).findViewById<TextView>(id).text.toString()

    @Test
    fun serviceShowsTheCounterAndRefreshesItWhileOn()
    {
        settings("notification" to true, "startDate" to daysAgo(5), "faTextTop" to "روز", "faTextBottom" to "مجرد")
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        val shown = shadowOf(service).lastForegroundNotification
        assertEquals(NotificationService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        // The channel id and name are both the app's label.
        assertNotNull(notifications.getNotificationChannel(app.getString(R.string.app_name)))
        assertEquals(app.getString(R.string.app_name), shown.channelId)
        assertEquals("روز 5 مجرد", listOf(R.id.notification_text_top, R.id.notification_text_mid, R.id.notification_text_bottom).joinToString(" ") { text(it, shown) })
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        settings("startDate" to daysAgo(6))
        // Idling ten minutes lets the service refresh, so it reads the new start date and shows 6.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES)
        assertEquals("6", text(R.id.notification_text_mid))
        // With the setting off, the next refresh does not show the new count of 7.
        settings("notification" to false, "startDate" to daysAgo(7))
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES)
        assertEquals("6", text(R.id.notification_text_mid))

        service.onStartCommand(Intent().putExtra("stop", true), 0, 1)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun workerRepostsTheNotification()
    {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        settings("notification" to true, "startDate" to daysAgo(12))
        NotificationService.updateSchedule(app)
        // Marking the period delay as met runs the periodic work once, which posts the
        // notification again with the count of 12.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setPeriodDelayMet(notificationWork().id)
        assertEquals("12", text(R.id.notification_text_mid))
    }

    @Test
    fun bootRestartsTheServicesAndOtherActionsDoNothing()
    {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        settings("notification" to true, "lockScreen" to true)
        ShadowSettings.setCanDrawOverlays(true)
        // An action other than boot completed starts nothing.
        RebootReceiver().onReceive(app, Intent(Intent.ACTION_TIME_CHANGED))
        assertNull(startedService())

        // Sent as a broadcast, boot completed reaches the receiver and starts NotificationService,
        // then LockScreenService. It also schedules the notification work.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        assertEquals(NotificationService::class.java.name, startedService().component!!.className)
        assertEquals(LockScreenService::class.java.name, startedService().component!!.className)
        assertNotNull(notificationWork())
    }

    @Test
    fun counterCountsWholeDaysFromTheStartDate()
    {
        // With no start date stored, the count is 0.
        assertEquals(0, Counter.count(app))
        settings("startDate" to daysAgo(3))
        assertEquals(3, Counter.count(app))
    }
}

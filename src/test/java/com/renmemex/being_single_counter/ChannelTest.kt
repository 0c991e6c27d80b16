/*
 * Drives the app's method channel the way the Dart side does, on a freshly set-up MainActivity.
 * Each test stores settings, calls one method and checks the result. The result may be the reply,
 * a service the app started, a permission request, a redrawn widget or a share intent. Some calls
 * post their work to the main looper, and those tests idle it before checking.
 */
package com.renmemex.being_single_counter

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.*
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.testing.WorkManagerTestInitHelper
import com.renmemex.being_single_counter.services.*
import com.renmemex.being_single_counter.widgets.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChannelTest
{
    private val activity = Robolectric.setupActivity(MainActivity::class.java)

    // Invokes method on the activity's channel through the engine's messenger and returns the
    // Reply. The Reply's replied, notImplemented and value fields show what came back.
    private fun call(method: String, arguments: Map<String, Any>? = null) =
        activity.flutterEngine.e().a().invoke(activity.channelName, method, arguments)

    @Test
    fun appStartsWithItsChannelHandler()
    {
        assertTrue(app is MainApplication)
        // A reply to any call shows that the activity registered a handler on its channel.
        assertTrue(call("isDrawPermissionEnabled").replied)
    }

    @Test
    fun notifyNotificationSchedulesOrStopsASecondLater()
    {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        settings("notification" to true)
        // notifyNotification does not reply. Its work is posted one second later: after 999 ms
        // nothing has started, and 1 ms more starts NotificationService and enqueues the periodic
        // work.
        assertFalse(call("notifyNotification").replied)
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS)
        assertNull(startedService())
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertEquals(NotificationService::class.java.name, startedService().component!!.className)
        assertEquals(WorkInfo.State.ENQUEUED, notificationWork().state)

        // Posts a notification under id 1994 so the stop path can be seen to clear it. With the
        // setting off, the call starts a service with a stop extra, cancels the work and leaves no
        // notification.
        notifications.notify(1994, NotificationService.buildNotification(app))
        settings("notification" to false)
        call("notifyNotification")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(startedService().getBooleanExtra("stop", false))
        assertEquals(WorkInfo.State.CANCELLED, notificationWork().state)
        assertEquals(0, notifications.activeNotifications.size)
    }

    @Test
    fun notifyLockScreenFollowsTheSettingAndThePermission()
    {
        // With lockScreen unset, the call does not reply and starts a service carrying the stop
        // extra.
        assertFalse(call("notifyLockScreen").replied)
        assertTrue(startedService().getBooleanExtra("stop", false))

        settings("lockScreen" to true)
        call("notifyLockScreen")
        // With the setting on but no overlay permission, the activity opens the overlay settings
        // for this package with request code 111. Once the permission is granted, the result
        // starts LockScreenService.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(111, request.requestCode)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        assertEquals(Uri.parse("package:" + app.packageName), request.intent.data)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(LockScreenService::class.java.name, startedService().component!!.className)

        // The permission is now held, so the call starts the service directly, with no stop extra.
        call("notifyLockScreen")
        assertFalse(startedService().hasExtra("stop"))
    }

    @Test
    fun placedWidgetsShowTheCountAndNotifyWidgetsRedrawsThem()
    {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        fun text(widget: Int, id: Int) = widgets.getViewFor(widget).findViewById<TextView>(id).text.toString()
        // Thirty days before now, minus one more minute, counts as 30 whole days.
        settings("startDate" to daysAgo(30), "faTextTop" to "روز", "faTextBottom" to "مجرد")
        // createWidget places a widget and runs its provider's onUpdate, so the views already hold
        // the count and the Persian lines.
        val four = widgets.createWidget(FourxOneTileWidgetProvider::class.java, R.layout.four_one_widget_layout)
        val one = widgets.createWidget(OnexOneTileWidgetProvider::class.java, R.layout.one_one_widget_layout)
        assertEquals("روز 30 مجرد", listOf(R.id.widget_text_top, R.id.widget_count, R.id.widget_text_bottom).joinToString(" ") { text(four, it) })
        assertEquals("30", text(one, R.id.widget_count))

        settings("startDate" to daysAgo(31))
        // notifyWidgets sends update broadcasts, and idling the main looper delivers them, so both
        // widgets redraw with the new count of 31.
        call("notifyWidgets")
        ShadowLooper.idleMainLooper()
        assertEquals("31 31", "${text(four, R.id.widget_count)} ${text(one, R.id.widget_count)}")
    }

    @Test
    fun isDrawPermissionEnabledRepliesThePermission()
    {
        // Before the overlay permission is granted, the reply is false.
        assertEquals(false, call("isDrawPermissionEnabled").value)
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(true, call("isDrawPermissionEnabled").value)
    }

    @Test
    fun shareFacebookSendsTheImageAndText()
    {
        val image = File(app.cacheDir, "picked.png")
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // No Facebook app is installed, so the share goes through the chooser. Because no text
        // argument was given, EXTRA_TEXT is empty.
        call("shareFacebook", mapOf("imagePath" to image.path))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val facebook = ComponentName("com.facebook.katana", "Share")
        // Adds an activity in Facebook's package that accepts image sends, so the intent resolves
        // and goes straight to it.
        shadowOf(app.packageManager).addActivityIfNotPresent(facebook)
        shadowOf(app.packageManager).addIntentFilterForActivity(facebook,
            IntentFilter(Intent.ACTION_SEND, "image/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        call("shareFacebook", mapOf("text" to "42 days", "imagePath" to image.path))
        val share = shadowOf(app).nextStartedActivity
        assertEquals("com.facebook.katana", share.`package`)
        assertEquals("42 days", share.getStringExtra(Intent.EXTRA_TEXT))
        // The stream URI opens through the app's FileProvider, which shows that the PNG copy was
        // written.
        assertNotNull(app.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)!!))

        // With no imagePath argument, no activity is started.
        call("shareFacebook", mapOf("text" to "no image"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun unknownMethodIsNotImplemented()
    {
        // A method the handler does not know replies "not implemented".
        assertTrue(call("openCamera").notImplemented)
    }
}

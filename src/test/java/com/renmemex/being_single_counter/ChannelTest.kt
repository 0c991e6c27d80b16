package com.renmemex.being_single_counter

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.renmemex.being_single_counter.services.LockScreenService
import com.renmemex.being_single_counter.services.NotificationService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChannelTest
{
    private val activity = Robolectric.setupActivity(MainActivity::class.java)

    private fun call(method: String, arguments: Map<String, Any>? = null) =
        activity.flutterEngine.e().a().invoke(activity.channelName, method, arguments)

    private fun startedService() = shadowOf(app).nextStartedService

    @Test
    fun appStartsWithItsChannelHandler()
    {
        assertTrue(app is MainApplication)
        assertTrue(call("isDrawPermissionEnabled").replied)
    }

    @Test
    fun notifyNotificationSchedulesOrStopsAfterOneSecond()
    {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val work = WorkManager.getInstance(app)
        settings("notification" to true)
        assertFalse(call("notifyNotification").replied)
        assertNull(startedService())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(NotificationService::class.java.name, startedService().component!!.className)
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosByTag("NotificationService").get().single().state)

        app.getSystemService(NotificationManager::class.java).notify(1994, NotificationService.buildNotification(app))
        settings("notification" to false)
        call("notifyNotification")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(startedService().getBooleanExtra("stop", false))
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosByTag("NotificationService").get().single().state)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun notifyLockScreenFollowsTheSettingAndThePermission()
    {
        call("notifyLockScreen")
        assertTrue(startedService().getBooleanExtra("stop", false))

        settings("lockScreen" to true)
        assertFalse(call("notifyLockScreen").replied)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(111, request.requestCode)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        assertEquals(Uri.parse("package:" + app.packageName), request.intent.data)
        assertNull(startedService())

        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        val started = startedService()
        assertEquals(LockScreenService::class.java.name, started.component!!.className)
        assertFalse(started.hasExtra("stop"))

        call("notifyLockScreen")
        assertFalse(startedService().hasExtra("stop"))
    }

    @Test
    fun isDrawPermissionEnabledRepliesThePermission()
    {
        assertEquals(false, call("isDrawPermissionEnabled").value)
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(true, call("isDrawPermissionEnabled").value)
    }

    @Test
    fun shareFacebookSendsTheImageAndText()
    {
        val image = File(app.cacheDir, "picked.png")
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        call("shareFacebook", mapOf("imagePath" to image.path))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val facebook = ComponentName("com.facebook.katana", "Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(facebook)
        shadowOf(app.packageManager).addIntentFilterForActivity(facebook,
            IntentFilter(Intent.ACTION_SEND, "image/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        call("shareFacebook", mapOf("text" to "42 days", "imagePath" to image.path))
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.facebook.katana", share.`package`)
        assertEquals("42 days", share.getStringExtra(Intent.EXTRA_TEXT))
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertNotNull(app.contentResolver.openInputStream(uri))

        call("shareFacebook", mapOf("text" to "no image"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun unknownMethodIsNotImplemented()
    {
        assertTrue(call("openCamera").notImplemented)
    }
}

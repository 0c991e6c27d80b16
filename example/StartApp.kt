package com.renmemex.being_single_counter

import android.app.NotificationManager
import android.app.Service
import android.widget.FrameLayout
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The README's start example: Android (Robolectric) creates MainApplication and launches
 * MainActivity; then this plays the Dart side, calling each method of -Dcalls on the app's channel
 * after storing -Dsettings as the Flutter side does, and prints each reply and what the app started
 * or posted. The services it asked for are started as Android would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp
{
    private fun words(property: String) = System.getProperty(property, "").split(' ', ';').filter { it.isNotBlank() }

    @Test
    fun start()
    {
        // Robolectric creates the manifest's providers only when used: this one starts WorkManager
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$PACKAGE.androidx-startup")
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        settings(*words("settings").map { it.substringBefore('=') to it.substringAfter('=').let { v -> v.toBooleanStrictOrNull() ?: v.toLongOrNull() ?: v } }.toTypedArray())

        for(call in System.getProperty("calls", "").split(';').filter { it.isNotBlank() })
        {
            val method = call.trim().substringBefore(' ')
            val arguments = call.trim().split(' ').drop(1).associate { it.substringBefore('=') to it.substringAfter('=') }
            val reply = activity.flutterEngine.e().a().invoke(activity.channelName, method, arguments)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            println("$method $arguments -> $reply")
            generateSequence { shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity }.forEach { println("  activity: $it ${it.extras ?: ""}") }
            generateSequence { shadowOf(app).nextStartedService }.forEach {
                println("  service: $it ${it.extras ?: ""}")
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create().startCommand(0, 1)
            }
            ShadowLooper.idleMainLooper()
            for(posted in app.getSystemService(NotificationManager::class.java).activeNotifications)
            {
                val view = posted.notification.contentView?.apply(app, FrameLayout(app))
                val texts = listOf(R.id.notification_text_top, R.id.notification_text_mid, R.id.notification_text_bottom)
                    .mapNotNull { view?.findViewById<TextView>(it)?.text }
                println("  notification ${posted.id}: ${posted.notification.extras.getCharSequence("android.title")} $texts")
            }
        }
    }

    private companion object
    {
        const val PACKAGE = "com.renmemex.being_single_counter"
    }
}

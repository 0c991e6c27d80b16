package com.renmemex.being_single_counter.services

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.os.Build
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.renmemex.being_single_counter.R
import common.app.core.service.BaseService
import common.app.core.data.Counter
import common.app.core.data.Settings
import counter.support.core.DrawPermission
import pl.droidsonroids.gif.GifImageView
import java.util.Calendar
import kotlin.math.abs

/**
 * Service that keeps a full-screen overlay attached to the window and reveals it each time the
 * screen turns on. Swiping sideways hides it again.
 */
class LockScreenService: BaseService()
{
    /** The layout that will be shown when the screen has turned on */
    val layout: View by lazy {
        // Inflated with no parent because it is added directly to the WindowManager in
        // onStartCommand, not to a view hierarchy.
        LayoutInflater.from(this).inflate(R.layout.lock_screen_layout, null, false)
    }

    /** Whenever the phone's screen turns on we show the [layout] to the user */
    private val screenOnReceiver = object: BroadcastReceiver()
    {
        // The contents are refreshed before the overlay becomes visible, so the counter, time and
        // background never show values from the previous screen-on.
        override fun onReceive(ctx: Context, intent: Intent)
        {
            updateLayout()
            layout.visibility = View.VISIBLE
        }
    }

    /** Updates the [layout] views with the latest values from [Counter] and [Settings] */
    fun updateLayout()
    {
        // The background
        val backPath = Settings.backgroundPath(this)
        if(backPath.isNotEmpty())
        {
            // Decoding is skipped when the path matches the last loaded one, so an unchanged
            // background is not read from disk on every screen-on.
            if(backPath != backgroundPath)
            {
                BitmapFactory
                    .decodeFile(backPath)
                    ?.let {
                        // The path is remembered only after a successful decode. A failed decode
                        // leaves it null, so the same path is tried again next time.
                        backgroundPath = backPath
                        layout.findViewById<ImageView>(R.id.lock_screen_background).setImageBitmap(it)

                    } ?:
                run {
                    // If the background path is set by the user but can't be loaded we set it to null & use the default
                    backgroundPath = null
                    layout.findViewById<ImageView>(R.id.lock_screen_background).setImageResource(R.drawable.background4)
                }
            }
        }
        else
        {
            backgroundPath = null
            layout.findViewById<ImageView>(R.id.lock_screen_background).setImageResource(R.drawable.background4)
        }

        // Animation
        layout.findViewById<GifImageView>(R.id.lock_screen_animation).setImageResource(
            when(Settings.weatherType(this))
            {
                "Rain" -> R.drawable.rain
                "Snow" -> R.drawable.snow
                else -> 0
            }
        )

        // Persian subtitle
        Settings.faTexts(this).let {
            layout.findViewById<TextView>(R.id.lock_screen_fa_text_a).text = it.first
            layout.findViewById<TextView>(R.id.lock_screen_fa_text_b).text = it.second
        }

        // Counter
        layout.findViewById<TextView>(R.id.lock_screen_fa_count).text = Counter.count(this).toString()

        // Time and date strings
        val cal = Calendar.getInstance()
        // hh is the 12-hour clock (01–12), so the AM/PM marker is set separately below. For
        // example, 13:05 shows as 01:05 with PM.
        layout.findViewById<TextView>(R.id.lock_screen_hour).text = DateFormat.format("hh:mm", cal)
        layout.findViewById<TextView>(R.id.lock_screen_date).text = DateFormat.format("EEE dd MMM", cal)
        layout.findViewById<TextView>(R.id.lock_screen_pm).text = if(cal.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM"
    }

    override fun onCreate()
    {
        super.onCreate()

        // Registered in code because ACTION_SCREEN_ON is only delivered to receivers registered at
        // runtime, not to ones declared in the manifest.
        registerReceiver(screenOnReceiver, IntentFilter(Intent.ACTION_SCREEN_ON))

        // Hidden until the first screen-on broadcast, so starting the service does not cover the
        // current screen.
        layout.visibility = View.GONE
        layout.setOnTouchListener { _, event ->
            when(event.action)
            {
                MotionEvent.ACTION_DOWN ->
                {
                    // Store the position of sliderView for when the user lets go
                    layout.findViewById<View>(R.id.lock_screen_slide).let {
                        slideStartX = it.x
                    }
                    // Record the point where the user first touched the screen
                    touchDownX = event.x
                }
                MotionEvent.ACTION_UP ->
                {
                    // If the user slid far enough we dismiss the lock screen
                    if(abs(event.x - touchDownX) > layout.measuredWidth*0.3)
                        // For example, on a 1080 px wide layout the finger must end more than 324
                        // px from where it went down, in either direction.
                        layout.visibility = View.GONE
                    // Restore the view to its original position
                    layout.findViewById<View>(R.id.lock_screen_slide).let {
                        // The slider snaps back whether or not the overlay was dismissed, so it
                        // starts from its resting place next time.
                        it.x = slideStartX
                    }
                }
                // Move the view with the ACTION_MOVE & restore it once the touches ended with ACTION_UP
                MotionEvent.ACTION_MOVE ->
                {
                    layout.findViewById<View>(R.id.lock_screen_slide).let {
                        // The slider moves by the finger's distance from the touch-down point. For
                        // example, start x 40, down at 200 and now at 350 puts it at 190.
                        it.x = slideStartX + event.x - touchDownX
                    }
                }
            }
            // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener after
            // ACTION_DOWN.
            true
        }
    }

    /**
     * Kept apart from NotificationService.NOTIFICATION_ID (1994) so the two ongoing notifications
     * don't replace each other. stopService cancels this same 1995.
     */
    override val notificationId: Int = 1995

    override fun createNotification(): Notification
    {
        // The channel id is the app name string, so on API 26+ a channel with that id has to exist
        // for the notification to appear.
        val builder = NotificationCompat.Builder(this, getString(R.string.app_name))

        // The title is the date at build time. Nothing in this class rebuilds it later.
        builder.setContentTitle(DateFormat.format("dd/MM/yyyy", Calendar.getInstance()))
        builder.setPriority(NotificationCompat.PRIORITY_LOW)
        builder.setShowWhen(false)

        builder.setSmallIcon(R.drawable.ic_notification_small)

        builder.setOngoing(true)
        builder.setOnlyAlertOnce(true)

        return builder.build()
    }

    override fun onDestroy()
    {
        super.onDestroy()
        unregisterReceiver(screenOnReceiver)
        // WindowManager.removeView throws for a view that isn't attached, so it is only removed
        // when it has a parent.
        if(layout.parent != null)
        {
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(layout)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
    {
        // The "stop" extra arrives through startForegroundService (see stopService). In that case
        // the service stops itself instead of attaching the overlay.
        if(intent?.getBooleanExtra("stop", false) == true)
        {
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }

        // Make sure the layout is added to the window
        if(layout.parent == null)
        {
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(
                layout, WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
                )
            )
        }

        // After a restart the system redelivers a null intent. That is not treated as stop, so the
        // overlay is added again.
        return START_STICKY
    }

    companion object
    {
        /** Create a new [Intent] for [LockScreenService] */
        fun createIntent(ctx: Context): Intent
        {
            return Intent(ctx, LockScreenService::class.java)
        }

        /** Calls either [startService()][startService] or [stopService()][stopService] depending on [Settings.isLockScreenEnabled] */
        fun startOrStopService(ctx: Context)
        {
            // Both the setting and the overlay permission are required, because adding the overlay
            // window without the permission fails.
            if(Settings.isLockScreenEnabled(ctx) && DrawPermission.isEnabled(ctx))
                startService(ctx)
            else
                stopService(ctx)
        }

        /** Calls the lock screen service and tells it to start using [startForegroundService][androidx.core.content.ContextCompat.startForegroundService] */
        fun startService(ctx: Context)
        {
            ContextCompat.startForegroundService(ctx, createIntent(ctx))
        }

        /** Calls the lock screen service and tells it to stop itself */
        fun stopService(ctx: Context)
        {
            val i = createIntent(ctx)
            i.putExtra("stop", true)
            // Stopping goes through startForegroundService so that onStartCommand sees "stop" and
            // calls stopSelf.
            ContextCompat.startForegroundService(ctx, i)
            NotificationManagerCompat.from(ctx).cancel(1995)
        }
    }

    /**
     * USED FOR SLIDING/DISMISSING THE LOCK SCREEN.
     * Both fields are set when an [ACTION_DOWN][MotionEvent.ACTION_DOWN] is performed on [layout]
     * so that we can move the slider between [ACTION_MOVE][MotionEvent.ACTION_MOVE] & [ACTION_UP][MotionEvent.ACTION_UP]
     * and reset its position when needed
     * @see slideStartX
     * @see touchDownX
     */
    private var slideStartX = 0f
    /**
     * This is needed to slide the view.
     * It's set when an [ACTION_DOWN][MotionEvent.ACTION_DOWN] is performed on [layout]
     * @see touchDownX
     */
    private var touchDownX = 0f

    /**
     * Is set when [updateLayout] is called with the current background path.
     * If the background image must be changed we'll do that in [updateLayout]
     * and update this field with the new background's path
     * We store this path only to compare it with the one from [Settings]
     */
    private var backgroundPath: String? = null
}

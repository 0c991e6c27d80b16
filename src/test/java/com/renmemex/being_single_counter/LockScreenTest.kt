package com.renmemex.being_single_counter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.text.format.DateFormat
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renmemex.being_single_counter.services.LockScreenService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LockScreenTest
{
    private val controller = Robolectric.buildService(LockScreenService::class.java).create().startCommand(0, 1)
    private val layout = controller.get().layout

    private fun screenOn()
    {
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        ShadowLooper.idleMainLooper()
    }

    private fun text(id: Int) = layout.findViewById<TextView>(id).text.toString()

    private fun backgroundColor() =
        (layout.findViewById<ImageView>(R.id.lock_screen_background).drawable as BitmapDrawable).bitmap.getPixel(0, 0)

    private fun animation() = layout.findViewById<GifImageView>(R.id.lock_screen_animation).drawable

    private fun touch(action: Int, x: Float) =
        layout.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100f, 0))

    @Test
    fun overlayIsAddedHiddenAndScreenOnFillsAndShowsIt()
    {
        val service = controller.get()
        assertEquals(1995, shadowOf(service).lastForegroundNotificationId)
        assertEquals(DateFormat.format("dd/MM/yyyy", Calendar.getInstance()).toString(),
            shadowOf(service).lastForegroundNotification.extras.getCharSequence("android.title").toString())
        assertNotNull(layout.parent)
        assertEquals(View.GONE, layout.visibility)

        settings("startDate" to daysAgo(100), "faTextTop" to "روز", "faTextBottom" to "مجرد", "weatherType" to "Rain")
        screenOn()
        assertEquals(View.VISIBLE, layout.visibility)
        assertEquals("100", text(R.id.lock_screen_fa_count))
        assertEquals("روز", text(R.id.lock_screen_fa_text_a))
        assertEquals("مجرد", text(R.id.lock_screen_fa_text_b))
        val now = Calendar.getInstance()
        assertEquals(DateFormat.format("hh:mm", now).toString(), text(R.id.lock_screen_hour))
        assertEquals(DateFormat.format("EEE dd MMM", now).toString(), text(R.id.lock_screen_date))
        assertEquals(if(now.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM", text(R.id.lock_screen_pm))
        assertEquals(Color.parseColor("#1A2340"), backgroundColor())
        assertTrue(animation() is GifDrawable)
    }

    @Test
    fun backgroundAndAnimationFollowTheSettings()
    {
        val image = File(app.cacheDir, "background.png")
        image.outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        settings("backgroundPath" to image.path, "weatherType" to "Snow")
        screenOn()
        assertEquals(Color.RED, backgroundColor())
        assertTrue(animation() is GifDrawable)

        File(app.cacheDir, "broken.png").writeText("not an image")
        settings("backgroundPath" to File(app.cacheDir, "broken.png").path, "weatherType" to "Sunny")
        screenOn()
        assertEquals(Color.parseColor("#1A2340"), backgroundColor())
        assertNull(animation())
    }

    @Test
    fun sidewaysSwipeOverAThirdOfTheWidthHidesIt()
    {
        screenOn()
        val slide = layout.findViewById<View>(R.id.lock_screen_slide)
        val start = slide.x
        val third = layout.measuredWidth * 0.3f
        touch(MotionEvent.ACTION_DOWN, 200f)
        touch(MotionEvent.ACTION_MOVE, 200f + third - 1)
        assertEquals(start + third - 1, slide.x)
        touch(MotionEvent.ACTION_UP, 200f + third - 1)
        assertEquals(View.VISIBLE, layout.visibility)
        assertEquals(start, slide.x)

        touch(MotionEvent.ACTION_DOWN, 200f)
        touch(MotionEvent.ACTION_UP, 199f - third)
        assertEquals(View.GONE, layout.visibility)
        assertEquals(start, slide.x)
    }

    @Test
    fun stopExtraStopsItAndDestroyRemovesTheOverlay()
    {
        controller.withIntent(Intent().putExtra("stop", true)).startCommand(0, 2)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        assertNull(layout.parent)
        screenOn()
        assertEquals(View.GONE, layout.visibility)
    }
}

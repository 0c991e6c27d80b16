/*
 * Runs LockScreenService under Robolectric and checks its overlay. Creating and starting the
 * service adds the layout hidden. Each screen-on broadcast then fills it from the settings stored
 * at that moment and shows it. The tests check the texts, the clock, the background and the
 * weather animation. They also check that a sideways swipe past the threshold hides the overlay,
 * and that the stop extra and destroy take it down.
 */
package com.renmemex.being_single_counter

import android.content.Intent
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.text.format.DateFormat
import android.view.*
import android.widget.*
import com.renmemex.being_single_counter.services.LockScreenService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import pl.droidsonroids.gif.*
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LockScreenTest
{
    // Every test begins from this one started service, whose layout is already attached to the
    // window.
    private val controller = Robolectric.buildService(LockScreenService::class.java).create().startCommand(0, 1)
    private val layout = controller.get().layout
    // This background is shown when no image path is set or the file does not decode.
    private val defaultBackground = Color.parseColor("#1A2340")

    private fun screenOn()
    {
        // The service reacts to the screen-on broadcast, and idling the main looper delivers it.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        ShadowLooper.idleMainLooper()
    }

    private fun text(id: Int) = layout.findViewById<TextView>(id).text.toString()
    private fun background() = (layout.findViewById<ImageView>(R.id.lock_screen_background).drawable as BitmapDrawable).bitmap.getPixel(0, 0)
    private fun animation() = layout.findViewById<GifImageView>(R.id.lock_screen_animation).drawable
    // The y value is fixed at 9; only x changes from one touch to the next.
    private fun touch(action: Int, x: Float) = layout.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 9f, 0))

    @Test
    fun overlayIsAddedHiddenAndScreenOnFillsAndShowsIt()
    {
        val now = Calendar.getInstance()
        val service = shadowOf(controller.get())
        // The service goes to the foreground under id 1995, with today's date as the notification
        // title.
        assertEquals(1995, service.lastForegroundNotificationId)
        assertEquals(DateFormat.format("dd/MM/yyyy", now), service.lastForegroundNotification.extras.getCharSequence("android.title"))
        assertNotNull(layout.parent)
        assertEquals(View.GONE, layout.visibility)

        // "Rain" gives a GIF animation. No backgroundPath is set, so the default color is used.
        settings("startDate" to daysAgo(100), "faTextTop" to "روز", "faTextBottom" to "مجرد", "weatherType" to "Rain")
        screenOn()
        assertEquals(View.VISIBLE, layout.visibility)
        assertEquals("روز 100 مجرد", "${text(R.id.lock_screen_fa_text_a)} ${text(R.id.lock_screen_fa_count)} ${text(R.id.lock_screen_fa_text_b)}")
        assertEquals(DateFormat.format("hh:mm EEE dd MMM a", now).toString().uppercase(),
            "${text(R.id.lock_screen_hour)} ${text(R.id.lock_screen_date)} ${text(R.id.lock_screen_pm)}".uppercase())
        assertEquals(defaultBackground, background())
        assertTrue(animation() is GifDrawable)
    }

    @Test
    fun backgroundAndAnimationFollowTheSettings()
    {
        val image = File(app.cacheDir, "background.png")
        image.outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        settings("backgroundPath" to image.path, "weatherType" to "Snow")
        screenOn()
        assertEquals(Color.RED, background())
        assertTrue(animation() is GifDrawable)

        // An unreadable file falls back to the default background, and "Sunny" leaves no animation
        // drawable.
        val broken = File(app.cacheDir, "broken.png").apply { writeText("not an image") }
        settings("backgroundPath" to broken.path, "weatherType" to "Sunny")
        screenOn()
        assertEquals(defaultBackground, background())
        assertNull(animation())
    }

    @Test
    fun sidewaysSwipeOverAThirdOfTheWidthHidesIt()
    {
        screenOn()
        val slide = layout.findViewById<View>(R.id.lock_screen_slide)
        val start = slide.x
        // The threshold is 0.3 of the layout's measured width.
        val third = layout.measuredWidth * 0.3f
        touch(MotionEvent.ACTION_DOWN, 200f)
        // Moving from x=200 to x=199+third covers third−1 pixels, just under the threshold. The
        // slide follows the finger, then springs back on release and the overlay stays visible.
        touch(MotionEvent.ACTION_MOVE, 199f + third)
        assertEquals(start + third - 1, slide.x)
        touch(MotionEvent.ACTION_UP, 199f + third)
        assertEquals(View.VISIBLE, layout.visibility)
        assertEquals(start, slide.x)

        touch(MotionEvent.ACTION_DOWN, 200f)
        // Moving third+1 pixels the other way passes the threshold, which hides the overlay.
        touch(MotionEvent.ACTION_UP, 199f - third)
        assertEquals(View.GONE, layout.visibility)
    }

    @Test
    fun stopExtraStopsItAndDestroyRemovesTheOverlay()
    {
        // The stop extra makes the service stop itself. Destroying it detaches the layout, and
        // later screen-on broadcasts no longer show it.
        controller.withIntent(Intent().putExtra("stop", true)).startCommand(0, 2)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        assertNull(layout.parent)
        screenOn()
        assertEquals(View.GONE, layout.visibility)
    }
}

package com.renmemex.being_single_counter

import android.appwidget.AppWidgetManager
import android.widget.TextView
import com.renmemex.being_single_counter.widgets.FourxOneTileWidgetProvider
import com.renmemex.being_single_counter.widgets.OnexOneTileWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WidgetTest
{
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    private fun text(widget: Int, id: Int) = widgets.getViewFor(widget).findViewById<TextView>(id).text.toString()

    @Test
    fun placedWidgetsShowTheCountAndNotifyWidgetsRedrawsThem()
    {
        settings("startDate" to daysAgo(30), "faTextTop" to "روز", "faTextBottom" to "مجرد")
        val four = widgets.createWidget(FourxOneTileWidgetProvider::class.java, R.layout.four_one_widget_layout)
        val one = widgets.createWidget(OnexOneTileWidgetProvider::class.java, R.layout.one_one_widget_layout)
        assertEquals("روز 30 مجرد", listOf(R.id.widget_text_top, R.id.widget_count, R.id.widget_text_bottom).joinToString(" ") { text(four, it) })
        assertEquals("30", text(one, R.id.widget_count))

        settings("startDate" to daysAgo(31))
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        activity.flutterEngine.e().a().invoke(activity.channelName, "notifyWidgets", null)
        ShadowLooper.idleMainLooper()
        assertEquals("31", text(four, R.id.widget_count))
        assertEquals("31", text(one, R.id.widget_count))
    }
}

package com.renmemex.being_single_counter

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelTest
{
    private val activity = Robolectric.setupActivity(MainActivity::class.java)

    private fun call(method: String, arguments: Map<String, Any>? = null) =
        activity.flutterEngine.e().a().invoke(activity.channelName, method, arguments)

    @Test
    fun appStartsAndItsChannelAnswers()
    {
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        assertEquals(false, call("isDrawPermissionEnabled").value)
        assertTrue(call("unknown").notImplemented)
    }
}

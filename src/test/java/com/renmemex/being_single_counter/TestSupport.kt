package com.renmemex.being_single_counter

import android.app.Application
import org.robolectric.RuntimeEnvironment

val app: Application get() = RuntimeEnvironment.getApplication()

/** Stores settings as the Flutter side does: "FlutterSharedPreferences", keys prefixed "flutter." */
fun settings(vararg values: Pair<String, Any>)
{
    val editor = app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
    for((key, value) in values) when(value)
    {
        is Boolean -> editor.putBoolean("flutter.$key", value)
        is Long -> editor.putLong("flutter.$key", value)
        else -> editor.putString("flutter.$key", value.toString())
    }
    editor.commit()
}

fun daysAgo(days: Long) = System.currentTimeMillis() - days * 86_400_000L - 60_000L

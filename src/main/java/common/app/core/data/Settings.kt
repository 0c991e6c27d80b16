package common.app.core.data

import android.content.Context
import android.content.SharedPreferences

/**
 * The settings that the Flutter side writes: its shared_preferences plugin keeps them in the
 * "FlutterSharedPreferences" file, each key prefixed "flutter.".
 */
object Settings
{
    internal fun preferences(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    private fun string(ctx: Context, key: String): String = preferences(ctx).getString("flutter.$key", null) ?: ""

    fun isNotificationEnabled(ctx: Context): Boolean = preferences(ctx).getBoolean("flutter.notification", false)

    fun isLockScreenEnabled(ctx: Context): Boolean = preferences(ctx).getBoolean("flutter.lockScreen", false)

    /** The lock screen's background image file, "" for the default one */
    fun backgroundPath(ctx: Context): String = string(ctx, "backgroundPath")

    /** "Rain", "Snow", or anything else for no animation */
    fun weatherType(ctx: Context): String = string(ctx, "weatherType")

    /** The Persian lines shown above and below the count */
    fun faTexts(ctx: Context): Pair<String, String> = Pair(string(ctx, "faTextTop"), string(ctx, "faTextBottom"))
}

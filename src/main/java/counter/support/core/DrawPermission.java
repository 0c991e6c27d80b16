package counter.support.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DrawPermission {
    /**
     * Whether the app may draw over other apps, which the lock-screen overlay needs. Before
     * Android 6 the manifest's permission is enough.
     */
    public static boolean isEnabled(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}

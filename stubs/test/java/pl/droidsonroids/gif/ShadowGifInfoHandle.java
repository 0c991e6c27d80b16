package pl.droidsonroids.gif;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for android-gif-drawable's native GIF decoder, which cannot load on the JVM: the
 * library is not loaded, a GIF opens as a one-frame, 1x1 image, and the other native calls do
 * nothing. Named under shadows= in robolectric.properties.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openNativeFileDescriptor(int fd, long offset) {
        return 1;
    }

    @Implementation
    protected static int getWidth(long gifInfoPtr) {
        return 1;
    }

    @Implementation
    protected static int getHeight(long gifInfoPtr) {
        return 1;
    }

    @Implementation
    protected static int getNumberOfFrames(long gifInfoPtr) {
        return 1;
    }
}

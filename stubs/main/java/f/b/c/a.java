package f.b.c;

import android.app.Application;

/**
 * Stand-in for Flutter's application base class (Flutter's Android embedding is served by no
 * registry). The real one loads the Flutter engine's native code; there is none here.
 */
public class a extends Application {
}

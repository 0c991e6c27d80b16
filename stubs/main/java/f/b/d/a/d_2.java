package f.b.d.a;

import android.app.Activity;
import android.os.Bundle;

import f.b.d.b.a;

/**
 * Stand-in for Flutter's activity base class: on creation it makes an engine and hands it to
 * b(engine), where the app sets up its method channels. Nothing is drawn.
 */
public class d_2 extends Activity {
    private a flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new a();
        b(flutterEngine);
    }

    /** Called once the engine exists, to register the app's channels on it. */
    public void b(a flutterEngine) {
    }

    public a getFlutterEngine() {
        return flutterEngine;
    }
}

package f.b.d.b;

import f.b.e.a.BinaryMessenger;

/**
 * Stand-in for the Flutter engine: it runs no Dart code; e() gives its Dart executor, whose a()
 * gives the messenger that the method channels and the Dart side share.
 */
public class a {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor e() {
        return dartExecutor;
    }

    public static final class DartExecutor {
        private final BinaryMessenger messenger = new BinaryMessenger();

        public BinaryMessenger a() {
            return messenger;
        }
    }
}

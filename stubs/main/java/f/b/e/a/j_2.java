package f.b.e.a;

/** Stand-in for Flutter's method channel: a(handler) sets the handler of the channel's calls. */
public final class j_2 {
    private final BinaryMessenger messenger;
    private final String name;

    public j_2(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void a(c_2 handler) {
        messenger.setHandler(name, handler);
    }

    /** The handler of a channel's method calls. */
    public interface c_2 {
        void a(i_2 call, d_2 result);
    }

    /** The reply to one call: a(value) on success, a() when the method is not implemented. */
    public interface d_2 {
        void a(Object result);

        void a();
    }
}

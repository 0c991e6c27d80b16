package f.b.e.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's binary messenger, without the byte codec: it keeps each channel's
 * handler, and invoke() plays the Dart side, calling a method on a channel and taking the reply.
 */
public final class BinaryMessenger {
    private final Map<String, j_2.c_2> handlers = new HashMap<>();

    void setHandler(String channel, j_2.c_2 handler) {
        handlers.put(channel, handler);
    }

    /** Calls method with arguments on channel, as the Dart side does; no handler: "not implemented". */
    public Reply invoke(String channel, String method, Map<String, ?> arguments) {
        Reply reply = new Reply();
        j_2.c_2 handler = handlers.get(channel);
        if (handler == null) {
            reply.a();
        } else {
            handler.a(new i_2(method, arguments), reply);
        }
        return reply;
    }

    /** What came back to the Dart side: a value, "not implemented", or no reply yet. */
    public static final class Reply implements j_2.d_2 {
        public boolean replied;
        public boolean notImplemented;
        public Object value;

        @Override
        public void a(Object result) {
            replied = true;
            value = result;
        }

        @Override
        public void a() {
            replied = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            return !replied ? "no reply" : notImplemented ? "not implemented" : String.valueOf(value);
        }
    }
}

package f.b.e.a;

import java.util.Map;

/** Stand-in for Flutter's method call: a is the method's name, a(key) one of its arguments. */
public final class i_2 {
    public final String a;
    private final Map<String, ?> arguments;

    public i_2(String method, Map<String, ?> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}

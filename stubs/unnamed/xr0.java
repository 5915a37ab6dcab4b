package unnamed;

import java.util.Map;

/**
 * Stand-in for the Flutter engine's method call: the method name and its arguments.
 */
public final class xr0 {
    public final String a;
    public final Object b;

    public xr0(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** One entry of a map argument; null when the arguments are no map or lack the key. */
    public Object a(String key) {
        return b instanceof Map ? ((Map<?, ?>) b).get(key) : null;
    }
}

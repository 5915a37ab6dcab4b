package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Flutter engine: its executor's messenger and its lifecycle listeners.
 */
public final class w40 {
    public final Executor c = new Executor();
    public final Set<v40> v = new LinkedHashSet<>();

    public static final class Executor {
        public final Messenger W = new Messenger();
    }
}

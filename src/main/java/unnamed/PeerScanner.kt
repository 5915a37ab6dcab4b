package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

public class PeerScanner(public val registry: PeerRegistry) {
    public companion object {
        public fun registryOf(owner: PeerScanner): PeerRegistry = owner.registry
    }
}

public class PeerRegistry {
    private val scanned = HashSet<Any?>()

    // Answers the entries not scanned before, or all of them when forced, and remembers them.
    public fun scan(entries: Collection<*>, force: Boolean): Deferred<Set<Any?>> = synchronized(scanned) {
        val fresh = entries.filterTo(LinkedHashSet()) { force || it !in scanned }
        scanned.addAll(entries)
        CompletableDeferred(fresh)
    }
}

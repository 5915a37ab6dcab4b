package unnamed

import java.util.LinkedHashSet
import kotlinx.coroutines.Deferred

public class PeerScanCoroutine(public val owner: PeerScanner, public val force: Boolean, public val entries: LinkedHashSet<*>) {
    public suspend fun run(): Any? {
        val registry = PeerScanner.registryOf(owner)
        // If the scan result is not a Deferred, the cast throws ClassCastException.
        return (registry.scan(entries, force) as Deferred<*>).await()
    }

}

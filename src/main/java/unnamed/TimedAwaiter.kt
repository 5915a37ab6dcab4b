package unnamed

import java.util.concurrent.CopyOnWriteArrayList

class TimedAwaiter(cache: DeviceContext, target: String) : AutoCloseable {
    val scope: gs = pd2.a((cache.threads as DeviceThreads).dispatcher + od1(cache.parentJob as qh0))
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while the handler iterates,
     * without ConcurrentModificationException.
     */
    val listeners = CopyOnWriteArrayList<tq>()

    init {
        az1.b(scope, null, AvailabilityTask(cache, target, this, null, 1), 3)
    }

    /**
     * Returns false on timeout or when timeoutMillis <= 0; for example, awaitTimeout(0) returns
     * false at once.
     */
    suspend fun awaitTimeout(timeoutMillis: Long): Boolean {
        val listener = tq()
        listeners.add(listener)
        val returned = a(timeoutMillis) {
            listener.o()
        } != null
        listeners.remove(listener)
        return returned
    }

    override fun close() {
        pd2.b(scope)
    }
}

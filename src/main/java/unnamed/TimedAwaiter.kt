/*
 * Lets callers wait, with a timeout, until a target id becomes available. The constructor launches
 * AvailabilityTask on a scope that is a child of the context's parent job. Each awaitTimeout call
 * adds a deferred that the availability collector completes, and close cancels the scope.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class TimedAwaiter(cache: DeviceContext, target: String) : AutoCloseable {
    val scope: CoroutineScope = CoroutineScope((cache.threads as DeviceThreads).dispatcher + Job(cache.parentJob))
    val listeners = CopyOnWriteArrayList<CompletableDeferred<Unit>>()

    init {
        scope.launch(block = AvailabilityTask(cache, target, this))
    }

    suspend fun awaitTimeout(timeoutMillis: Long): Boolean {
        val listener = CompletableDeferred<Unit>()
        listeners.add(listener)
        try {
            // The result is true only if the listener completes before the timeout. A timeout
            // yields null, which becomes false.
            return withTimeoutOrNull(timeoutMillis) {
                listener.await()
            } != null
        } finally {
            // The listener is removed on success, on timeout and on cancellation alike.
            listeners.remove(listener)
        }
    }

    override fun close() {
        scope.cancel()
    }
}

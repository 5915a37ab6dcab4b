/*
 * Runs the coroutine helpers under runBlocking with short real delays, checking that each waits
 * for the right moment: jobs finishing, a producer's channel closing, a matching id on the
 * availability flow, and peers not yet scanned.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CoroutineHelpersTest {
    @Test
    fun forEachSuspendingWaitsForEveryJob() = runBlocking {
        // The 30 ms job comes first, so both being done shows every job was awaited, not just the
        // first.
        val jobs = listOf(30L, 10L).map { launch { delay(it) } }
        jobs.forEachSuspending()
        assertTrue(jobs.all { it.isCompleted })
    }

    @Test
    fun awaitCloseRunsItsBlockOnceTheChannelCloses() = runBlocking {
        val log = mutableListOf<String>()
        lateinit var producer: ProducerScope<Int>
        coroutineScope {
            produce<Int> {
                producer = this
                launch { delay(20); log += "closing"; channel.close() }
                // The block runs only after the child closes the channel, giving closing before
                // closed.
                awaitClose2 { log += "closed" }
            }
        }
        assertEquals(listOf("closing", "closed"), log)

        coroutineScope {
            val cancelled = produce<Int> { awaitClose2 { log += "cancelled" } }
            delay(20)
            // After 20 ms the second block has not run, since its channel is neither closed nor
            // cancelled.
            assertEquals(2, log.size)
            cancelled.cancel()
        }
        assertEquals("cancelled", log.last())

        // On a producer whose coroutine has finished, awaitClose2 throws IllegalStateException
        // without running its block.
        val misuse = runCatching { producer.awaitClose2 { log += "misuse" } }.exceptionOrNull()
        assertTrue(misuse is IllegalStateException)
        assertEquals("cancelled", log.last())
    }

    @Test
    fun timedAwaiterWaitsForItsTarget() = runBlocking {
        val cache = DeviceContext(DeviceThreads(Dispatchers.Unconfined), Job())
        val awaiter = TimedAwaiter(cache, "dev-1")
        // dev-2 is passed over as not the target, and dev-1 ends the wait with true.
        launch { delay(20); cache.availability.emit(ServiceEvent("dev-2")); cache.availability.emit(ServiceEvent("dev-1")) }
        assertTrue(awaiter.awaitTimeout(2_000))
        launch { delay(10); cache.availability.emit(ServiceEvent("dev-2")) }
        // Only dev-2 arrives within 100 ms, so the wait times out with false.
        assertFalse(awaiter.awaitTimeout(100))
        assertFalse(awaiter.awaitTimeout(0))
        awaiter.close()
        assertTrue(awaiter.scope.coroutineContext[Job]!!.isCancelled)
    }

    @Test
    fun peerScanAnswersUnscannedEntriesOrAllWhenForced() = runBlocking {
        val scanner = PeerScanner(PeerRegistry())
        // The registry remembers every entry it scanned, so b is dropped the second time; force
        // answers all entries again.
        assertEquals(setOf("a", "b"), PeerScanCoroutine(scanner, false, linkedSetOf("a", "b")).run())
        assertEquals(setOf("c"), PeerScanCoroutine(scanner, false, linkedSetOf("b", "c")).run())
        assertEquals(setOf("b", "c"), PeerScanCoroutine(scanner, true, linkedSetOf("b", "c")).run())
    }
}

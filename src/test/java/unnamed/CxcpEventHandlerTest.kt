/*
 * Checks CxcpEventHandler as a FlowCollector in the three forms these tests build: with 1 it
 * applies device events to a connection held in an ObjectRef and to a DeviceSession, with 2 it
 * stops the flow once a predicate matches, and with 3 it runs an action before passing each value
 * on.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CxcpEventHandlerTest {
    private val connection = DeviceConnection(CoroutineScope(Dispatchers.Unconfined))
    private val statuses = mutableListOf<DeviceStatus>()
    private val session = DeviceSession { statuses += it }
    /**
     * Dispatchers.Unconfined lets work started in the connection's scope run before emit returns,
     * which the CONNECTED check right after DeviceOpened relies on.
     */
    private val handler = CxcpEventHandler(1, Ref.ObjectRef<Any?>().apply { element = connection }, session)

    @Test
    fun deviceEventsMoveTheConnectionAndSession() = runBlocking {
        handler.emit(DeviceOpened("device"))
        assertEquals("device", connection.device)
        assertEquals(ConnectionState.CONNECTED, connection.state)
        handler.emit(DeviceClosing)
        assertNull(connection.device)
        // Once the state is CLOSING, a late DeviceOpened does not store its device.
        connection.state = ConnectionState.CLOSING
        handler.emit(DeviceOpened("late"))
        assertNull(connection.device)

        // Code 6 records the error and releases statusSignal; after the second close the listener
        // has still heard only one status.
        handler.emit(DeviceClosed(DeviceError(6)))
        withTimeout(1_000) { session.statusSignal.await() }
        assertEquals(DeviceError(6), session.lastError)
        handler.emit(DeviceClosed(null))
        assertEquals(listOf(DeviceStatus.DISCONNECTED), statuses)
    }

    @Test
    fun deviceClosedStatusFollowsTheErrorCode() = runBlocking {
        // Codes 1 and 2 mean a disconnect, 5 an error and no error a plain close; each case gets a
        // fresh session.
        val expected = mapOf(1 to DeviceStatus.DISCONNECTED, 2 to DeviceStatus.DISCONNECTED, 5 to DeviceStatus.ERROR, null to DeviceStatus.CLOSED)
        for ((code, status) in expected) {
            val session = DeviceSession {}
            CxcpEventHandler(1, Ref.ObjectRef<Any?>().apply { element = connection }, session).emit(DeviceClosed(code?.let(::DeviceError)))
            assertEquals(status, session.status)
        }
    }

    @Test
    fun predicateStopsCollectionAndOtherKindsPassValuesOn() = runBlocking {
        val seen = mutableListOf<Any?>()
        val holder = Ref.ObjectRef<Any?>()
        val predicate: suspend (Any?) -> Boolean = { seen += it; it == 2 }
        val stopper = CxcpEventHandler(2, predicate, holder)
        // At 2 the handler stores the value in holder and throws AbortFlowException naming itself,
        // so 3 is never seen.
        val stopped = runCatching { flowOf(1, 2, 3).collect(stopper) }.exceptionOrNull()
        assertSame(stopper, (stopped as AbortFlowException).owner)
        assertEquals(2, holder.element)
        assertEquals(listOf<Any?>(1, 2), seen)

        val passed = mutableListOf<Any?>()
        val action: suspend (Any?) -> Any? = { passed += "action $it" }
        // The action runs on each value before the downstream collector gets it, which interleaves
        // the two.
        flowOf(1, 2).collect(CxcpEventHandler(3, FlowCollector<Any?> { passed += it }, action))
        assertEquals(listOf<Any?>("action 1", 1, "action 2", 2), passed)
    }
}

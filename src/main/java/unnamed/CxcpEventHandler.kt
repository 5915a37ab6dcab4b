/*
 * Routes each collected value by kind, and target and source mean something different in each
 * kind. In kind 0 they are the awaited id and the TimedAwaiter. In kind 1 they are a Ref holding
 * the DeviceConnection and, for close events, the DeviceSession. In kind 2 they are a predicate
 * and a result holder. In any other kind they are a downstream collector and an action.
 */
package unnamed

import android.util.Log
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// kind 0: notifies waiting listeners once the watched id becomes available,
// kind 1: applies device events, kind 2: stops collection at the first value the predicate accepts,
// any other kind: runs the action for each value and passes it downstream.
public class CxcpEventHandler(public val kind: Int, public val target: Any?, public val source: Any?) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val event = value as ServiceEvent
                val id = event.id
                // Plain equality is used, so a null target matches events whose id is null.
                if (id == target as String?) {
                    Log.d("CXCP", "$event has become available! Notifying listeners...")
                    val awaiter = source as TimedAwaiter
                    // The listeners list is copy-on-write, so awaiters that register or unregister
                    // during this loop do not disturb it.
                    for (listener in awaiter.listeners) {
                        listener.complete(Unit)
                    }
                }
                Unit
            }
            1 -> {
                val event = value as DeviceEvent
                when (event) {
                    is DeviceOpened -> {
                        // The Ref is read on every event, so the connection stored in it at that
                        // moment is the one that gets updated.
                        val network = (target as Ref.ObjectRef<*>).element as DeviceConnection
                        val session = event.device
                        network.run {
                            synchronized(lock) {
                                // The state check, the device assignment and the launch all happen
                                // under the lock, so a connection that is closing or closed never
                                // gets a new device or task.
                                if (state !== ConnectionState.CLOSING && state !== ConnectionState.CLOSED) {
                                    device = session
                                    scope.launch(block = ConnectionTask(network))
                                }
                            }
                        }
                    }
                    is DeviceClosing -> {
                        val network = (target as Ref.ObjectRef<*>).element as DeviceConnection
                        // Both closing and closed events release the device; only the closed event
                        // also updates the session status.
                        network.releaseDevice()
                    }
                    is DeviceClosed -> {
                        val network = (target as Ref.ObjectRef<*>).element as DeviceConnection
                        network.releaseDevice()
                        val session = source as DeviceSession
                        session.run {
                            synchronized(lock) {
                                // A session that is already closed keeps its status, and no signal
                                // or dispatch happens.
                                if (!isClosed()) {
                                    val error = event.error
                                    if (error != null) {
                                        lastError = error
                                        // For example, code 2 sets DISCONNECTED, while code 3 sets
                                        // ERROR.
                                        val code = error.code
                                        // codes 6, 1 and 2 count as a plain disconnect
                                        if (code == 6 || (code == 1 || code == 2)) {
                                            status = DeviceStatus.DISCONNECTED
                                            Log.d("CXCP", "$session is disconnected")
                                        } else {
                                            status = DeviceStatus.ERROR
                                            Log.d("CXCP", "$session encountered error: ${event.error}")
                                        }
                                    } else {
                                        // No error means an orderly close.
                                        status = DeviceStatus.CLOSED
                                    }
                                    // The waiters are signalled before the status is dispatched,
                                    // and both steps run while the session lock is still held.
                                    statusSignal.signal()
                                    dispatchStatus()
                                }
                            }
                        }
                    }
                }
                Unit
            }
            2 -> {
                val predicate = target as suspend (Any?) -> Boolean
                // The predicate may suspend.
                if (predicate(value)) {
                    (source as Ref.ObjectRef<Any?>).element = value
                    // The value is stored before the throw, so the holder already carries it when
                    // collection ends.
                    throw AbortFlowException(this)
                }
                Unit
            }
            else -> {
                val downstream = target as FlowCollector<Any?>
                val action = source as suspend (Any?) -> Any?
                action(value)
                // Downstream only receives the value after the action returns; if the action
                // throws, the value is not passed on.
                downstream.emit(value)
                Unit
            }
        }
    }
}

/*
 * Keeps a device session's status, last error and a one-shot signal; any status but OPEN counts as
 * closed, and dispatchStatus passes the current status to the constructor's listener.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred

public enum class DeviceStatus { OPEN, CLOSED, DISCONNECTED, ERROR }

public class DeviceSession(private val listener: (DeviceStatus) -> Unit) {
    public val lock: Any = Any()
    public var status: DeviceStatus = DeviceStatus.OPEN
    public var lastError: DeviceError? = null
    public val statusSignal: StatusSignal = StatusSignal()

    public fun isClosed(): Boolean = status !== DeviceStatus.OPEN

    public fun dispatchStatus() {
        listener(status)
    }
}

// Releases whoever waits in await once signal is called.
public class StatusSignal {
    private val released = CompletableDeferred<Unit>()

    /**
     * Later calls do nothing, since the deferred completes only once.
     */
    public fun signal() {
        released.complete(Unit)
    }

    public suspend fun await() {
        released.await()
    }
}

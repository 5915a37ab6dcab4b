/*
 * Tracks a device connection under one lock: it starts CONNECTING without a device, releaseDevice
 * drops the device, and ConnectionTask marks it CONNECTED.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

public enum class ConnectionState { CONNECTING, CONNECTED, CLOSING, CLOSED }

public class DeviceConnection(public val scope: CoroutineScope) {
    public val lock: Any = Any()
    public var state: ConnectionState = ConnectionState.CONNECTING
    public var device: Any? = null

    public fun releaseDevice() {
        synchronized(lock) {
            device = null
        }
    }
}

// Launched once a device is opened: a connection that still holds it becomes CONNECTED.
public class ConnectionTask(public val network: DeviceConnection) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        synchronized(network.lock) {
            // If the device was already released or the state has moved past CONNECTING, the state
            // stays as it is.
            if (network.device != null && network.state === ConnectionState.CONNECTING) {
                network.state = ConnectionState.CONNECTED
            }
        }
    }
}

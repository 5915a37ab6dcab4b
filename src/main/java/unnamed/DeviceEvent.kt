package unnamed

// An id that whoever watches devices reports as available.
public data class ServiceEvent(public val id: String?)

public data class DeviceError(public val code: Int)

public sealed class DeviceEvent

public class DeviceOpened(public val device: Any) : DeviceEvent()

public object DeviceClosing : DeviceEvent()

public class DeviceClosed(public val error: DeviceError?) : DeviceEvent()

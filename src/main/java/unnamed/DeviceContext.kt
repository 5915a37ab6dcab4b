package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow

public class DeviceThreads(public val dispatcher: CoroutineDispatcher)

public class DeviceContext(public val threads: Any, public val parentJob: Job) {
    // Whoever watches devices emits the ids that become available here.
    public val availability: MutableSharedFlow<ServiceEvent> = MutableSharedFlow()
}

// Watches the availability flow for the awaiter's target.
public class AvailabilityTask(
    public val cache: DeviceContext,
    public val target: String,
    public val awaiter: TimedAwaiter,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        cache.availability.collect(CxcpEventHandler(0, target, awaiter))
    }
}

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

public suspend fun <T> a(timeMillis: Long, block: suspend CoroutineScope.() -> T): T? {
    // A timeout of zero or less returns null without running block.
    if (timeMillis <= 0L) return null
    return withTimeoutOrNull(timeMillis, block)
}

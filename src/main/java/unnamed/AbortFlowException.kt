package unnamed

import kotlinx.coroutines.CancellationException

// Thrown by a collector to stop collecting; owner is the collector that stopped it.
public class AbortFlowException(public val owner: Any) : CancellationException("Flow collection stopped by its collector")

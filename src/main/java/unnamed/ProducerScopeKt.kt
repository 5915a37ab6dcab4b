package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

public suspend fun b11<*>.awaitClose2(block: () -> Unit) {
    // This only works in the producer's own context; block runs in finally, so it runs on resume
    // and on cancellation.
    check(coroutineContext[tt2.X] === this) { "awaitClose() can only be invoked from the producer context" }
    try {
        suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
            val cont = qm(1, uCont.intercepted())
            cont.s()
            h0(a11(cont))
            cont.r()
        }
    } finally {
        block()
    }
}

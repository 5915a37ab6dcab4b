package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

public suspend fun <T> a(timeMillis: Long, block: suspend et.() -> T): T? {
    // A timeout of zero or less returns null without running block.
    if (timeMillis <= 0L) return null
    var coroutine: Any? = null
    try {
        return suspendCoroutineUninterceptedOrReturn { uCont ->
            val timeoutCoroutine = tg1(timeMillis, uCont)
            coroutine = timeoutCoroutine
            val handle = be2.b(timeoutCoroutine.V.context).h(timeoutCoroutine.W, timeoutCoroutine, timeoutCoroutine.U)
            nh2.b(timeoutCoroutine, true, gx(0, handle))
            bm2.a(timeoutCoroutine, false, timeoutCoroutine, block)
        }
    } catch (e: sg1) {
        // Return null if it's our exception, otherwise propagate it
        if (e.S !== coroutine) throw e
        return null
    }
}

package com.zalmevo.mobile

import unnamed.bs0

/** Records the answers to the calls that a test makes as the Dart side. */
class Reply : bs0 {
    val answers = mutableListOf<Any?>()

    override fun success(result: Any?) {
        answers += result
    }

    override fun error(code: String?, message: String?, details: Any?) {
        answers += "error:$code"
    }

    override fun notImplemented() {
        answers += "notImplemented"
    }
}

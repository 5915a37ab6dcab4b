/*
 * Joins each job in iteration order and returns once all of them have finished.
 */
package unnamed

import kotlinx.coroutines.Job

public suspend fun Collection<Job>.forEachSuspending() {
    for (e in this)
        e.join()
}

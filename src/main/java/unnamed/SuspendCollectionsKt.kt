package unnamed

public suspend fun Collection<qh0>.forEachSuspending() {
    // Elements run one at a time in iteration order; an empty collection does nothing.
    for (e in this)
        e.x()
}

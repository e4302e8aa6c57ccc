/*
 * Measures time that counts only while running: resume stamps a start, pause adds the open span to
 * a total, and elapsedMillis adds any open span to it; repeated calls to either are ignored.
 */
package com.drarara.app.ui.components

class PauseAwareViewerTimer {

    private var accumulatedMillis: Long = 0

    private var activeSinceMillis: Long? = null

    fun resume(nowMillis: Long) {
        if (activeSinceMillis == null) {
            activeSinceMillis = nowMillis
        }
    }

    fun pause(nowMillis: Long) {
        val activeSince = activeSinceMillis ?: return
        accumulatedMillis += (nowMillis - activeSince).coerceAtLeast(0)
        activeSinceMillis = null
    }

    fun elapsedMillis(nowMillis: Long): Long {
        val activeElapsed = activeSinceMillis
            ?.let { activeSince -> (nowMillis - activeSince).coerceAtLeast(0) }
            ?: 0
        return accumulatedMillis + activeElapsed
    }

    fun progress(nowMillis: Long, durationMillis: Long): Float {
        // Progress is clamped to 0..1, so 3000 ms of a 2000 ms duration gives 1; a duration of
        // zero or less gives 0.
        if (durationMillis <= 0) return 0f
        return (elapsedMillis(nowMillis).toFloat() / durationMillis.toFloat())
            .coerceIn(0f, 1f)
    }
}

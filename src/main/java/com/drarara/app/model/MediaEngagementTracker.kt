/*
 * Accumulates active playback time over resume and pause intervals and maps it to a
 * RecommendationAction. summary closes any open interval first, so the tracker stays paused
 * afterwards until resume is called again.
 */
package com.drarara.app.model

class MediaEngagementTracker(private val mediaDurationMillis: Long?) {
    private var activeSinceMillis: Long? = null
    private var accumulatedMillis = 0L
    private var completedOnce = false
    private var rewatchCount = 0

    fun resume(nowMillis: Long) {
        // Repeated resume calls keep the earliest start.
        if (activeSinceMillis == null) activeSinceMillis = nowMillis
    }

    fun pause(nowMillis: Long) {
        activeSinceMillis?.let {
            // A clock going backwards adds nothing instead of subtracting.
            accumulatedMillis += (nowMillis - it).coerceAtLeast(0L)
            activeSinceMillis = null
        }
    }

    fun completed() {
        // The first completion only marks completion; each later one counts as a rewatch.
        if (completedOnce) rewatchCount += 1 else completedOnce = true
    }

    fun summary(nowMillis: Long): MediaEngagementSummary {
        pause(nowMillis)
        val ratio = mediaDurationMillis?.takeIf { it > 0L }?.let {
            (accumulatedMillis.toDouble() / it.toDouble()).coerceIn(0.0, 1.0)
        }
        val action = when {
            rewatchCount > 0 -> RecommendationAction.Rewatched
            completedOnce || (ratio ?: 0.0) >= 0.95 -> RecommendationAction.Completed
            (ratio ?: 0.0) >= 0.75 -> RecommendationAction.Watched75
            (ratio ?: 0.0) >= 0.50 -> RecommendationAction.Watched50
            (ratio ?: 0.0) >= 0.25 -> RecommendationAction.Watched25
            // Reached only when the ratio is below 0.25 or unknown; for example, 600 ms of a 30 s
            // clip is a skip, while 0 ms falls through to Impression.
            accumulatedMillis in 1L..999L -> RecommendationAction.ImmediateSkip
            mediaDurationMillis == null && accumulatedMillis >= 5_000L -> RecommendationAction.Watched50
            mediaDurationMillis == null && accumulatedMillis >= 2_000L -> RecommendationAction.Watched25
            else -> RecommendationAction.Impression
        }
        return MediaEngagementSummary(accumulatedMillis, mediaDurationMillis, ratio, rewatchCount, action)
    }
}

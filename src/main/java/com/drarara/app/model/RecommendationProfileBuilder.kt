/*
 * Replays signals oldest first to build tag and creator affinity maps; tags are folded through
 * RecommendationAffinityUpdater, while creators use an inline decay-and-add score kept within 0 to
 * 1.
 */
package com.drarara.app.model

/**
 * Lightweight profile builders that turn recommendation signals into EMA-style affinity profiles.
 */
object RecommendationProfileBuilder {
    fun topicAffinities(signals: List<RecommendationSignal>): Map<String, Double> =
        signals.sortedBy { it.createdAtMillis }.fold(emptyMap()) { affinities, signal ->
            RecommendationAffinityUpdater.update(affinities, signal.tags, signal.signalValue)
        }

    fun creatorAffinities(signals: List<RecommendationSignal>): Map<String, Double> {
        val affinities = mutableMapOf<String, Double>()
        signals.sortedBy { it.createdAtMillis }.forEach { signal ->
            if (signal.creatorUid.isBlank()) return@forEach
            val previous = affinities[signal.creatorUid] ?: 0.0
            // Negative signals weigh more: a value of 20 adds 0.12, while -20 subtracts 0.30.
            val magnitude = (signal.signalValue / 20.0) * if (signal.signalValue < 0) 0.30 else 0.12
            affinities[signal.creatorUid] = (previous * 0.92 + magnitude).coerceIn(0.0, 1.0)
        }
        return affinities
    }
}

/*
 * Builds a new affinity map from a copy of the input, so the caller's map stays unchanged.
 */
package com.drarara.app.model

object RecommendationAffinityUpdater {
    fun update(
        affinities: Map<String, Double>,
        tags: List<String>,
        signalValue: Int,
        decay: Double = 0.92,
        learningRate: Double = if (signalValue < 0) 0.30 else 0.14
    ): Map<String, Double> {
        // Scales points into [-1, 1]; for example, Share's 7 becomes 0.35.
        val normalizedSignal = (signalValue / 20.0).coerceIn(-1.0, 1.0)
        val updated = affinities.toMutableMap()
        // The distinct step makes a token shared by several tags update only once.
        val affectedTokens = tags.flatMap { it.recommendationTokens() }.distinct()

        affectedTokens.forEach { token ->
            val current = updated[token] ?: 0.0
            // For example, current 0.5 with Share at rate 0.14 gives 0.46 + 0.049 = 0.509, kept
            // within [0, 1].
            updated[token] = (current * decay + normalizedSignal * learningRate)
                .coerceIn(0.0, 1.0)
        }

        return updated
    }
}

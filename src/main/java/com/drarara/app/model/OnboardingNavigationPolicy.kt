/*
 * Gives the onboarding step before the current one, or null at step 0 or below; for example, 3
 * gives 2 and 0 gives null.
 */
package com.drarara.app.model

object OnboardingNavigationPolicy {
    fun previousStep(currentStep: Int): Int? =
        currentStep.takeIf { it > 0 }?.minus(1)
}

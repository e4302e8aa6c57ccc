/*
 * Chooses between searching everything or only people. All is the repository default.
 */
package com.drarara.app.model

enum class UnifiedSearchScope {
    All,
    People
}

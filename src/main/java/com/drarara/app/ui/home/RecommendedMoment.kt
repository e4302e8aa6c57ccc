/*
 * Pairs a LocalMoment with a reason string; private, so visible only within this file.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.LocalMoment

private data class RecommendedMoment(
    val moment: LocalMoment,
    val reason: String
)

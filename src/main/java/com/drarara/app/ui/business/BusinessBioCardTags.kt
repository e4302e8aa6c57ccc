package com.drarara.app.ui.business

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessProfile

/**
 * Bio card service tags — up to eight chips, preferring listed services over category.
 *
 * @param profile Profile whose services/category feed the tag row.
 */
@Composable
internal fun FlowRowScope.BusinessBioCardTags(profile: BusinessProfile) {
    // ifEmpty falls back only on an empty list: services of only blanks give no tags. ["Cafe ",
    // "cafe"] keeps both, since distinct is case-sensitive.
    val tags = profile.services
        .ifEmpty { listOf(profile.category) }
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()
        .take(8)

    tags.forEach { tag ->
        BusinessTagChip(tag = tag)
    }
}

/*
 * Adapts the ad draft form into a callable object: the constructor captures the profile,
 * repository and message callback, and invoking it inside a lazy list item renders AdDraftForm
 * with them.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.ContentRepository

internal class AdDraftFormItem(
    private val businessProfile: BusinessProfile,
    private val repository: ContentRepository,
    private val onMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            AdDraftForm(
                businessProfile = businessProfile,
                repository = repository,
                onMessage = onMessage,
            )
        }
    }
}

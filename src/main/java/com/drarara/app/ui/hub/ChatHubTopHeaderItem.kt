/*
 * Renders the chat hub's top header as a lazy-list item, passing MessagesTopHeader the title, the
 * new-message total, the back action, whether to show the back button, and the find-people action.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ChatHubTopHeaderItem(
    private val title: String,
    private val totalNewCount: Long,
    private val onBack: () -> Unit,
    private val showBackButton: Boolean,
    private val onFindPeopleOrGroup: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MessagesTopHeader(
            title,
            totalNewCount,
            onBack,
            showBackButton,
            onFindPeopleOrGroup,
        )
    }
}

/*
 * Builds a remembered click handler that calls onStatusClick with one author. The remember keys
 * keep the same instance until the callback or the author changes.
 */
package com.drarara.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun StatusClick(
    friend: HomeStoryAuthor,
    onStatusClick: (HomeStoryAuthor) -> Unit,
): StatusClick = remember(onStatusClick, friend) { StatusClick(onStatusClick, friend) }

internal class StatusClick(
    private val onStatusClick: (HomeStoryAuthor) -> Unit,
    private val friend: HomeStoryAuthor,
) : () -> Unit {
    override fun invoke() {
        onStatusClick(friend)
    }
}

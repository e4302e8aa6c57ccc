/*
 * Lays out Flash posts as a lazy-list item holding a two-column grid of cards. The save state,
 * clicks and saves are routed through the supplied lambdas with the post each card shows, so this
 * class holds no state of its own.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarara.app.model.DiscoveryPost

internal class EditorialFlashRowsItem(
    private val posts: List<DiscoveryPost>,
    private val isPostSaved: (DiscoveryPost) -> Boolean,
    private val onPostClick: (DiscoveryPost) -> Unit,
    private val onSavePost: (DiscoveryPost) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        scope.run {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // At most ten posts are shown. For example, 12 posts become 10 cards in 5 rows.
                val flashPosts = posts.take(10)
                // chunked(2) makes rows of two, and only the last row can hold one. For example, 5
                // posts give rows of sizes 2, 2 and 1.
                flashPosts.chunked(2).forEachIndexed { rowIndex, rowPosts ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The index is the card's position in the flattened list. For example, row
                        // 2, column 0 gives 2 * 2 + 0 = 4.
                        rowPosts.forEachIndexed { columnIndex, post ->
                            EditorialFlashCard(
                                post = post,
                                index = rowIndex * 2 + columnIndex,
                                isSaved = isPostSaved(post),
                                onClick = { onPostClick(post) },
                                onSave = { onSavePost(post) },
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // A lone card takes weight 1 and the Spacer takes the other weight 1. This
                        // keeps the card at half width, aligned with the cards in the rows above,
                        // instead of stretching across the row.
                        if (rowPosts.size == 1) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows a modal bottom sheet with one moment's comments and a box for posting a new comment. The
 * public composable keeps the draft and its error text, sorts the comments it is given, and
 * validates the draft before passing the normalized text to onSubmit. The private row composable
 * draws one comment: avatar, name, time label, username and body. The caller owns the comment
 * list, and the Boolean returned by onSubmit tells the sheet whether the post was accepted.
 */
package com.drarara.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentComment
import com.drarara.app.model.localMomentCommentValidationError
import com.drarara.app.model.normalizedLocalMomentComment

/**
 * The comments list is only displayed and never changed here. A new comment appears only once the
 * caller passes in an updated list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocalMomentCommentsSheet(
    moment: LocalMoment,
    comments: List<LocalMomentComment>,
    onSubmit: (String) -> Boolean,
    onDismiss: () -> Unit
) {
    // Draft and error are keyed on moment.id, so opening the sheet for another moment starts with
    // an empty box and no error. rememberSaveable also keeps them across configuration changes.
    var draft by rememberSaveable(moment.id) { mutableStateOf("") }
    var error by rememberSaveable(moment.id) { mutableStateOf<String?>(null) }
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The list is re-sorted on every recomposition, ascending by createdOrder, so comments with
    // orders 3, 1, 2 are listed as 1, 2, 3.
    val orderedComments = comments.sortedBy { it.createdOrder }

    // A validation message ends submit early and shows the message without calling onSubmit.
    // Otherwise the normalized text is posted.
    fun submit() {
        localMomentCommentValidationError(draft)?.let {
            error = it
            return
        }
        // The draft and error are cleared only when onSubmit returns true. On false both stay as
        // they were, so the user can retry without retyping.
        if (onSubmit(normalizedLocalMomentComment(draft))) {
            draft = ""
            error = null
        }
    }

    // onDismiss runs when the user swipes the sheet away or taps outside it.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 8.dp)
                .testTag("local-moment-comments-sheet"),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("Comments", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Rows are keyed by comment id, so they keep their identity when the list
                    // grows or reorders. Duplicate ids are not allowed as LazyColumn keys.
                    items(orderedComments, key = LocalMomentComment::id) { comment ->
                        LocalMomentCommentRow(comment)
                    }
                }
                // Typing clears any shown error right away, so a stale message never sits under
                // edited text.
                AuthTextInput(
                    value = draft,
                    onValueChange = {
                        draft = it
                        if (error != null) error = null
                    },
                    label = "Comment on ${moment.authorName}'s Flash",
                    placeholder = "Ask or add useful context",
                    minLines = 3,
                    error = error,
                    modifier = Modifier.testTag("local-moment-comment-input"),
                    trailingContent = {
                        Button(
                            onClick = { submit() },
                            enabled = draft.isNotBlank(),
                            modifier = Modifier.testTag("local-moment-submit-comment")
                        ) {
                            Text("Post")
                        }
                    }
                )
            }
        }
    }
}

@Composable
private fun LocalMomentCommentRow(comment: LocalMomentComment) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Only https avatars are loaded as images; otherwise the avatar text (or the name) is shown
        ProfileImage(
            imageUrl = comment.authorAvatar.takeIf { it.startsWith("https://") },
            fallbackText = comment.authorAvatar.ifBlank { comment.authorName },
            contentDescription = "${comment.authorName} profile picture",
            modifier = Modifier.size(42.dp)
        )
        // weight(1f) gives this text column all the width left beside the 42dp avatar.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight with fill = false lets a long name shrink and end in an ellipsis, so the
                // time label stays visible. A short name keeps its natural width instead of
                // stretching.
                Text(
                    comment.authorName,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                Text(
                    comment.createdAtLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The username is shown as stored, with no prefix added here.
            Text(
                comment.authorUsername,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary
            )
            Text(comment.text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

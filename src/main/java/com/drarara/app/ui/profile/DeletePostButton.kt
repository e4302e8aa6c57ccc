/*
 * Confirms deletion of a post. One click clears the pending-delete and selected-viewer states to
 * null and then passes the post to the delete callback.
 */
package com.drarara.app.ui.profile

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.LocalMoment

@Composable
internal fun DeletePostButton(
    selectedViewerPostIdState: MutableState<String?>,
    onDeleteOwnedPost: (LocalMoment) -> Unit,
    post: LocalMoment,
    deletePostState: MutableState<LocalMoment?>
){
    // Both states are cleared before the callback is invoked.
    Button(onClick = { deletePostState.value = null; selectedViewerPostIdState.value = null; onDeleteOwnedPost(post) }) {
        Text("Delete")
    }
}

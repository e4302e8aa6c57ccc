/*
 * Renders the Cancel text button of a post-delete prompt; a click clears the shared pending-delete
 * post to null.
 */
package com.drarara.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.LocalMoment

@Composable
internal fun DeleteCancelButton(
    deletePostState: MutableState<LocalMoment?>
){
    TextButton(onClick = { deletePostState.value = null }) {
        Text("Cancel")
    }
}

/*
 * Renders a Delete button that, on click, hides the delete confirmation, hands the moment to the
 * delete callback, then calls onClose.
 */
package com.drarara.app.ui.home

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.LocalMoment

@Composable
internal fun FlashDeleteButton(
    showDeleteConfirm: MutableState<Boolean>,
    onDeleteFlash: (LocalMoment) -> Unit,
    moment: LocalMoment,
    onClose: () -> Unit
) {
    Button(
        onClick = {
            showDeleteConfirm.value = false
            onDeleteFlash(moment)
            onClose()
        }
    ) {
        Text("Delete")
    }
}

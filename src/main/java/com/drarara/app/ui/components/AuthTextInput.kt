/*
 * Renders a labelled outlined text field that keeps no text of its own: each edit goes out through
 * onValueChange, and the caller must pass the new value back in for it to show.
 */
package com.drarara.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Labelled text field; a non-null error marks the field and shows under it, and trailingContent
 * (a submit button, say) sits below the field at the end.
 */
@Composable
fun AuthTextInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    minLines: Int = 1,
    error: String? = null,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The caller's modifier goes on the field rather than on the surrounding column, so size
        // and focus modifiers act on the input itself. With no error, supportingText stays null
        // and nothing is added under the field. With an error, the same string turns isError on
        // and is the text shown.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier.fillMaxWidth(),
            label = { Text(label) },
            placeholder = { Text(placeholder) },
            minLines = minLines,
            isError = error != null,
            supportingText = error?.let { { Text(it) } },
            shape = RoundedCornerShape(14.dp),
        )
        if (trailingContent != null) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                trailingContent()
            }
        }
    }
}

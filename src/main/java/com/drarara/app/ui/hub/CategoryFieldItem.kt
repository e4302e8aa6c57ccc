/*
 * Shows a single-line, full-width text field labelled Category whose text is held in a state
 * object the caller supplies, so the caller can read it later.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class CategoryFieldItem(private val categoryState: MutableState<String>) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        androidx.compose.material3.OutlinedTextField(
            value = categoryState.value,
            onValueChange = { categoryState.value = it },
            modifier = Modifier.fillMaxWidth(),
            readOnly = false,
            label = { Text("Category") },
            isError = false,
            singleLine = true
        )
    }
}

/*
 * Shows a single-line text field labelled Neighborhood across the full width, whose text is held
 * in a state that the caller creates and keeps.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class NeighborhoodFieldItem(private val neighborhoodState: MutableState<String>) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        androidx.compose.material3.OutlinedTextField(
            value = neighborhoodState.value,
            onValueChange = { neighborhoodState.value = it },
            modifier = Modifier.fillMaxWidth(),
            readOnly = false,
            label = { Text("Neighborhood") },
            isError = false,
            singleLine = true
        )
    }
}

/*
 * Shows a single-line, full-width text field labelled City, bound both ways to a string state that
 * the caller owns.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class CityFieldItem(private val cityState: MutableState<String>) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        androidx.compose.material3.OutlinedTextField(
            value = cityState.value,
            onValueChange = { cityState.value = it },
            modifier = Modifier.fillMaxWidth(),
            readOnly = false,
            label = { Text("City") },
            isError = false,
            singleLine = true
        )
    }
}

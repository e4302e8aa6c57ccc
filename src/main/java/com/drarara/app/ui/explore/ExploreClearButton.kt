/*
 * Shows a Clear text button only while the shared query holds some non-whitespace text; clicking
 * it empties that query.
 */
package com.drarara.app.ui.explore

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ExploreClearButton(
    private val smartQuery: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (smartQuery.value.isNotBlank()) {
            // Keyed on the state object, so the lambda is reused across recompositions. Clearing
            // makes isNotBlank false, which removes the button.
            val onClick = remember(smartQuery) { { smartQuery.value = "" } }
            TextButton(
                onClick = onClick,
                content = { Text("Clear") },
            )
        }
    }
}

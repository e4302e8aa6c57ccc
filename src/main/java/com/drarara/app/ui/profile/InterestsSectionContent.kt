/*
 * Shows interestOptions as chips and keeps the chosen ones in a caller-owned set state, where each
 * tap toggles one option.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.interestOptions

internal class InterestsSectionContent(
    private val selectedInterests: MutableState<Set<String>>,
) {
    @Composable
    fun ColumnScope.Content() {
        MultiSelectChipRow(
            options = interestOptions,
            selected = selectedInterests.value,
            onToggle = { option ->
                selectedInterests.value =
                    if (option in selectedInterests.value) {
                        // Minus and plus return new sets, so assigning them updates the state;
                        // tapping twice restores the original.
                        selectedInterests.value - option
                    } else {
                        selectedInterests.value + option
                    }
            },
        )
    }
}

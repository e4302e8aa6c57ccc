/*
 * Binds a category picker to a caller-owned MutableState and writes each selection back, so the
 * caller keeps the chosen category.
 */
package com.drarara.app.ui.event

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.EventCreateFormCategory(
    category: MutableState<String>
) {
    CategoryPicker(
        selected = category.value,
        onSelected = {
            category.value = it
        }
    )
}

package com.drarara.app.ui.clubs

import androidx.compose.runtime.MutableState

// Makes the given filter the selected category.
internal class CategorySelectAction(
    private val filter: String,
    private val selectedCategory: MutableState<String>,
) : () -> Unit {
    /**
     * No toggle: tapping the already selected chip keeps it selected.
     */
    override fun invoke() {
        selectedCategory.value = filter
    }
}

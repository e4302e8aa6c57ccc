/*
 * Builds the business section header, whose title depends on the account type and whose count is
 * the size of the filtered list.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.DirectConversation

internal fun businessSectionTitle(
    isBusinessAccount: Boolean,
    filteredBusinessCustomerRows: List<DirectConversation>
): @Composable LazyItemScope.() -> Unit = {
    MessageSectionTitle(
        title = if (isBusinessAccount) "Customer Inquiries" else "Business Messages",
        count = filteredBusinessCustomerRows.size
    )
}

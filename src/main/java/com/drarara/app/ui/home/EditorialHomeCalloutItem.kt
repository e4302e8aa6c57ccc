/*
 * Wraps EditorialBusinessCallout as a lazy list item and passes both click callbacks through
 * unchanged.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.EditorialHomeCalloutItem(
    onBusinessCta: () -> Unit,
    onSeeCitysNew: () -> Unit,
) {
    EditorialBusinessCallout(
        onBusinessCta = onBusinessCta,
        onSeeCitysNew = onSeeCitysNew
    )
}

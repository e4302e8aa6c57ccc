/*
 * Renders one reach package's label, adding a check mark in front when the caller marks that
 * package as selected.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.drarara.app.model.AdPricing

@Composable
internal fun RowScope.AdDraftFormReachOption(selected: Boolean, option: AdPricing.ReachPackage) {
    Text(if (selected) "✓ ${option.label}" else option.label, fontFamily = businessBodyFont)
}

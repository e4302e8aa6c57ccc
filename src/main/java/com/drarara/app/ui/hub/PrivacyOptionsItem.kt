/*
 * Lists two privacy choices in a top-aligned column, both bound to one caller-owned state that
 * holds the stored value, "public" or "private".
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

class PrivacyOptionsItem(private val privacyState: MutableState<String>) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both options read and write the same privacyState, so choosing one replaces the
            // other's value.
            GroupPrivacyOption("Public", "public", privacyState.value, { privacyState.value = it })
            GroupPrivacyOption("Private invite-only", "private", privacyState.value, { privacyState.value = it })
        }
    }
}

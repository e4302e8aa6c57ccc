/*
 * Shows a single-line, full-width search box whose text lives in a caller-owned state, so whatever
 * reads that state sees each keystroke as soon as it is typed.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.drarara.app.R

@Composable
internal fun ClubsHubSearchField(searchQuery: MutableState<String>) {
    // The field shows only searchQuery.value, and onValueChange writes every edit back; without
    // that write the typed text would not appear.
    OutlinedTextField(
        value = searchQuery.value,
        onValueChange = { searchQuery.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        placeholder = { Text(stringResource(R.string.clubs_search_placeholder)) },
        singleLine = true,
        shape = RoundedCornerShape(17.dp),
    )
}

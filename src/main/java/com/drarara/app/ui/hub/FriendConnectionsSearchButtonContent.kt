/*
 * Fills a search button's row with a small spinner while the shared busy flag is true, and with
 * the word Search otherwise.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class FriendConnectionsSearchButtonContent(private val searchBusy: MutableState<Boolean>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading value here subscribes this composable to the state, so when code elsewhere flips
        // the flag, the button content recomposes.
        if (searchBusy.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text("Search")
        }
    }
}

/*
 * Lays out the requests screen as one lazy list: a back row with the title, a summary card for
 * pending club requests, one row per pending club, and a card for the user's sent actions. The
 * composables that draw the last three parts receive only the list or the count. The order of
 * items here therefore fixes the order on screen.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club

/**
 * Requests the user is waiting on: club join requests not yet approved, each club listed with its
 * chat locked, and need cards the user has asked to join.
 */
@Composable
fun RequestsHubScreen(
    sentActionCount: Int,
    incomingPending: List<Club>,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back")
                }
                Text("Requests", fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
            }
        }
        item { PendingClubRequestsCardItem(incomingPending) }
        // Items are keyed by position only, and each one reads its club from the list by index.
        items(incomingPending.size) { index -> ClubChatItemContent(incomingPending, index) }
        // Always the last item, even when no clubs are pending.
        item { RequestedNeedsCardItem(sentActionCount) }
    }
}

/*
 * Renders the scrollable detail view for one business card: a gradient header with the card's
 * emoji and a bookmark toggle, then labeled info lines, status badges and action buttons. All
 * state arrives as parameters and every tap goes back through a callback, so the composable holds
 * no state of its own. It recomposes whenever the caller passes a new card, saved flag or match
 * reason.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.drarara.app.model.BusinessCard
import com.drarara.app.model.visualEmoji
import com.drarara.app.model.discoveryCategoryLabel
import com.drarara.app.ui.components.SaveBookmarkButton

/**
 * The caller decides what counts as its own post and supplies the match reason text; this function
 * only shows them and routes the button clicks back.
 */
@Composable
internal fun cityBusinessDetailContent(
    businessCard: BusinessCard,
    matchReason: String,
    isOwnPost: Boolean,
    onDismiss: () -> Unit,
    isSaved: Boolean,
    onSaveClick: () -> Unit,
    onActionClick: () -> Unit,
    onDirectionsClick: () -> Unit,
    isInterested: Boolean
)
{
    // The scroll modifier comes before the padding, so the 14dp inset is part of the scrolled
    // content and moves with it.
    Column(Modifier.verticalScroll(rememberScrollState()).padding(14.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Box(Modifier.fillMaxWidth().height(155.dp).background(Brush.linearGradient(listOf(Color(0xFF315B86), Color(0xFF102E4A))), RoundedCornerShape(18.dp)), contentAlignment = Alignment.Center) {
            Text(businessCard.visualEmoji(), color = Color.White, style = MaterialTheme.typography.displaySmall)
            // The align modifier pins the bookmark to the header's top-right corner, while the
            // box's center alignment keeps the emoji centered.
            SaveBookmarkButton(isSaved, onSaveClick, Modifier.align(Alignment.TopEnd))
        }
        Text(businessCard.title, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
        Text(businessCard.businessName, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
        InfoLine("Category", businessCard.discoveryCategoryLabel())
        InfoLine("Description", businessCard.description)
        // A blank offer counts as missing: ifBlank turns both an empty string and a
        // whitespace-only one such as "  " into "No current offer".
        InfoLine("Offer", businessCard.offer.ifBlank { "No current offer" })
        InfoLine("Location", "${businessCard.neighborhood}, ${businessCard.city}")
        // The Map line appears only when both coordinates are non-null. A null or blank
        // locationLabel then shows "Location available".
        if (businessCard.latitude != null && businessCard.longitude != null) {
            InfoLine("Map", businessCard.locationLabel?.takeIf { it.isNotBlank() } ?: "Location available")
        }
        // A blank address shows "Not shared", so the row is always present.
        InfoLine("Public address", businessCard.address.ifBlank { "Not shared" })
        InfoLine("Opening hours", "Hours coming soon")
        InfoLine("Services", businessCard.category)
        InfoLine("Reason", matchReason)
        if (isOwnPost) {
            Text("Your Business Post", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black)
        }
        when {
            businessCard.isSponsored -> Text(
                "Sponsored",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Black
            )
        }
        if (businessCard.isDemo) {
            Text(
                "Demo campaign · no payment is collected",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold
            )
        }
        // Own posts get no Interested or Directions buttons, so an owner cannot register interest
        // in their own card.
        if (!isOwnPost) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedButton(onClick = onActionClick) { Text("Interested") }
                Button(onClick = onDirectionsClick) { Text("Directions") }
            }
        }
        // Close shows in every case and sits at the column's end edge.
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { Text("Close") }
    }
}

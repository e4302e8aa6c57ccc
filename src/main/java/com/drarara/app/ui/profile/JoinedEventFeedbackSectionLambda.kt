/*
 * Lists the joined events under a heading in a padded column, one row per event with its title and
 * a Post feedback button. Each button hands its own NeedCard to onPostFeedback, so the caller
 * decides what feedback posting means for that event.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.drarara.app.model.NeedCard

internal class JoinedEventFeedbackSectionLambda(
    private val events: List<NeedCard>,
    private val onPostFeedback: (NeedCard) -> Unit
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Text("Events you joined", color = MaterialTheme.colorScheme.onPrimaryContainer, fontWeight = FontWeight.ExtraBold)
            // Rows follow list order, and an empty list leaves only the heading.
            events.forEach { card ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the title the row's leftover width, which keeps the button
                    // pinned at the end even for long titles.
                    Text(
                        card.title,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        fontWeight = FontWeight.Bold
                    )
                    // The lambda captures this iteration's card, so each button reports the event
                    // on its own row.
                    TextButton(onClick = { onPostFeedback(card) }) { Text("Post feedback") }
                }
            }
        }
    }
}

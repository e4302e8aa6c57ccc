/*
 * Builds the parts of a club's page: a header with a back button, the club's name, a one-line
 * summary, its description and three action buttons; a message for when the club has no posts; and
 * one card per post. Each part only reads the model it is given and passes taps back through its
 * callbacks, so navigation and any writes stay with the caller.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import com.drarara.app.model.NeedCard
import com.drarara.app.ui.home.NeedActionButton

/** The club's name, place and description, with its actions: post a need, create an event, chat. */
@Composable
internal fun ClubContentHeader(
    onBack: () -> Unit,
    club: Club,
    onCreatePost: () -> Unit,
    onCreateEvent: () -> Unit,
    onOpenChat: () -> Unit,
) {
    // statusBarsPadding keeps the header clear of the system status bar, since this column sits at
    // the top of the screen.
    Column(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
            Text(club.name, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        }
        // The summary joins category, place and member count with dots and adds " · Private" only
        // for a private club. For example, category Hiking, neighborhood Old Town, city Porto, 12
        // members and private give "Hiking · Old Town, Porto · 12 members · Private".
        Text(
            "${club.category} · ${club.neighborhood}, ${club.city} · ${club.memberCount} members" +
                if (club.isPrivate) " · Private" else "",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(club.description, style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onCreatePost, shape = RoundedCornerShape(14.dp)) { Text("Post a need") }
            OutlinedButton(onClick = onCreateEvent, shape = RoundedCornerShape(14.dp)) { Text("Create event") }
            OutlinedButton(onClick = onOpenChat, shape = RoundedCornerShape(14.dp)) { Text("Chat") }
        }
    }
}

/**
 * Shown in place of the post list when the club has no posts. Its 20 dp side padding matches the
 * margin the header and the post cards use.
 */
@Composable
internal fun ClubEmptyState() {
    EmptySectionState(
        text = "No posts in this club yet. Post a need or create an event for its members.",
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 24.dp),
    )
}

/** One need or event card posted inside the club. */
@Composable
internal fun ClubPostItem(post: NeedCard, currentUserId: String, onPostAction: (NeedCard) -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp,
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(post.category, color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            Text(post.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(post.description, style = MaterialTheme.typography.bodyMedium)
            Text(
                "${post.creatorName} · ${post.neighborhood} · ${post.timeLabel}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The action button is left out on the user's own posts. For anyone else's post it is
            // always passed requested = false, so this card never shows a post as already
            // requested.
            if (post.creatorId != currentUserId) NeedActionButton(post, currentUserId, requested = false, onPostAction)
        }
    }
}

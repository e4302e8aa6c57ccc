/*
 * Draws one person row in search results: an avatar, the name, a subtitle built from username and
 * location, status labels and an optional action pill. The pill's colors and whether it can be
 * tapped come from the action, the busy flag and preview mode. A tap either hands the repository
 * and the caller-owned actionBusy and status states to sendRequest, opens a conversation by uid,
 * or falls back to the row's onClick. Because status and actionBusy are MutableState, changes to
 * them recompose this row.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendshipStatus
import com.drarara.app.model.PeopleProfileAction

internal class PersonSearchRowContent(
    private val profile: FriendPublicProfile,
    private val action: PeopleProfileAction,
    private val status: MutableState<FriendshipStatus>,
    private val previewOnly: Boolean,
    private val isCurrentUser: Boolean,
    private val ownProfileIsPrivate: Boolean,
    private val actionBusy: MutableState<Boolean>,
    private val repository: FriendRepository?,
    private val palette: EditorialExplorePalette,
    private val onMessage: (String) -> Unit,
    private val onOpenConversation: (String) -> Unit,
    private val onClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Surface(
                shape = CircleShape,
                color = palette.accent,
            ) {
                PersonSearchRowAvatar(profile = profile)
            }

            // Weight 1f gives the text column whatever width the avatar and pill leave, so long
            // names ellipsize instead of pushing the pill out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = profile.displayName,
                    color = palette.ink,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = exploreBodyFont,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Blank parts are dropped before joining, so missing fields leave no stray
                // separators; for example, username "user1", a blank neighborhood and city "Lyon"
                // give "user1 · Lyon".
                val subtitle = listOf(profile.username, profile.neighborhood, profile.city)
                    .filter { it.isNotBlank() }
                    .joinToString(" · ")
                Text(
                    text = subtitle,
                    color = palette.muted,
                    fontSize = 9.sp,
                    fontFamily = exploreBodyFont,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Preview mode wins over friendship: with previewOnly the label reads "Suggested
                // local profile" even when the status is Friends.
                if (status.value == FriendshipStatus.Friends || previewOnly) {
                    Text(
                        text = if (previewOnly) "Suggested local profile" else "Friends",
                        color = palette.accent,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = exploreBodyFont,
                    )
                }
                if (isCurrentUser) {
                    Text(
                        text = "Your profile",
                        color = palette.accent,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = exploreBodyFont,
                    )
                    // This appears only on the user's own private profile, and allowFriendRequests
                    // decides whether it says a limited preview stays searchable or the profile is
                    // hidden.
                    if (ownProfileIsPrivate) {
                        Text(
                            text = if (profile.allowFriendRequests) {
                                "Private · Limited preview is searchable"
                            } else {
                                "Private · Hidden from search"
                            },
                            color = palette.muted,
                            fontSize = 8.sp,
                            fontFamily = exploreBodyFont,
                        )
                    }
                }
            }

            // None hides the pill entirely, and every other action draws one, possibly disabled.
            if (action != PeopleProfileAction.None) {
                // Requested and NotAccepting are always disabled, and any action is disabled while
                // actionBusy is true; for example, AddFriend with a busy flag is greyed out and
                // ignores taps.
                val actionEnabled = !actionBusy.value &&
                    action != PeopleProfileAction.Requested &&
                    action != PeopleProfileAction.NotAccepting
                Surface(
                    onClick = {
                        when (action) {
                            // Both request actions share one path, which receives the repository
                            // (possibly null) along with the busy and status states.
                            PeopleProfileAction.AddFriend, PeopleProfileAction.Request ->
                                sendRequest(repository, profile, actionBusy, onMessage, status)
                            PeopleProfileAction.Message -> onOpenConversation(profile.uid)
                            // Respond has no inline handling here and goes through the row's own
                            // click, like ViewProfile.
                            PeopleProfileAction.ViewProfile, PeopleProfileAction.Respond -> onClick()
                            // No tap reaches these, since they are disabled or never drawn, but
                            // they are listed so every action has a branch.
                            PeopleProfileAction.Requested, PeopleProfileAction.NotAccepting, PeopleProfileAction.None ->
                                Unit
                        }
                    },
                    enabled = actionEnabled,
                    shape = RoundedCornerShape(50),
                    color = when {
                        // Disabled is checked before Message, so a busy Message pill is recessed
                        // rather than blueSoft.
                        !actionEnabled -> palette.recessed
                        action == PeopleProfileAction.Message -> palette.blueSoft
                        else -> palette.accent
                    },
                ) {
                    Text(
                        text = if (previewOnly) "Preview" else action.label,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        color = when {
                            !actionEnabled -> palette.muted
                            // The Message text uses a fixed color rather than a palette entry.
                            action == PeopleProfileAction.Message -> Color(0xFF457C90)
                            else -> Color.White
                        },
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = exploreBodyFont,
                    )
                }
            }
        }
    }

    // The round avatar: the stored avatar text, or initials when it is blank.
    @Composable
    private fun PersonSearchRowAvatar(profile: FriendPublicProfile) {
        Text(
        text = profile.avatar.ifBlank { profile.displayName.take(2).uppercase() },
        modifier = Modifier.padding(12.dp),
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Black,
        fontFamily = exploreBodyFont,
        )
    }
}

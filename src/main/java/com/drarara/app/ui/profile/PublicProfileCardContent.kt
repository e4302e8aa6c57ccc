/*
 * Renders a read-only preview of a user's profile, as other users would see it, inside the
 * caller's column. The composable checks the profile's privacy string once: the exact value
 * "Private" gives a reduced header, and any other value shows the full name, bio, interests,
 * counters and, if activity is shown, a post grid. The caller supplies the counts and post items,
 * so it is responsible for loading them.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.drarara.app.model.UserProfile

@Composable
internal fun ColumnScope.PublicProfileCardContent(
    userProfile: UserProfile,
    postsCount: Int,
    friendsCount: Int,
    clubsCount: Int,
    publicPostItems: List<ProfilePostItem>
) {
    // Profile as others see it: private profiles show only username, city and a notice
    Column(
        modifier = Modifier.padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The avatar is drawn before the privacy check, so it appears in both layouts.
        ProfileAvatar(userProfile, size = 92)
        // The comparison is exact and case-sensitive, so a value such as "private" falls through
        // to the full public layout.
        if (userProfile.profilePrivacy == "Private") {
            Text(userProfile.username, color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
            PrivacyBadge("Private")
            Text(userProfile.currentCity, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            Text("This profile is private.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
        } else {
            Text(userProfile.fullName, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall)
            Text(userProfile.username, color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Bold)
            Text(userProfile.locationLine(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            Text(userProfile.bio, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            // The empty click handlers here and on the post grid make the preview display-only.
            InterestsPreviewRow(userProfile.interests, onClick = {})
            CounterRow(postsCount, friendsCount, clubsCount)
            if (userProfile.showActivity) {
                // When showActivity is false, the posts section is dropped entirely rather than
                // showing the empty state. With ten items, only the first six reach the grid.
                if (publicPostItems.isEmpty()) EmptyTabState("No public posts yet.")
                else ProfilePostGrid(publicPostItems.take(6), onPostClick = {})
            }
        }
        // This footer sits outside the branch, so both layouts end with it.
        Text(
            "Only information allowed by your privacy settings is visible to others.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

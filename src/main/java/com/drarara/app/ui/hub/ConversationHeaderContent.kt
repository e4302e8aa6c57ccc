/*
 * Draws a single-row conversation header with a back button, a circular avatar, a weighted title
 * and subtitle column, and an optional action button at the end. Every value comes from the
 * constructor, and the class only forwards clicks to onBack, onProfileClick and onAction. The
 * conversation type changes only the action button's icon and label.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Groups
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.drarara.app.model.ConversationType

private class ConversationHeaderContent(
    private val onBack: () -> Unit,
    private val onProfileClick: (() -> Unit)?,
    private val showActionButton: Boolean,
    private val onAction: () -> Unit,
    private val actionEnabled: Boolean,
    private val avatar: String,
    private val title: String,
    private val subtitle: String,
    private val conversationType: ConversationType
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The same modifier is applied to both the avatar Surface and the text Column, so tapping
        // either one opens the profile; when onProfileClick is null, neither area is clickable.
        val profileModifier = if (onProfileClick != null) Modifier.clickable(onClick = onProfileClick) else Modifier
    
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Quay l\u1EA1i",
                    tint = MaterialTheme.colorScheme.primary
                )
            }

            // Fixed 42dp circular slot, and ConversationHeaderAvatar receives both the avatar and
            // the title.
            Surface(
                modifier = Modifier
                    .size(42.dp)
                    .then(profileModifier),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primaryContainer
            ) {
                ConversationHeaderAvatar(avatar, title)
            }

            // weight(1f) gives this column the width left over by the back button, the avatar and
            // any action button, so long single-line texts are ellipsized instead of pushing the
            // button away. Padding follows the clickable modifier, so the padded margin is part of
            // the tap area.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .then(profileModifier)
                    .padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    title,
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // When showActionButton is false the button is left out entirely rather than disabled,
            // and actionEnabled has no effect.
            if (showActionButton) {
                OutlinedButton(onClick = onAction, enabled = actionEnabled) {
                    // Club conversations get the Groups icon and " GD", and every other type gets
                    // Call and " Call". The leading space separates the label from the icon, which
                    // has no content description because the text names the action.
                    Icon(
                        if (conversationType == ConversationType.Club) Icons.Rounded.Groups else Icons.Rounded.Call,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp)
                    )
                    Text(
                        if (conversationType == ConversationType.Club) " GD" else " Call",
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/*
 * Shows the heading of the need-posting screen: a title, a one-line explanation and, when a club
 * is given, a line naming that club. isEventNeed switches both texts between the event wording and
 * the plain need wording.
 */
package com.drarara.app.ui.post

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.drarara.app.model.Club

internal class PostNeedHeader(
    private val isEventNeed: Boolean,
    private val clubContext: Club?,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // None of the three Texts is wrapped in a column here, so their placement is decided by
        // the layout that encloses this call.
        Text(
            text = if (isEventNeed) {
                "Create an Event Need"
            } else {
                "Post a Need"
            },
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.ExtraBold,
        )
        Text(
            text = if (isEventNeed) {
                "Organize a local event with a clear participant limit and approval flow."
            } else {
                "Create a local Need Card for people around your neighborhood."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // This line appears only when clubContext is non-null, and the smart cast lets its name be
        // read without a further null check.
        if (clubContext != null) {
            Text(
                text = "Posting to ${clubContext.name}",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }

}

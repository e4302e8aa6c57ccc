/*
 * Draws the top of the messages list: a title bar with an optional back button and a count of new
 * items, a single-line search field, and a horizontally scrolling bar of section chips. All three
 * are stateless. The query, the selected section and every count come from the caller, and changes
 * go back through onQueryChange and onSelected. The caller must store those values and pass them
 * back in for anything to change on screen.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.PersonSearch
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Title row of the messages list: back, title with the count of new items, and find people. */
@Composable
internal fun MessagesTopHeader(
    title: String,
    totalNewCount: Long,
    onBack: () -> Unit,
    showBackButton: Boolean,
    onFindPeopleOrGroup: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without the back button, the title starts at the row's edge, apart from the row and
        // column padding.
        if (showBackButton) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back")
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 10.dp),
        ) {
            Text(title, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
            // Zero hides the line entirely; a count of 5 reads "5 new".
            if (totalNewCount > 0L) {
                Text(
                    "$totalNewCount new",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        // Always shown, whatever showBackButton is.
        IconButton(onClick = onFindPeopleOrGroup) {
            Icon(Icons.Rounded.PersonSearch, contentDescription = "Find people or group")
        }
    }
}

@Composable
internal fun MessagesSearchField(query: String, onQueryChange: (String) -> Unit) {
    // The field shows only the query passed in. If onQueryChange does not lead to a new query
    // value, typed text is dropped.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        placeholder = { Text("Search chats") },
        leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
        singleLine = true,
        shape = RoundedCornerShape(18.dp),
    )
}

/**
 * One chip per section with its row count. The customers chip shows only when customer chats are
 * on; a personal account sees it as "Business".
 */
@Composable
internal fun MessagesSectionBar(
    selected: MessagesSection,
    friendsCount: Int,
    customersCount: Int,
    clubsCount: Int,
    groupsCount: Int,
    customerTabVisible: Boolean,
    isBusinessAccount: Boolean,
    onSelected: (MessagesSection) -> Unit,
) {
    // horizontalScroll comes before padding, so the padding sits inside the scrolling content and
    // the first chip starts 16 dp in.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Chips follow the enum's declared order. The filter removes only Customers, and only
        // while its tab is hidden. The when below has no else branch, so its four branches cover
        // every entry.
        MessagesSection.entries
            .filter { it != MessagesSection.Customers || customerTabVisible }
            .forEach { section ->
                val label = if (section == MessagesSection.Customers && !isBusinessAccount) "Business" else section.label
                val count = when (section) {
                    MessagesSection.Customers -> customersCount
                    MessagesSection.Friends -> friendsCount
                    MessagesSection.Clubs -> clubsCount
                    MessagesSection.Groups -> groupsCount
                }
                // The chip text is the label, a space and the count. This composable only
                // highlights the selection; the caller decides what selecting does.
                FilterChip(
                    selected = section == selected,
                    onClick = { onSelected(section) },
                    label = { Text("$label $count") },
                )
            }
    }
}

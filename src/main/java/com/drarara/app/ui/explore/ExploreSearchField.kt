/*
 * Builds the Explore header item for a lazy list: a title, a subtitle and a single-line outlined
 * search field bound both ways to the shared query state. Each keystroke writes the new text into
 * that state. The keyboard's Search action passes the current query to rememberSearch along with
 * the recent-searches state, then hides the keyboard if a controller was given. The trailing slot
 * embeds ExploreClearButton over the same state, so clearing also empties the field.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

internal class ExploreSearchField(
    private val recentSearches: MutableState<List<String>>,
    private val smartQuery: MutableState<String>,
    private val keyboard: SoftwareKeyboardController?,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "Explore",
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                text = "Search people, places, offers, clubs, events, and local posts.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The state is read during composition, so any write to the query recomposes this item
            // and refreshes the text shown in the field.
            val s = smartQuery.value
            val modifier2 = Modifier.fillMaxWidth()
            val shape = RoundedCornerShape(18.dp)
            val options = KeyboardOptions(imeAction = ImeAction.Search)
            // Keyed on all three captured objects, so a new state or keyboard controller yields a
            // fresh lambda. It reads smartQuery.value when the key is pressed rather than using
            // the earlier snapshot in s.
            val onSearch: KeyboardActionScope.() -> Unit = remember(recentSearches, smartQuery, keyboard) {
                {
                    rememberSearch(recentSearches = recentSearches, query = smartQuery.value)
                    // With a null controller the query is still passed to rememberSearch; only
                    // hiding the keyboard is skipped.
                    keyboard?.hide()
                }
            }
            val actions = KeyboardActions(onSearch = onSearch)
            val onValueChange = remember(smartQuery) { { it: String -> smartQuery.value = it } }
            OutlinedTextField(
                value = s,
                onValueChange = onValueChange,
                modifier = modifier2,
                placeholder = { Text("Search") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                trailingIcon = { ExploreClearButton(smartQuery = smartQuery)() },
                keyboardOptions = options,
                keyboardActions = actions,
                singleLine = true,
                shape = shape,
            )
        }
    }
}

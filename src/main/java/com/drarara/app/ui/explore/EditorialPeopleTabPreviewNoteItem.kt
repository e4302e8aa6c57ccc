/*
 * Holds a LazyItemScope content lambda that renders one small padded note saying suggested
 * profiles are previews and @username search reaches live accounts.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val EditorialPeopleTabPreviewNoteItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Suggested profiles are previews. Search by @username to connect with a live account.",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        color = LocalEditorialExplorePalette.current.muted,
        fontSize = 10.sp,
        fontFamily = exploreBodyFont,
        lineHeight = 14.sp,
    )
}

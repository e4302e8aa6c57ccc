package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drarara.app.model.FriendPublicProfile

private class PersonSearchRowContent(
    private val profile: FriendPublicProfile,
) : @Composable () -> Unit
{
    @Composable
    override fun invoke() {
        // When avatar is blank, the first two characters of displayName are shown uppercased, e.g.
        // "sam" gives "SA". An empty name gives empty text.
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

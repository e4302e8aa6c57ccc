/*
 * Click handler that records this club's id in openedClubId, replacing any club opened earlier.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.MutableState
import com.drarara.app.model.Club

internal class OpenClubClick(
    private val club: Club,
    private val openedClubId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        openedClubId.value = club.id
    }
}

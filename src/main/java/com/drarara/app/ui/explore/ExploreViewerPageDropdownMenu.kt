/*
 * Fills a dropdown menu with post actions: the post's owner gets Details, Hide and Delete, and any
 * other viewer gets Not interested and Hide creator. Every item first sets the shared showMoreMenu
 * state to false, which closes the menu, and then runs its own callback.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExploreViewerPageDropdownMenu(
    private val isOwnPost: Boolean,
    private val showMoreMenu: MutableState<Boolean>,
    private val onOwnerDetails: () -> Unit,
    private val onOwnerHide: () -> Unit,
    private val onOwnerDelete: () -> Unit,
    private val onNotInterested: () -> Unit,
    private val onHideCreator: () -> Unit,
) : @Composable (ColumnScope) -> Unit
{
    @Composable
    override fun invoke(scope: ColumnScope) {
        if (isOwnPost) {
        DropdownMenuItem(
        text = { Text("Details") },
        onClick = {
        showMoreMenu.value = false
        onOwnerDetails()
        },
        )
        DropdownMenuItem(
        text = { Text("Hide") },
        onClick = {
        showMoreMenu.value = false
        onOwnerHide()
        },
        )
        DropdownMenuItem(
        text = { Text("Delete") },
        onClick = {
        showMoreMenu.value = false
        onOwnerDelete()
        },
        )
        } else {
        // These two actions concern someone else's post, so they are offered only when isOwnPost
        // is false.
        DropdownMenuItem(
        text = { Text("Not interested") },
        onClick = {
        showMoreMenu.value = false
        onNotInterested()
        },
        )
        DropdownMenuItem(
        text = { Text("Hide creator") },
        onClick = {
        showMoreMenu.value = false
        onHideCreator()
        },
        )
        }
    }
}

package com.drarara.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.PostInsights

// Owner options of a Localz Flash story: open the details (loading fresh insights) or ask to delete it.
internal class LocalzFlashStoryViewerContent(
    val showOwnerOptions: MutableState<Boolean>,
    val showDetails: MutableState<Boolean>,
    val insights: MutableState<PostInsights?>,
    val onLoadInsights: (LocalMoment, (PostInsights?) -> Unit) -> Unit,
    val moment: LocalMoment,
    val showDeleteConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Insights are cleared before the load starts, so old figures never show while it
            // runs. The callback then stores whatever arrives, which may be null.
            TextButton(
                onClick = {
                    showOwnerOptions.value = false
                    showDetails.value = true
                    insights.value = null
                    onLoadInsights(moment) { result ->
                        insights.value = result
                    }
                }
            ) {
                Text("View details")
            }
            // This only closes the options and opens the confirmation. The story is not removed
            // here.
            TextButton(
                onClick = {
                    showOwnerOptions.value = false
                    showDeleteConfirm.value = true
                }
            ) {
                Text("Delete")
            }
        }
    }
}

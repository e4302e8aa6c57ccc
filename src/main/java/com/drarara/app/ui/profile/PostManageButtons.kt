/*
 * Shows a column of three full-width text actions for one owned post: details, hide and delete.
 * Each action first clears managedPostState, which closes the manage menu. Details puts the post
 * into the details state and starts an insights load. Hide passes the post to its callback. Delete
 * stores the post in deletePostState, which the confirm and cancel buttons later clear.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.PostInsights

@Composable
internal fun PostManageButtons(
    post: LocalMoment,
    onLoadPostInsights: (LocalMoment, (PostInsights?) -> Unit) -> Unit,
    onHideOwnedPost: (LocalMoment) -> Unit,
    managedPostState: MutableState<LocalMoment?>,
    detailsPostState: MutableState<LocalMoment?>,
    postInsightsState: MutableState<PostInsights?>,
    deletePostState: MutableState<LocalMoment?>
){
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Insights are reset to null before loading. The callback's result is applied only if the
        // details state still holds this post, so a late reply for a post viewed earlier is
        // dropped.
        TextButton(
            onClick = {
                managedPostState.value = null
                detailsPostState.value = post
                postInsightsState.value = null
                onLoadPostInsights(post) { insights ->
                    if (detailsPostState.value == post) postInsightsState.value = insights
                }
            },
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            Text("查看详情", fontSize = 12.sp)
        }
        TextButton(
            onClick = { managedPostState.value = null; onHideOwnedPost(post) },
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            Text("隐藏", fontSize = 12.sp)
        }
        TextButton(
            onClick = { managedPostState.value = null; deletePostState.value = post },
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            Text("删除", fontSize = 12.sp)
        }
    }
}

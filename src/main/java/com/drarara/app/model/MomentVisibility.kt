/*
 * Defines who may see a post, with a short label and a longer description for each choice.
 */
package com.drarara.app.model

enum class MomentVisibility(
    val label: String,
    val description: String,
) {
    Public("Public", "Anyone relevant on JustLocalz may see this Flash."),
    FriendsOnly("Friends", "Only accepted friends can see this Flash."),
    Private("Hidden", "Only you can see this post in your profile."),
}

/*
 * Holds one club as the app shows it; creatorName and lastMessage have defaults, so callers may
 * leave them out.
 */
package com.drarara.app.model

data class Club(
    val id: String,
    val creatorId: String,
    val creatorName: String = "Local member",
    val name: String,
    val category: String,
    val description: String,
    val city: String,
    val neighborhood: String,
    val rangeLabel: String,
    val memberCount: Int,
    val isPrivate: Boolean,
    val status: String,
    val lastMessage: String = ""
)

/*
 * Builds string IDs for groups, their conversations, memberships and invites, and collects a
 * group's searchable text fields.
 */
package com.drarara.app.model

/**
 * Both parts are lowercased, so "Paris" and "paris" give the same neighborhood ID.
 */
fun neighborhoodGroupId(
    city: String,
    neighborhood: String
): String =
    "neighborhood_" +
        normalizeGroupLocation(city) +
        "_" +
        normalizeGroupLocation(neighborhood)

fun groupConversationId(groupId: String): String =
    "group_$groupId"

/**
 * Uses the same format as groupInviteId, so the same group and uid give identical membership and
 * invite IDs.
 */
fun groupMembershipId(groupId: String, uid: String): String =
    "${groupId}_$uid"

fun groupInviteId(groupId: String, uid: String): String =
    "${groupId}_$uid"

fun normalizeGroupLocation(value: String): String =
    value.lowercase()
        .replace(Regex(""), "_")
        .trim(*charArrayOf())

fun groupSearchKeywords(group: LocalGroup): List<String> =
    searchableKeywords(
        group.name,
        group.description,
        group.category,
        group.city,
        group.neighborhood
    )

fun newGroupId(name: String, uid: String): String {
    val slug = name.lowercase()
        .replace(Regex(""), "-")
        .trim(*charArrayOf())
        .take(36)
        .ifBlank { "group" }
    // takeLast(6) keeps up to six trailing uid characters. A blank uid falls back to the current
    // time in base 36, and a blank slug earlier becomes "group".
    val entropy = uid.takeLast(6)
        .lowercase()
        .ifBlank { System.currentTimeMillis().toString(36) }
    return "group-$slug-$entropy"
}

/*
 * Holds one local group, whose defaults derive from earlier parameters: normalized locations via
 * normalizeGroupLocation, visibility copied from privacy, searchability only for "public" privacy
 * in any letter case, and the creator as the sole admin.
 */
package com.drarara.app.model

data class LocalGroup(
    val groupId: String,
    val name: String,
    val description: String,
    val avatar: String = "",
    val category: String = "General",
    val city: String,
    val neighborhood: String = "",
    val normalizedCity: String = normalizeGroupLocation(city),
    val normalizedNeighborhood: String = normalizeGroupLocation(neighborhood),
    val privacy: String = "public",
    val groupType: String = "standard",
    val visibility: String = privacy,
    val isSearchable: Boolean = privacy.equals("public", ignoreCase = true),
    val createdByUid: String,
    val createdByName: String,
    val createdByUsername: String,
    val adminUids: List<String> = listOf(createdByUid),
    val memberCount: Int = 1,
    val status: String = "active",
    val createdAtMillis: Long = 0L,
    val updatedAtMillis: Long = 0L,
    val lastMessage: String = ""
) {
    val isPrivate: Boolean
        get() = privacy.equals("private", ignoreCase = true)

    /**
     * Either test is enough, so a group with privacy "private" and groupType "neighborhood_auto"
     * reads true here and for isPrivate.
     */
    val isNeighborhood: Boolean
        get() = privacy.equals("neighborhood", ignoreCase = true) || groupType.equals("neighborhood_auto", ignoreCase = true)
}

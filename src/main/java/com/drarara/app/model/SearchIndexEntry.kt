/*
 * Holds one search record that points back to a source document by collection and id, with display
 * text, location, tags and keyword and prefix lists. group folds the finer type into a coarser
 * result section. toFirestoreData builds the stored map, trimming and truncating text and capping
 * list sizes, and stamps schemaVersion 2.
 */
package com.drarara.app.model

data class SearchIndexEntry(
    val id: String,
    val sourceCollection: String,
    val sourceId: String,
    val type: SearchIndexType,
    val title: String,
    val subtitle: String,
    val handle: String = "",
    val handleNormalized: String = "",
    val ownerUid: String = "",
    val businessUid: String = "",
    val clubId: String = "",
    val postId: String = "",
    val city: String = "",
    val neighborhood: String = "",
    val category: String = "",
    val tags: List<String> = emptyList(),
    val imagePlaceholder: String = "",
    val avatar: String = "",
    val searchKeywords: List<String>,
    val searchPrefixes: List<String>,
    val isSearchable: Boolean,
    val visibility: String,
    val profileVisibility: String = "",
    val allowFriendRequests: Boolean = false,
    val rankingScore: Int = 0,
    val createdAtMillis: Long = 0L,
    val updatedAtMillis: Long = 0L,
) {
    /**
     * The when has no else branch, so every type needs a branch here; several types share one
     * group, such as Club and Group.
     */
    val group: UnifiedSearchGroup
        get() = when (type) {
            SearchIndexType.User -> UnifiedSearchGroup.People
            SearchIndexType.Club, SearchIndexType.Group -> UnifiedSearchGroup.ClubsAndGroups
            SearchIndexType.Business, SearchIndexType.Place -> UnifiedSearchGroup.PlacesAndCafes
            SearchIndexType.Offer -> UnifiedSearchGroup.Offers
            SearchIndexType.Event -> UnifiedSearchGroup.Events
            SearchIndexType.Post, SearchIndexType.Flash, SearchIndexType.Need -> UnifiedSearchGroup.PostsAndFlash
        }

    /**
     * createdAt and updatedAt are written exactly as passed, and createdAtMillis and
     * updatedAtMillis are not written at all.
     */
    fun toFirestoreData(createdAt: Any, updatedAt: Any): Map<String, Any> =
        mapOf(
            "id" to id,
            "sourceCollection" to sourceCollection,
            "sourceId" to sourceId,
            "type" to type.firestoreValue,
            "title" to title.trim().take(120),
            "subtitle" to subtitle.trim().take(500),
            "handle" to handle.trim().take(50),
            "handleNormalized" to handleNormalized.take(32),
            "ownerUid" to ownerUid,
            "businessUid" to businessUid,
            "clubId" to clubId,
            "postId" to postId,
            "city" to city.trim().take(80),
            "neighborhood" to neighborhood.trim().take(80),
            "category" to category.trim().take(60),
            "tags" to tags.map { it.trim() }.filter { it.isNotBlank() }.distinct().take(20),
            "imagePlaceholder" to imagePlaceholder.take(100),
            "avatar" to avatar.take(1000),
            "searchKeywords" to searchKeywords.take(40),
            "searchPrefixes" to searchPrefixes.take(80),
            "isSearchable" to isSearchable,
            "visibility" to visibility,
            "profileVisibility" to profileVisibility,
            "allowFriendRequests" to allowFriendRequests,
            "rankingScore" to rankingScore.coerceIn(0, 1000),
            "createdAt" to createdAt,
            "updatedAt" to updatedAt,
            "schemaVersion" to 2,
        )
}

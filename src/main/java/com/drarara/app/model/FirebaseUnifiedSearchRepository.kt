/*
 * Runs a unified search over the Firestore "searchIndex" collection, falling back to reads of
 * "publicDirectory", and rebuilds the signed-in user's own index entries. search checks the
 * session, builds query plans and runs them one by one through querySearchIndexPlans. It then
 * either ranks exact business-handle matches, or adds the user's own entry and directory people
 * matches before ranking everything with UnifiedSearchRanker. Every step continues inside a
 * Firestore success or failure listener, so results arrive only through callbacks.
 * repairVisibleSearchIndex reads the user's clubs, then their public posts, and writes them with
 * the profile in one batch; both entry points first require the signed-in uid to match the uid the
 * caller supplied.
 */
package com.drarara.app.model

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

class FirebaseUnifiedSearchRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
) : UnifiedSearchRepository {
    /**
     * Once the Firestore tasks settle, each call ends in exactly one onResult or one onError.
     * Index failures are turned into directory fallbacks where possible, and onError is reached
     * only when both sources fail.
     */
    override fun search(
        query: String,
        context: UnifiedSearchContext,
        scope: UnifiedSearchScope,
        onResult: (UnifiedSearchResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        // A blank uid, or a context built for a different user than the one signed in, stops the
        // search before any Firestore read.
        if (uid.isNullOrBlank() || uid != context.currentUid) {
            onError("Your session expired. Please log in again.")
            return
        }

        val queryPlans = buildPublicSearchIndexQueryPlansInProductOrder(query, scope)
        // With no plans there is nothing to query, so an empty response is returned at once. Its
        // second argument is true when the trimmed query begins with "@": "  @ann" gives true and
        // "ann" gives false.
        if (queryPlans.isEmpty()) {
            onResult(UnifiedSearchResponse("", query.trim().startsWith("@"), emptyMap(), emptyList()))
            return
        }

        // The check ignores case and leading spaces, so " Business@Cafe" selects the
        // business-handle path.
        val businessHandle = query.trim().startsWith("business@", ignoreCase = true)

        // Local function used as the success path of the index plans. It captures uid, which is
        // known to be non-null after the session check, along with query, context and both
        // callbacks.
        fun completeSearch(publicEntries: List<SearchIndexEntry>) {
            if (businessHandle) {
                // Only Business-typed entries count for a handle query, and any entry that several
                // plans returned is kept once.
                val exactBusinessHandles = publicEntries
                    .filter { it.type == SearchIndexType.Business }
                    .distinctBy { it.id }
                if (exactBusinessHandles.isNotEmpty()) {
                    onResult(
                        UnifiedSearchRanker.rank(
                            query = normalizeBusinessHandleQuery(query),
                            entries = exactBusinessHandles,
                            context = context
                        )
                    )
                } else {
                    // No business matched in the index, so the directory is searched instead. If
                    // that read also fails, the caller still gets an empty response built from the
                    // normalized handle rather than onError.
                    includeDirectoryBusinessFallback(query, context, onResult, onFailure = {
                        onResult(UnifiedSearchResponse(normalizeBusinessHandleQuery(query), false, emptyMap(), emptyList()))
                    })
                }
                return
            }

            // The trailing lambda is the failure path of the directory fallback. It still ranks
            // the index results with the user's own entry, so a failed directory read does not
            // lose what the index found.
            val distinctResults = publicEntries.distinctBy { it.id }
            includeOwnSearchResult(uid, query, distinctResults) { resultsWithOwn ->
                includeDirectoryPeopleFallback(uid, query, resultsWithOwn, context, onResult) {
                    onResult(
                        UnifiedSearchRanker.rank(
                            query = query,
                            entries = resultsWithOwn,
                            context = context
                        )
                    )
                }
            }
        }

        // This error branch runs only when the plans produced no entries and at least one of them
        // failed. The message is built from the Firestore error code name, or from null when the
        // error is of another type.
        querySearchIndexPlans(queryPlans, ::completeSearch) { error ->
            if (businessHandle) {
                includeDirectoryBusinessFallback(query, context, onResult, onFailure = {
                    onError(searchFailureMessage((error as? FirebaseFirestoreException)?.code?.name))
                })
            } else {
                fallbackAfterIndexFailure(uid, query, context, error, onResult, onError)
            }
        }
    }

    // Runs the plans one after another; the first error is reported only when no plan returned entries.
    private fun querySearchIndexPlans(
        plans: List<PublicSearchIndexQueryPlan>,
        onResult: (List<SearchIndexEntry>) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // Each plan starts only inside the previous plan's callback, so plans run strictly in
        // sequence. The index always advances, even after a failure, and only the earliest error
        // is kept. For example, if plan A fails and plan B returns 3 entries, the result is those
        // 3. If A fails and B returns none, A's error is reported.
        fun runPlan(index: Int, results: List<SearchIndexEntry>, firstError: Throwable?) {
            if (index >= plans.size) {
                if (results.isEmpty() && firstError != null) {
                    onFailure(firstError)
                } else {
                    // The same document can match more than one plan, so duplicates are removed by
                    // id before results are passed on.
                    onResult(results.distinctBy { it.id })
                }
                return
            }

            querySearchIndex(
                plan = plans[index],
                onResult = { newResults ->
                    runPlan(index + 1, results + newResults, firstError)
                },
                onFailure = { error ->
                    runPlan(index + 1, results, firstError ?: error)
                }
            )
        }

        runPlan(0, emptyList(), null)
    }

    private fun querySearchIndex(
        plan: PublicSearchIndexQueryPlan,
        onResult: (List<SearchIndexEntry>) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // The logged condition puts a "<normalizedQuery>" placeholder where plan.prefix sits; the
        // real prefix goes only into the Firestore query below.
        val safeQueryDescriptor = buildList {
            add("isSearchable==true")
            add("visibility==public")
            plan.typeFilter?.let { add("type==${it.firestoreValue}") }
            add("searchPrefixes array-contains <normalizedQuery>")
        }.joinToString(",")
        logSearchAttempt(
            feature = plan.feature,
            collection = "searchIndex",
            queryType = plan.queryType,
            normalizedQuery = plan.debugNormalizedQuery,
            condition = safeQueryDescriptor,
            resultLimit = plan.limit,
            expectedPublicRead = true
        )
        val baseQuery = firestore
            .collection("searchIndex")
            .whereEqualTo("isSearchable", true)
            .whereEqualTo("visibility", "public")
        // Without a type filter the query covers every searchable public type.
        val query = plan.typeFilter
            ?.let { baseQuery.whereEqualTo("type", it.firestoreValue) }
            ?: baseQuery

        // Documents that toSearchIndexEntry cannot map are dropped, so the logged count is the
        // number of mapped entries, which can be below the number of documents returned.
        query
            .whereArrayContains("searchPrefixes", plan.prefix)
            .limit(plan.limit)
            .get()
            .addOnSuccessListener { snapshot: QuerySnapshot ->
                val results = snapshot.documents.mapNotNull { it.toSearchIndexEntry() }
                logSearchSuccess(
                    feature = plan.feature,
                    collection = "searchIndex",
                    queryType = plan.queryType,
                    normalizedQuery = plan.debugNormalizedQuery,
                    condition = safeQueryDescriptor,
                    resultCount = results.size,
                    expectedPublicRead = true
                )
                onResult(results)
            }
            .addOnFailureListener { error ->
                logSearchFailure(
                    feature = plan.feature,
                    collection = "searchIndex",
                    queryType = plan.queryType,
                    normalizedQuery = plan.debugNormalizedQuery,
                    condition = safeQueryDescriptor,
                    error = error,
                    expectedPublicRead = true
                )
                onFailure(error)
            }
    }

    /**
     * Used when the index gave nothing and failed on the people path. The directory fallback
     * starts from an empty list, and if it also fails, the message comes from the original index
     * error, not from the directory error.
     */
    private fun fallbackAfterIndexFailure(
        uid: String,
        query: String,
        context: UnifiedSearchContext,
        error: Throwable,
        onResult: (UnifiedSearchResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        includeDirectoryPeopleFallback(uid, query, emptyList(), context, onResult, onFailure = {
            onError(searchFailureMessage((error as? FirebaseFirestoreException)?.code?.name))
        })
    }

    /**
     * Requires the signed-in uid to equal profile.userId. The clubs read must succeed before the
     * posts read starts, and a failure at either step reports REPAIR_ERROR without writing
     * anything.
     */
    override fun repairVisibleSearchIndex(
        profile: UserProfile,
        onResult: (SearchRepairResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank() || uid != profile.userId) {
            onResult(SearchRepairResult.Error("Your session expired. Please log in again."))
            return
        }

        firestore
            .collection(CLUBS)
            .whereEqualTo("ownerUid", uid)
            .limit(DIRECTORY_FALLBACK_LIMIT)
            .get()
            .addOnSuccessListener { clubSnapshot ->
                firestore
                    .collection(PUBLIC_POSTS)
                    .whereEqualTo("ownerUid", uid)
                    // Only public posts have a search entry; friends-only, hidden and club posts get none.
                    .whereEqualTo("visibility", "public")
                    .limit(DIRECTORY_FALLBACK_LIMIT)
                    .get()
                    .addOnSuccessListener { postSnapshot ->
                        val entries = buildList {
                            // The profile entry is added first, and distinctBy keeps the first
                            // entry for each id, so the profile wins if a club or post entry
                            // shares its id.
                            add(profile.toSearchIndexEntry())
                            addAll(clubSnapshot.documents.mapNotNull { it.toClubSearchIndexEntry() })
                            addAll(postSnapshot.documents.mapNotNull { it.toPublicPostSearchIndexEntry() })
                        }.distinctBy { it.id }

                        // writeSearchEntries checks the session again and checks that every entry
                        // is owned by that uid before it writes.
                        writeSearchEntries(entries, onResult)
                    }
                    .addOnFailureListener {
                        onResult(SearchRepairResult.Error(REPAIR_ERROR))
                    }
            }
            .addOnFailureListener {
                onResult(SearchRepairResult.Error(REPAIR_ERROR))
            }
    }

    /**
     * Reads the user's own index document "user_<uid>" directly and keeps it only if the ranker,
     * run with ownContext, accepts it for this query. This step never fails outward: a failed read
     * falls through to the directory read.
     */
    private fun includeOwnSearchResult(
        uid: String,
        query: String,
        publicResults: List<SearchIndexEntry>,
        onResult: (List<SearchIndexEntry>) -> Unit
    ) {
        val normalized = normalizeSearchInput(query)
        val normalizedQuery = debugSafeNormalizedSearchQuery(query, normalized)
        logSearchAttempt(
            feature = "people_search",
            collection = "searchIndex",
            queryType = "private_self_direct_read",
            normalizedQuery = normalizedQuery,
            condition = "document=user_<currentUser>;owner direct get"
        )
        firestore
            .collection("searchIndex")
            .document("user_$uid")
            .get()
            .addOnSuccessListener { snapshot: DocumentSnapshot ->
            val ownEntry = snapshot.toSearchIndexEntry()?.takeIf { entry ->
                UnifiedSearchRanker.rank(
                    query = query,
                    entries = listOf(entry),
                    context = ownContext(uid)
                ).allResults.isNotEmpty()
            }
            // The directory read is needed only when neither the direct read nor the public
            // results produced anything owned by this user.
            if (ownEntry == null && publicResults.none { it.ownerUid == uid }) {
                includeOwnDirectoryFallback(uid, query, publicResults, onResult)
            } else {
                onResult((publicResults + listOfNotNull(ownEntry)).distinctBy { it.id })
            }
        }.addOnFailureListener { error ->
            logSearchFailure(
                feature = "people_search",
                collection = "searchIndex",
                queryType = "private_self_direct_read",
                normalizedQuery = normalizedQuery,
                condition = "document=user_<currentUser>;owner direct get",
                error = error
            )
            includeOwnDirectoryFallback(uid, query, publicResults, onResult)
        }
    }

    /**
     * Reads the user's own publicDirectory document. requireSearchable = false lets the user find
     * their own profile even when it is hidden from others. A failed read passes publicResults
     * through unchanged, so onResult is called exactly once either way.
     */
    private fun includeOwnDirectoryFallback(
        uid: String,
        query: String,
        publicResults: List<SearchIndexEntry>,
        onResult: (List<SearchIndexEntry>) -> Unit
    ) {
        val normalized = normalizeSearchInput(query)
        val normalizedQuery = debugSafeNormalizedSearchQuery(query, normalized)
        logSearchAttempt(
            feature = "people_search",
            collection = "publicDirectory",
            queryType = "private_self_directory_direct_read",
            normalizedQuery = normalizedQuery,
            condition = "document=<currentUser>;owner direct get"
        )
        firestore
            .collection(PUBLIC_DIRECTORY)
            .document(uid)
            .get()
            .addOnSuccessListener { snapshot: DocumentSnapshot ->
            val directoryEntry = snapshot.toDirectorySearchIndexEntry(requireSearchable = false)
                ?.takeIf { entry ->
                    UnifiedSearchRanker.rank(
                        query = query,
                        entries = listOf(entry),
                        context = ownContext(uid)
                    ).allResults.isNotEmpty()
                }
            onResult((publicResults + listOfNotNull(directoryEntry)).distinctBy { it.id })
        }.addOnFailureListener { error ->
            logSearchFailure(
                feature = "people_search",
                collection = "publicDirectory",
                queryType = "private_self_directory_direct_read",
                normalizedQuery = normalizedQuery,
                condition = "document=<currentUser>;owner direct get",
                error = error
            )
            onResult(publicResults)
        }
    }

    /**
     * Firestore filters only on isSearchable, and the prefix match happens on the client by
     * ranking each entry on its own. Only the first 100 documents returned are checked, so a
     * matching person outside them is not found. The accountType part of the logged condition
     * describes client-side filtering and is not part of the Firestore query.
     */
    private fun includeDirectoryPeopleFallback(
        uid: String,
        query: String,
        matches: List<SearchIndexEntry>,
        context: UnifiedSearchContext,
        onResult: (UnifiedSearchResponse) -> Unit,
        onFailure: () -> Unit
    ) {
        val normalized = normalizeSearchInput(query)
        val normalizedQuery = debugSafeNormalizedSearchQuery(query, normalized)
        val condition = "accountType in [local,business](client),isSearchable==true,clientPrefixMatch"
        logSearchAttempt(
            feature = "people_search",
            collection = PUBLIC_DIRECTORY,
            queryType = "safe_directory_prefix_fallback",
            normalizedQuery = normalizedQuery,
            condition = condition,
            resultLimit = DIRECTORY_FALLBACK_LIMIT
        )
        firestore
            .collection(PUBLIC_DIRECTORY)
            .whereEqualTo("isSearchable", true)
            .limit(DIRECTORY_FALLBACK_LIMIT)
            .get()
            .addOnSuccessListener { snapshot: QuerySnapshot ->
            val directoryMatches = snapshot.documents
                .mapNotNull { document ->
                    document.toDirectorySearchIndexEntry(requireSearchable = true)
                }
                .filter { entry ->
                    UnifiedSearchRanker.rank(query, listOf(entry), context).allResults.isNotEmpty()
                }
            // The user's own directory entry is added after the combined list has been
            // deduplicated, and it is deduplicated again, so an entry that is already present is
            // not listed twice.
            includeOwnDirectoryFallback(uid, query, (matches + directoryMatches).distinctBy { it.id }) { resultsWithOwn ->
                onResult(
                    UnifiedSearchRanker.rank(
                        query = query,
                        entries = resultsWithOwn,
                        context = context
                    )
                )
            }
        }.addOnFailureListener { error ->
            logSearchFailure(
                feature = "people_search",
                collection = PUBLIC_DIRECTORY,
                queryType = "safe_directory_prefix_fallback",
                normalizedQuery = normalizedQuery,
                condition = condition,
                error = error
            )
            // If the directory read fails, the index matches are ranked as they are, without the
            // own-directory step. onFailure is used only when there is nothing at all to show.
            if (matches.isNotEmpty()) {
                onResult(UnifiedSearchRanker.rank(query, matches, context))
            } else {
                onFailure()
            }
        }
    }

    /**
     * Matches only Business-typed directory entries against the normalized handle query. A
     * successful read always calls onResult, even when nothing matches, and only a failed read
     * calls onFailure.
     */
    private fun includeDirectoryBusinessFallback(
        query: String,
        context: UnifiedSearchContext,
        onResult: (UnifiedSearchResponse) -> Unit,
        onFailure: () -> Unit
    ) {
        val strictQuery = normalizeBusinessHandleQuery(query)
        val normalizedQuery = debugSafeNormalizedSearchQuery(query, strictQuery)
        val condition = "accountType==business(client),isSearchable==true,clientPrefixMatch"
        logSearchAttempt(
            feature = "business_place_search",
            collection = PUBLIC_DIRECTORY,
            queryType = "safe_business_directory_handle_fallback",
            normalizedQuery = normalizedQuery,
            condition = condition,
            resultLimit = DIRECTORY_FALLBACK_LIMIT
        )
        firestore
            .collection(PUBLIC_DIRECTORY)
            .whereEqualTo("isSearchable", true)
            .limit(DIRECTORY_FALLBACK_LIMIT)
            .get()
            .addOnSuccessListener { snapshot: QuerySnapshot ->
                val directoryMatches = snapshot.documents
                    .mapNotNull { document ->
                        document.toDirectorySearchIndexEntry(requireSearchable = true)
                    }
                    .filter { entry ->
                        entry.type == SearchIndexType.Business &&
                            UnifiedSearchRanker.rank(strictQuery, listOf(entry), context).allResults.isNotEmpty()
                    }
                onResult(
                    UnifiedSearchRanker.rank(
                        query = strictQuery,
                        entries = directoryMatches,
                        context = context
                    )
                )
            }
            .addOnFailureListener { error ->
                logSearchFailure(
                    feature = "business_place_search",
                    collection = PUBLIC_DIRECTORY,
                    queryType = "safe_business_directory_handle_fallback",
                    normalizedQuery = normalizedQuery,
                    condition = condition,
                    error = error
                )
                onFailure()
            }
    }

    /**
     * Reads up to 250 existing index documents owned by the user so that their stored createdAt
     * values can be reused. An entry whose document falls outside those 250 gets a new server
     * timestamp as its creation time. An empty list commits an empty batch and reports Success(0).
     */
    private fun writeSearchEntries(
        entries: List<SearchIndexEntry>,
        onResult: (SearchRepairResult) -> Unit
    ) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank() || entries.any { it.ownerUid != uid }) {
            onResult(SearchRepairResult.Error(REPAIR_ERROR))
            return
        }

        firestore
            .collection("searchIndex")
            .whereEqualTo("ownerUid", uid)
            .limit(250L)
            .get()
            .addOnSuccessListener { snapshot ->
                val existingEntries = snapshot.documents.associateBy { it.id }
                val batch = firestore.batch()
                entries.forEach { entry ->
                    val createdAt = FieldValue.serverTimestamp()
                    val document = firestore.collection("searchIndex").document(entry.id)
                    // Existing documents keep their original creation time.
                    val storedCreatedAt = existingEntries[entry.id]?.getTimestamp("createdAt") ?: createdAt
                    // batch.set without merge options replaces the whole document with the map
                    // from toFirestoreData, so fields missing from that map are removed.
                    batch.set(document, entry.toFirestoreData(storedCreatedAt, createdAt))
                }
                // Because the writes are batched, they are applied together or not at all, and the
                // success count is the number of entries given, not the number of documents that
                // changed.
                batch.commit()
                    .addOnSuccessListener { onResult(SearchRepairResult.Success(entries.size)) }
                    .addOnFailureListener { onResult(SearchRepairResult.Error(REPAIR_ERROR)) }
            }
            .addOnFailureListener { onResult(SearchRepairResult.Error(REPAIR_ERROR)) }
    }

    /**
     * Has an empty city and neighborhood, and is used only to ask whether the ranker accepts the
     * user's own entry for the query.
     */
    private fun ownContext(uid: String): UnifiedSearchContext = UnifiedSearchContext(
        currentUid = uid,
        city = "",
        neighborhood = ""
    )

    private companion object {
        const val PUBLIC_POSTS = "publicPosts"
        const val CLUBS = "clubs"
        const val PUBLIC_DIRECTORY = "publicDirectory"
        // The same limit caps the clubs read, the public posts read and both directory fallback
        // reads.
        const val DIRECTORY_FALLBACK_LIMIT = 100L
        const val REPAIR_ERROR = "Visible search items could not be repaired. Please try again."
    }
}

// Stand-in for com.google.firebase.firestore.Query and CollectionReference (firebase-firestore):
// filters, order and limit evaluated over the in-memory database of FirebaseFirestore.kt.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import kotlin.random.Random

/**
 * Each builder call returns a new query with one more filter, ordering or limit.
 */
open class Query internal constructor(
    val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, (Any?, Boolean) -> Boolean>> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limitCount: Long? = null,
    private val limitFromEnd: Boolean = false
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun copy(
        filters: List<Pair<String, (Any?, Boolean) -> Boolean>> = this.filters,
        orders: List<Pair<String, Direction>> = this.orders,
        limitCount: Long? = this.limitCount,
        limitFromEnd: Boolean = this.limitFromEnd
    ) = Query(firestore, collectionPath, filters, orders, limitCount, limitFromEnd)

    /** The test gets the field's value and whether the document has that field at all. */
    private fun where(field: String, test: (Any?, Boolean) -> Boolean) = copy(filters = filters + (field to test))

    fun whereEqualTo(field: String, value: Any?): Query {
        val expected = storedValue(value)
        return where(field) { actual, present -> present && valuesEqual(actual, expected) }
    }

    fun whereNotEqualTo(field: String, value: Any?): Query {
        val expected = storedValue(value)
        return where(field) { actual, present -> present && !valuesEqual(actual, expected) }
    }

    fun whereArrayContains(field: String, value: Any): Query {
        val expected = storedValue(value)
        return where(field) { actual, _ -> (actual as? List<*>)?.any { valuesEqual(it, expected) } == true }
    }

    /**
     * An empty list is accepted and matches nothing, while Firestore rejects an empty
     * array-contains-any list.
     */
    fun whereArrayContainsAny(field: String, values: List<Any?>): Query {
        val expected = values.map(::storedValue)
        return where(field) { actual, _ -> (actual as? List<*>)?.any { item -> expected.any { valuesEqual(item, it) } } == true }
    }

    fun whereIn(field: String, values: List<Any?>): Query {
        require(values.isNotEmpty()) { "Invalid Query. A non-empty array is required for 'in' filters." }
        val expected = values.map(::storedValue)
        return where(field) { actual, present -> present && expected.any { valuesEqual(actual, it) } }
    }

    fun whereGreaterThan(field: String, value: Any): Query = range(field, value) { it > 0 }

    fun whereGreaterThanOrEqualTo(field: String, value: Any): Query = range(field, value) { it >= 0 }

    fun whereLessThan(field: String, value: Any): Query = range(field, value) { it < 0 }

    fun whereLessThanOrEqualTo(field: String, value: Any): Query = range(field, value) { it <= 0 }

    // A range only matches values of the bound's own type, as in Firestore.
    private fun range(field: String, value: Any, accept: (Int) -> Boolean): Query {
        val bound = storedValue(value)
        return where(field) { actual, present ->
            present && (actual is Number && bound is Number || actual?.javaClass == bound?.javaClass) &&
                accept(compareValues(actual, bound))
        }
    }

    fun orderBy(field: String): Query = orderBy(field, Direction.ASCENDING)

    fun orderBy(field: String, direction: Direction): Query = copy(orders = orders + (field to direction))

    /**
     * A limit of zero returns no documents, and a negative limit fails only when apply runs;
     * Firestore rejects a limit that is not positive as soon as it is set.
     */
    fun limit(limit: Long): Query = copy(limitCount = limit, limitFromEnd = false)

    /**
     * Without an orderBy this keeps the last documents by id, while Firestore refuses to run
     * limitToLast without an orderBy.
     */
    fun limitToLast(limit: Long): Query = copy(limitCount = limit, limitFromEnd = true)

    fun get(): Task<QuerySnapshot> = completedTask { firestore.store.query(this) }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.store.watch(this) { listener.onEvent(it as QuerySnapshot, null) }

    /** Filters, then orders (documents without an ordered field drop out; ties by id), then limits from the start or the end. */
    internal fun apply(documents: List<QueryDocumentSnapshot>): List<QueryDocumentSnapshot> {
        val matching = documents.filter { document ->
            filters.all { (field, test) -> test(document.get(field), document.contains(field)) } &&
                orders.all { (field, _) -> document.contains(field) }
        }
        // Ties use ascending id even after a descending order, while Firestore breaks ties by
        // document key in the last ordered direction.
        val comparator = orders.fold(Comparator<QueryDocumentSnapshot> { _, _ -> 0 }) { comparator, (field, direction) ->
            comparator.then { a, b ->
                val order = compareValues(a.get(field), b.get(field))
                if (direction == Direction.ASCENDING) order else -order
            }
        }.thenBy { it.id }
        val sorted = matching.sortedWith(comparator)
        return limitCount?.let { if (limitFromEnd) sorted.takeLast(it.toInt()) else sorted.take(it.toInt()) } ?: sorted
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) :
    Query(firestore, path) {
    val id: String get() = path.substringAfterLast('/')

    fun document(): DocumentReference = document(autoId())

    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, "$path/${normalizePath(documentPath)}")

    fun add(data: Any): Task<DocumentReference> {
        val reference = document()
        return reference.set(data).continueWith { task -> task.result; reference }
    }
}

private const val AUTO_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

internal fun autoId(): String = String(CharArray(20) { AUTO_ID_CHARS[Random.nextInt(AUTO_ID_CHARS.length)] })

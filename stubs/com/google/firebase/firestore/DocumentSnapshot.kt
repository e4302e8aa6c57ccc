// Stand-in for com.google.firebase.firestore.DocumentSnapshot, QueryDocumentSnapshot and
// QuerySnapshot (firebase-firestore): what a read of the in-memory database gives back. Typed
// getters fail on a value of another type, as the real ones do.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.util.Date

/**
 * Snapshots here carry no metadata and no toObject(), unlike firebase-firestore, so data comes
 * back only as maps or through the typed getters.
 */
open class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    private val stored: Map<String, Any?>?
) {
    val id: String get() = reference.id

    open val data: Map<String, Any>?
        @Suppress("UNCHECKED_CAST")
        get() = stored?.let { storedValue(it) as Map<String, Any> }

    fun exists(): Boolean = stored != null

    fun contains(field: String): Boolean = lookup(field).first

    fun get(field: String): Any? = lookup(field).second?.let(::storedValue)

    fun getString(field: String): String? = typed(field)

    fun getBoolean(field: String): Boolean? = typed(field)

    fun getLong(field: String): Long? = typed<Number>(field)?.toLong()

    fun getDouble(field: String): Double? = typed<Number>(field)?.toDouble()

    fun getTimestamp(field: String): Timestamp? = typed(field)

    fun getDate(field: String): Date? = getTimestamp(field)?.toDate()

    private inline fun <reified T> typed(field: String): T? {
        val value = lookup(field).second ?: return null
        return value as? T
            ?: throw RuntimeException("Field '$field' is not a ${T::class.java.name}")
    }

    /** Whether the dotted field path exists, and its value. */
    private fun lookup(field: String): Pair<Boolean, Any?> {
        var current: Any? = stored ?: return false to null
        for (segment in field.split('.')) {
            val map = current as? Map<*, *> ?: return false to null
            if (!map.containsKey(segment)) return false to null
            current = map[segment]
        }
        return true to current
    }

    override fun toString(): String = "DocumentSnapshot(${reference.path}, $stored)"
}

class QueryDocumentSnapshot internal constructor(reference: DocumentReference, stored: Map<String, Any?>) :
    DocumentSnapshot(reference, stored) {
    override val data: Map<String, Any> get() = super.data!!
}

/**
 * Unlike the real QuerySnapshot, this one has no getDocumentChanges() or toObjects().
 */
class QuerySnapshot internal constructor(
    val query: Query,
    private val results: List<QueryDocumentSnapshot>
) : Iterable<QueryDocumentSnapshot> {
    val documents: List<DocumentSnapshot> get() = results

    val isEmpty: Boolean get() = results.isEmpty()

    fun size(): Int = results.size

    override fun iterator(): Iterator<QueryDocumentSnapshot> = results.iterator()
}

// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore): a document's
// path in the in-memory database of FirebaseFirestore.kt, with its reads, writes and listeners.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/**
 * set() takes only a Map here and throws IllegalArgumentException for any other object, while
 * firebase-firestore also maps a custom class's properties to fields.
 */
class DocumentReference internal constructor(val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    val parent: CollectionReference get() = CollectionReference(firestore, path.substringBeforeLast('/'))

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(firestore, "$path/${normalizePath(collectionPath)}")

    fun get(): Task<DocumentSnapshot> = completedTask { firestore.store.snapshot(path) }

    fun set(data: Any): Task<Void> = write(PendingWrite.Set(path, dataMap(data), merge = false))

    fun set(data: Any, options: SetOptions): Task<Void> = write(PendingWrite.Set(path, dataMap(data), options.merge))

    fun update(data: Map<String, Any?>): Task<Void> = write(PendingWrite.Update(path, data))

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        write(PendingWrite.Update(path, fieldsAndValues(field, value, moreFieldsAndValues)))

    fun delete(): Task<Void> = write(PendingWrite.Delete(path))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.store.watch(path) { listener.onEvent(it as DocumentSnapshot, null) }

    private fun write(write: PendingWrite): Task<Void> = completedVoidTask { firestore.store.commit(listOf(write)) }

    override fun equals(other: Any?): Boolean =
        other is DocumentReference && other.firestore == firestore && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "DocumentReference($path)"
}

@Suppress("UNCHECKED_CAST")
internal fun dataMap(data: Any): Map<String, Any?> =
    (data as? Map<*, *>)?.mapKeys { it.key.toString() }
        ?: throw IllegalArgumentException("Invalid data. Data must be a Map: ${data.javaClass.name}")

internal fun fieldsAndValues(field: String, value: Any?, more: Array<out Any?>): Map<String, Any?> {
    require(more.size % 2 == 0) { "Invalid field/value pairs" }
    val fields = linkedMapOf(field to value)
    more.toList().chunked(2).forEach { (name, fieldValue) -> fields[name.toString()] = fieldValue }
    return fields
}

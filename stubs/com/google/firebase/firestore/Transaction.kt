// Stand-in for com.google.firebase.firestore.Transaction and WriteBatch (firebase-firestore):
// writes gathered and applied as one by the in-memory database of FirebaseFirestore.kt.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/**
 * Write calls only queue entries in order and return the same object for chaining.
 */
class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    internal val writes = mutableListOf<PendingWrite>()

    fun interface Function<TResult> {
        @Throws(FirebaseFirestoreException::class)
        fun apply(transaction: Transaction): TResult
    }

    /**
     * A read after a write is accepted here, while Firestore rejects a transaction read that
     * follows a write.
     */
    @Throws(FirebaseFirestoreException::class)
    fun get(documentRef: DocumentReference): DocumentSnapshot = firestore.store.snapshot(documentRef.path)

    fun set(documentRef: DocumentReference, data: Any): Transaction =
        apply { writes += PendingWrite.Set(documentRef.path, dataMap(data), merge = false) }

    fun set(documentRef: DocumentReference, data: Any, options: SetOptions): Transaction =
        apply { writes += PendingWrite.Set(documentRef.path, dataMap(data), options.merge) }

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction =
        apply { writes += PendingWrite.Update(documentRef.path, data) }

    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): Transaction =
        apply { writes += PendingWrite.Update(documentRef.path, fieldsAndValues(field, value, moreFieldsAndValues)) }

    fun delete(documentRef: DocumentReference): Transaction = apply { writes += PendingWrite.Delete(documentRef.path) }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = mutableListOf<PendingWrite>()

    fun interface Function {
        fun apply(batch: WriteBatch)
    }

    fun set(documentRef: DocumentReference, data: Any): WriteBatch =
        apply { writes += PendingWrite.Set(documentRef.path, dataMap(data), merge = false) }

    fun set(documentRef: DocumentReference, data: Any, options: SetOptions): WriteBatch =
        apply { writes += PendingWrite.Set(documentRef.path, dataMap(data), options.merge) }

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        apply { writes += PendingWrite.Update(documentRef.path, data) }

    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): WriteBatch =
        apply { writes += PendingWrite.Update(documentRef.path, fieldsAndValues(field, value, moreFieldsAndValues)) }

    fun delete(documentRef: DocumentReference): WriteBatch = apply { writes += PendingWrite.Delete(documentRef.path) }

    /**
     * The batch can still be used after commit here, while Firestore's WriteBatch rejects any use
     * after commit.
     */
    fun commit(): Task<Void> = completedVoidTask { firestore.store.commit(writes.toList()) }
}

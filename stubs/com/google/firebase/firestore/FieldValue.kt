// Stand-in for com.google.firebase.firestore.FieldValue and SetOptions (firebase-firestore): the
// write sentinels and merge option that FirebaseFirestore.kt resolves when it applies a write.
package com.google.firebase.firestore

abstract class FieldValue internal constructor() {
    internal object DeleteValue : FieldValue()
    internal object ServerTimestampValue : FieldValue()
    internal class IncrementValue(val operand: Number) : FieldValue()
    internal class ArrayUnionValue(val elements: List<Any?>) : FieldValue()
    internal class ArrayRemoveValue(val elements: List<Any?>) : FieldValue()

    companion object {
        @JvmStatic fun delete(): FieldValue = DeleteValue

        @JvmStatic fun serverTimestamp(): FieldValue = ServerTimestampValue

        @JvmStatic fun increment(l: Long): FieldValue = IncrementValue(l)

        @JvmStatic fun increment(l: Double): FieldValue = IncrementValue(l)

        @JvmStatic fun arrayUnion(vararg elements: Any?): FieldValue = ArrayUnionValue(elements.toList())

        @JvmStatic fun arrayRemove(vararg elements: Any?): FieldValue = ArrayRemoveValue(elements.toList())
    }
}

/**
 * Only merge() exists here; firebase-firestore's SetOptions also has mergeFields() to merge just
 * the named fields.
 */
class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic fun merge(): SetOptions = SetOptions(true)
    }
}

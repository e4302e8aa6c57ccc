// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore, not served
// here): an in-memory document database for the app's process, one per FirebaseApp. Writes apply
// at once; Task listeners and snapshot listeners run on the main thread, as the real SDK's do.
// It also keeps the follower counts the service's back end keeps (businessFollowStats).
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import java.util.Date
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore private constructor(val app: FirebaseApp) {
    internal val store = LocalDocumentStore(this)

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, normalizePath(collectionPath))

    fun document(documentPath: String): DocumentReference = DocumentReference(this, normalizePath(documentPath))

    fun batch(): WriteBatch = WriteBatch(this)

    fun runBatch(batchFunction: WriteBatch.Function): Task<Void> {
        val batch = batch()
        batchFunction.apply(batch)
        return batch.commit()
    }

    /**
     * The function runs once, on the calling thread, while holding the store's lock, so nothing
     * ever contends or retries. firebase-firestore runs it on a background thread and retries on
     * contention.
     */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> =
        completedTask {
            synchronized(store.lock) {
                val transaction = Transaction(this)
                val result = updateFunction.apply(transaction)
                store.commit(transaction.writes)
                result
            }
        }

    companion object {
        private val instances = IdentityHashMap<FirebaseApp, FirebaseFirestore>()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseFirestore =
            synchronized(instances) { instances.getOrPut(app) { FirebaseFirestore(app) } }
    }
}

/**
 * Empty segments are dropped and the segment count is never checked. firebase-firestore instead
 * throws IllegalArgumentException for "//" and for a collection path with an even number of
 * segments, such as "a/b".
 */
internal fun normalizePath(path: String): String = path.trim('/').split('/').filter { it.isNotEmpty() }.joinToString("/")

/** A Task<Void> already finished, or failed with what the block threw. */
internal fun completedVoidTask(block: () -> Unit): Task<Void> = try {
    block()
    Tasks.forResult(null)
} catch (error: Exception) {
    Tasks.forException(error)
}

/** A Task already finished with the block's result, or failed with what it threw. */
internal fun <T> completedTask(block: () -> T): Task<T> = try {
    Tasks.forResult(block())
} catch (error: Exception) {
    Tasks.forException(error)
}

/** One pending write of a batch or transaction. */
internal sealed class PendingWrite(val path: String) {
    class Set(path: String, val data: Map<String, Any?>, val merge: Boolean) : PendingWrite(path)
    class Update(path: String, val fields: Map<String, Any?>) : PendingWrite(path)
    class Delete(path: String) : PendingWrite(path)
}

/** Documents by path, and the snapshot listeners watching them. */
internal class LocalDocumentStore(private val firestore: FirebaseFirestore) {
    val lock = Any()
    private val documents = HashMap<String, Map<String, Any?>>()
    private val watches = CopyOnWriteArrayList<Watch>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun read(path: String): Map<String, Any?>? = synchronized(lock) { documents[path] }

    fun snapshot(path: String): DocumentSnapshot =
        DocumentSnapshot(DocumentReference(firestore, path), read(path))

    fun query(query: Query): QuerySnapshot = synchronized(lock) {
        val children = documents.entries
            .filter { (path, _) -> path.substringBeforeLast('/', "") == query.collectionPath }
            .map { (path, data) -> QueryDocumentSnapshot(DocumentReference(firestore, path), data) }
        QuerySnapshot(query, query.apply(children))
    }

    /** Applies every write or none: an update of a missing document fails them all. */
    fun commit(writes: List<PendingWrite>) {
        if (writes.isEmpty()) return
        synchronized(lock) {
            // Server timestamps take this one clock reading and read back at once.
            // firebase-firestore's local snapshots show them as null until the server confirms.
            val now = Timestamp.now()
            val changed = HashMap<String, Map<String, Any?>?>()
            for (write in writes) {
                val current = if (changed.containsKey(write.path)) changed[write.path] else documents[write.path]
                changed[write.path] = when (write) {
                    is PendingWrite.Delete -> null
                    is PendingWrite.Set -> {
                        // In a plain set, FieldValue.delete() just drops the field here, where
                        // firebase-firestore throws IllegalArgumentException for delete() outside
                        // update() and merge sets.
                        val target = if (write.merge) deepCopy(current.orEmpty()) else LinkedHashMap()
                        mergeInto(target, write.data, now)
                        target
                    }
                    is PendingWrite.Update -> {
                        if (current == null) {
                            throw FirebaseFirestoreException(
                                "No document to update: ${write.path}",
                                FirebaseFirestoreException.Code.NOT_FOUND
                            )
                        }
                        val target = deepCopy(current)
                        write.fields.forEach { (fieldPath, value) -> setField(target, fieldPath.split('.'), value, now) }
                        target
                    }
                }
            }
            // The service's back-end trigger: a businessFollowers document created or deleted moves
            // businessFollowStats/{its businessId}.followerCount by one.
            changed.filter { (path, data) -> path.substringBeforeLast('/') == "businessFollowers" && (data == null) != (documents[path] == null) }
                .forEach { (path, data) ->
                    val statsPath = "businessFollowStats/${(data ?: documents[path])?.get("businessId") ?: return@forEach}"
                    val stats = documents[statsPath].orEmpty()
                    documents[statsPath] = stats + ("followerCount" to (stats["followerCount"] as? Long ?: 0L) + if (data == null) -1 else 1)
                }
            changed.forEach { (path, data) -> if (data == null) documents.remove(path) else documents[path] = data }
        }
        watches.forEach { it.refresh() }
    }

    fun watch(target: Any, deliver: (Any) -> Unit): ListenerRegistration {
        val watch = Watch(target, deliver)
        watches.add(watch)
        watch.refresh()
        return ListenerRegistration {
            watch.active = false
            watches.remove(watch)
        }
    }

    private inner class Watch(val target: Any, val deliver: (Any) -> Unit) {
        @Volatile var active = true
        private var last: Any? = null

        fun refresh() {
            val result: Any = when (target) {
                is Query -> query(target)
                else -> snapshot(target as String)
            }
            val signature = when (result) {
                is QuerySnapshot -> result.documents.map { it.id to it.data }
                else -> (result as DocumentSnapshot).data
            }
            synchronized(this) {
                if (last != null && last == listOf(signature)) return
                last = listOf(signature)
            }
            mainHandler.post { if (active) deliver(result) }
        }
    }
}

private fun deepCopy(map: Map<String, Any?>): MutableMap<String, Any?> =
    LinkedHashMap<String, Any?>().also { copy ->
        map.forEach { (key, value) -> copy[key] = if (value is Map<*, *>) deepCopy(value.asStringMap()) else value }
    }

@Suppress("UNCHECKED_CAST")
private fun Map<*, *>.asStringMap(): Map<String, Any?> = mapKeys { it.key.toString() }

/** set(): nested maps merge into what is there (an empty target for a plain set). */
private fun mergeInto(target: MutableMap<String, Any?>, data: Map<String, Any?>, now: Timestamp) {
    data.forEach { (key, value) ->
        if (value is Map<*, *>) {
            val nested = (target[key] as? Map<*, *>)?.let { deepCopy(it.asStringMap()) } ?: LinkedHashMap()
            mergeInto(nested, value.asStringMap(), now)
            target[key] = nested
        } else {
            setField(target, listOf(key), value, now)
        }
    }
}

/** update() and merges: sets one (dotted) field path, resolving FieldValue sentinels. */
private fun setField(target: MutableMap<String, Any?>, path: List<String>, value: Any?, now: Timestamp) {
    if (path.size > 1) {
        @Suppress("UNCHECKED_CAST")
        val nested = (target[path[0]] as? Map<*, *>)?.let { deepCopy(it.asStringMap()) } ?: LinkedHashMap()
        setField(nested, path.drop(1), value, now)
        target[path[0]] = nested
        return
    }
    val key = path[0]
    val existing = target[key]
    when (value) {
        is FieldValue.DeleteValue -> target.remove(key)
        is FieldValue.ServerTimestampValue -> target[key] = now
        is FieldValue.IncrementValue -> target[key] = when {
            existing is Long && value.operand is Long -> existing + value.operand
            existing is Number -> existing.toDouble() + value.operand.toDouble()
            else -> value.operand
        }
        is FieldValue.ArrayUnionValue -> {
            val list = (existing as? List<*>)?.toMutableList() ?: mutableListOf()
            value.elements.map(::storedValue).forEach { element -> if (list.none { valuesEqual(it, element) }) list.add(element) }
            target[key] = list
        }
        is FieldValue.ArrayRemoveValue -> {
            val removed = value.elements.map(::storedValue)
            target[key] = (existing as? List<*>).orEmpty().filter { element -> removed.none { valuesEqual(it, element) } }
        }
        is Map<*, *> -> target[key] = LinkedHashMap<String, Any?>().also { mergeInto(it, value.asStringMap(), now) }
        else -> target[key] = storedValue(value)
    }
}

/** The value as the database keeps it: whole numbers as Long, dates as Timestamp, copies of lists and maps. */
internal fun storedValue(value: Any?): Any? = when (value) {
    // GeoPoint, Blob and custom classes, which firebase-firestore stores, reach the last branch
    // here and throw.
    null, is Boolean, is String, is Long, is Double, is Timestamp, is DocumentReference -> value
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    is Date -> Timestamp(value)
    is Array<*> -> value.map(::storedValue)
    is Iterable<*> -> value.map(::storedValue)
    is Map<*, *> -> LinkedHashMap<String, Any?>().also { copy -> value.forEach { (k, v) -> copy[k.toString()] = storedValue(v) } }
    is FieldValue -> throw IllegalArgumentException("Invalid data. FieldValue is not supported inside arrays")
    else -> throw IllegalArgumentException("Invalid data. Unsupported type: ${value.javaClass.name}")
}

private fun typeOrder(value: Any?): Int = when (value) {
    null -> 0
    is Boolean -> 1
    is Number -> 2
    is Timestamp -> 3
    is String -> 4
    is DocumentReference -> 6
    is List<*> -> 8
    is Map<*, *> -> 9
    else -> 10
}

/** Firestore's order of values: by type first, then within the type. */
internal fun compareValues(a: Any?, b: Any?): Int {
    val byType = typeOrder(a).compareTo(typeOrder(b))
    if (byType != 0) return byType
    // Numbers compare as doubles, so NaN sorts after every number, where Firestore puts it first.
    // Longs past 2^53 can also tie: 9007199254740993 and 9007199254740992 compare as 0. Maps
    // compare by toString() text, not key by key.
    return when (a) {
        null -> 0
        is Boolean -> a.compareTo(b as Boolean)
        is Number -> a.toDouble().compareTo((b as Number).toDouble())
        is Timestamp -> a.compareTo(b as Timestamp)
        is String -> a.compareTo(b as String)
        is DocumentReference -> a.path.compareTo((b as DocumentReference).path)
        is List<*> -> {
            val other = b as List<*>
            a.indices.firstOrNull { it >= other.size || compareValues(a[it], other[it]) != 0 }
                ?.let { if (it >= other.size) 1 else compareValues(a[it], other[it]) }
                ?: a.size.compareTo(other.size)
        }
        else -> a.toString().compareTo(b.toString())
    }
}

internal fun valuesEqual(a: Any?, b: Any?): Boolean =
    if (a is Map<*, *> || b is Map<*, *>) a == b else compareValues(a, b) == 0

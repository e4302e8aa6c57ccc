// Stand-in for com.google.firebase.storage.UploadTask, StorageMetadata and StorageException
// (firebase-storage): an upload of the FirebaseStorage stand-in, its progress and its outcome.
// Listeners run on the main thread, and one added after the upload ended still hears of it.
package com.google.firebase.storage

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseException
import java.util.concurrent.Executor

/**
 * An upload's outcome is held in a TaskCompletionSource that finish settles once, and UploadTask
 * forwards the Task methods to it; a success also records the snapshot that progress listeners and
 * snapshot read, and a snapshot's metadata is read live from the storage's map.
 */
fun interface OnProgressListener<ProgressT> {
    fun onProgress(snapshot: ProgressT)
}

class UploadTask internal constructor(private val reference: StorageReference) : Task<UploadTask.TaskSnapshot>() {
    inner class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long) {
        val storage: StorageReference get() = reference
        val metadata: StorageMetadata? get() = synchronized(reference.storage) { reference.storage.metadata[reference.path] }
        val error: Exception? get() = task.exception
    }

    private val source = TaskCompletionSource<TaskSnapshot>()
    private val task: Task<TaskSnapshot> = source.task
    private var progress: TaskSnapshot? = null

    internal fun finish(bytes: Long, error: StorageException?) {
        val snapshot = TaskSnapshot(bytes, bytes)
        if (error == null) {
            progress = snapshot
            source.setResult(snapshot)
        } else {
            source.setException(error)
        }
    }

    val snapshot: TaskSnapshot get() = progress ?: TaskSnapshot(0, 0)

    fun addOnProgressListener(listener: OnProgressListener<in TaskSnapshot>): UploadTask = apply {
        // Unlike the public class, a listener hears at most one event, and only once the upload
        // has succeeded; a failed upload gives no event.
        progress?.let { snapshot -> Handler(Looper.getMainLooper()).post { listener.onProgress(snapshot) } }
    }

    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): UploadTask = apply { task.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskSnapshot>): UploadTask = apply { task.addOnSuccessListener(activity, listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>): UploadTask = apply { task.addOnSuccessListener(executor, listener) }
    override fun addOnFailureListener(listener: OnFailureListener): UploadTask = apply { task.addOnFailureListener(listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener): UploadTask = apply { task.addOnFailureListener(activity, listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): UploadTask = apply { task.addOnFailureListener(executor, listener) }
    override fun addOnCompleteListener(listener: OnCompleteListener<TaskSnapshot>): UploadTask = apply { task.addOnCompleteListener(listener) }
    override fun getException(): Exception? = task.exception
    override fun getResult(): TaskSnapshot = task.result
    override fun <X : Throwable> getResult(exceptionType: Class<X>): TaskSnapshot = task.getResult(exceptionType)
    override fun isCanceled(): Boolean = task.isCanceled
    override fun isComplete(): Boolean = task.isComplete
    override fun isSuccessful(): Boolean = task.isSuccessful
}

class StorageMetadata private constructor(
    val contentType: String?,
    private val customMetadata: Map<String, String>,
    val path: String,
    val sizeBytes: Long,
    val updatedTimeMillis: Long
) {
    val customMetadataKeys: Set<String> get() = customMetadata.keys

    fun getCustomMetadata(key: String): String? = customMetadata[key]

    internal fun stored(reference: StorageReference, size: Long) =
        StorageMetadata(contentType, customMetadata, reference.path, size, System.currentTimeMillis())

    class Builder {
        private var contentType: String? = null
        private val customMetadata = LinkedHashMap<String, String>()

        fun setContentType(contentType: String?): Builder = apply { this.contentType = contentType }

        fun setCustomMetadata(key: String, value: String?): Builder = apply {
            if (value == null) customMetadata.remove(key) else customMetadata[key] = value
        }

        fun build(): StorageMetadata = StorageMetadata(contentType, LinkedHashMap(customMetadata), "", 0, 0)
    }
}

class StorageException : FirebaseException {
    val errorCode: Int
    val httpResultCode: Int

    internal constructor(errorCode: Int, httpResultCode: Int, message: String) : super(message) {
        this.errorCode = errorCode
        this.httpResultCode = httpResultCode
    }

    internal constructor(errorCode: Int, httpResultCode: Int, message: String, cause: Throwable) : super(message, cause) {
        this.errorCode = errorCode
        this.httpResultCode = httpResultCode
    }

    val isRecoverableException: Boolean get() = errorCode == ERROR_RETRY_LIMIT_EXCEEDED

    companion object {
        const val ERROR_UNKNOWN = -13000
        const val ERROR_OBJECT_NOT_FOUND = -13010
        const val ERROR_BUCKET_NOT_FOUND = -13011
        const val ERROR_PROJECT_NOT_FOUND = -13012
        const val ERROR_QUOTA_EXCEEDED = -13013
        const val ERROR_NOT_AUTHENTICATED = -13020
        const val ERROR_NOT_AUTHORIZED = -13021
        const val ERROR_RETRY_LIMIT_EXCEEDED = -13030
        const val ERROR_INVALID_CHECKSUM = -13031
        const val ERROR_CANCELED = -13040
    }
}

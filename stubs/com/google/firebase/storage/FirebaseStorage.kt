// Stand-in for com.google.firebase.storage.FirebaseStorage and StorageReference (firebase-storage,
// not served here): objects kept as files under the app's cache dir, one bucket per FirebaseApp.
// Download URLs have the real service's form and are read back through LocalStorageUrls.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File
import java.net.URLEncoder
import java.util.UUID
import java.util.IdentityHashMap

/**
 * Keeps each object as a file under the cache dir, one instance per FirebaseApp; references
 * resolve paths against that root, and metadata lives only in memory.
 */
class FirebaseStorage private constructor(val app: FirebaseApp) {
    internal val bucket: String = app.options.storageBucket ?: "${app.options.projectId}.appspot.com"
    internal val root: File = File(app.applicationContext.cacheDir, "firebase-storage/$bucket")
    internal val metadata = HashMap<String, StorageMetadata>()

    init {
        LocalStorageUrls.install(File(app.applicationContext.cacheDir, "firebase-storage"))
    }

    val reference: StorageReference get() = StorageReference(this, "")

    fun getReference(location: String): StorageReference = reference.child(location)

    companion object {
        private val instances = IdentityHashMap<FirebaseApp, FirebaseStorage>()

        @JvmStatic
        fun getInstance(): FirebaseStorage = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseStorage =
            synchronized(instances) { instances.getOrPut(app) { FirebaseStorage(app) } }
    }
}

class StorageReference internal constructor(val storage: FirebaseStorage, val path: String) {
    val name: String get() = path.substringAfterLast('/')

    val bucket: String get() = storage.bucket

    private val file: File get() = File(storage.root, path)

    fun child(pathString: String): StorageReference =
        StorageReference(storage, (path.split('/') + pathString.split('/')).filter { it.isNotEmpty() }.joinToString("/"))

    fun putBytes(bytes: ByteArray): UploadTask = putBytes(bytes, StorageMetadata.Builder().build())

    fun putBytes(bytes: ByteArray, metadata: StorageMetadata): UploadTask = upload(metadata) { bytes }

    fun putFile(uri: Uri): UploadTask = putFile(uri, StorageMetadata.Builder().build())

    fun putFile(uri: Uri, metadata: StorageMetadata): UploadTask = upload(metadata) {
        storage.app.applicationContext.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw java.io.FileNotFoundException("No content at $uri")
    }

    /** A URL of the service's own form, with the object's path encoded after /o/. */
    val downloadUrl: Task<Uri>
        get() = exists().onSuccessTask {
            val encoded = URLEncoder.encode(path, "UTF-8").replace("+", "%20")
            Tasks.forResult(Uri.parse("https://${LocalStorageUrls.HOST}/v0/b/$bucket/o/$encoded?alt=media&token=${UUID.randomUUID()}"))
        }

    val metadata: Task<StorageMetadata>
        get() = exists().onSuccessTask { Tasks.forResult(synchronized(storage) { storage.metadata[path] }) }

    fun delete(): Task<Void> = synchronized(storage) {
        if (!file.isFile) return notFound()
        file.delete()
        storage.metadata.remove(path)
        Tasks.forResult(null)
    }

    private fun exists(): Task<Void> = synchronized(storage) { if (file.isFile) Tasks.forResult(null) else notFound() }

    private fun <T> notFound(): Task<T> = Tasks.forException(
        StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, 404, "Object does not exist at location.")
    )

    /**
     * Unlike the public UploadTask, which runs in the background, this reads the bytes, writes
     * them and finishes the task before returning it.
     */
    private fun upload(metadata: StorageMetadata, bytes: () -> ByteArray): UploadTask {
        val task = UploadTask(this)
        try {
            val data = bytes()
            synchronized(storage) {
                file.parentFile?.mkdirs()
                file.writeBytes(data)
                storage.metadata[path] = metadata.stored(this, data.size.toLong())
            }
            task.finish(data.size.toLong(), null)
        } catch (error: Exception) {
            task.finish(0, error as? StorageException ?: StorageException(StorageException.ERROR_UNKNOWN, 0, error.message ?: "An unknown error occurred", error))
        }
        return task
    }

    override fun equals(other: Any?): Boolean = other is StorageReference && other.storage == storage && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "gs://${storage.bucket}/$path"
}

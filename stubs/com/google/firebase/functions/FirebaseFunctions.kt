// Stand-in for com.google.firebase.functions.FirebaseFunctions, HttpsCallableReference and
// HttpsCallableResult (firebase-functions, not served here): runs the app's callables
// (LocalCallables.kt) in process against the Firestore stand-in, as the signed-in user of the
// FirebaseAuth stand-in. Tasks finish at once; listeners run on the main thread.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import java.util.IdentityHashMap

class FirebaseFunctions private constructor(val app: FirebaseApp) {
    fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(this, name)

    companion object {
        private val instances = IdentityHashMap<FirebaseApp, FirebaseFunctions>()

        @JvmStatic
        fun getInstance(): FirebaseFunctions = getInstance(FirebaseApp.getInstance())

        /** The region only places the real functions; here every region runs the same callables. */
        @JvmStatic
        fun getInstance(regionOrCustomDomain: String): FirebaseFunctions = getInstance()

        @JvmStatic
        fun getInstance(app: FirebaseApp, regionOrCustomDomain: String): FirebaseFunctions = getInstance(app)

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseFunctions =
            synchronized(instances) { instances.getOrPut(app) { FirebaseFunctions(app) } }
    }
}

class HttpsCallableReference internal constructor(private val functions: FirebaseFunctions, private val name: String) {
    fun call(): Task<HttpsCallableResult> = call(null)

    fun call(data: Any?): Task<HttpsCallableResult> = try {
        Tasks.forResult(HttpsCallableResult(LocalCallables(functions.app).run(name, data as? Map<*, *> ?: emptyMap<String, Any?>())))
    } catch (error: FirebaseFunctionsException) {
        Tasks.forException(error)
    }
}

class HttpsCallableResult internal constructor(val data: Any?)

class FirebaseFunctionsException internal constructor(
    message: String,
    val code: Code,
    val details: Any? = null
) : FirebaseException(message) {
    enum class Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED
    }
}

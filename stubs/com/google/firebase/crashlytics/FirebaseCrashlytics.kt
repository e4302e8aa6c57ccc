// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics: the
// served one registers itself through merged library manifests, which this build does not make):
// keeps the custom keys and the recorded non-fatal exceptions in memory instead of sending them.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var isCrashlyticsCollectionEnabled: Boolean = false
        private set

    /** The current custom keys, and each recorded exception with the keys set when it was recorded. */
    val customKeys = LinkedHashMap<String, String>()
    val recordedExceptions = mutableListOf<Pair<Throwable, Map<String, String>>>()

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCrashlyticsCollectionEnabled = enabled
    }

    @Synchronized
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    @Synchronized
    fun recordException(throwable: Throwable) {
        if (isCrashlyticsCollectionEnabled) recordedExceptions += throwable to LinkedHashMap(customKeys)
    }

    companion object {
        private var instance: FirebaseCrashlytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseCrashlytics = instance ?: FirebaseCrashlytics().also { instance = it }
    }
}

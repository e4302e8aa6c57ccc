/*
 * Reads Firebase settings from generated string resources and writes diagnostic lines to Logcat
 * under one tag. The resource lookups happen by name at runtime, so a build without the Firebase
 * resources gets false or null rather than an exception. Each logging method returns at once when
 * the context is not debuggable. The summary line only states whether a project ID and a signed-in
 * user exist, never their values.
 */
package com.drarara.app.model

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestoreException

internal object FirebaseRuntimeConfig {
    private const val TAG = "JustLocalzAuth"

    /**
     * Resources.getIdentifier returns 0 for an unknown name, so that check stops before getString;
     * a blank value or any exception during the read also gives false.
     */
    fun isConfigured(context: Context): Boolean {
        val appIdResource = context.resources.getIdentifier("google_app_id", "string", context.packageName)
        return appIdResource != 0 && runCatching {
            context.getString(appIdResource).isNotBlank()
        }.getOrDefault(false)
    }

    /**
     * Uses the same lookup as isConfigured but returns the value itself, or null when the resource
     * is missing, blank or unreadable.
     */
    fun projectId(context: Context): String? {
        val projectIdResource = context.resources.getIdentifier("project_id", "string", context.packageName)
        if (projectIdResource == 0) return null
        return runCatching {
            context.getString(projectIdResource).takeIf { it.isNotBlank() }
        }.getOrNull()
    }

    fun isFirebaseAppInitialized(context: Context): Boolean = runCatching {
        FirebaseApp.getApps(context.applicationContext).isNotEmpty()
    }.getOrDefault(false)

    /**
     * Initialization is checked first so FirebaseAuth.getInstance() is only called once an app
     * exists; any failure there reports the user as unavailable.
     */
    fun logSafeDiagnostics(context: Context, selectedRepository: String) {
        if (!context.isDebuggable()) return
        val appInitialized = isFirebaseAppInitialized(context)
        val currentUser = if (appInitialized) {
            runCatching {
                if (FirebaseAuth.getInstance().currentUser == null) "signed out" else "signed in"
            }.getOrDefault("unavailable")
        } else {
            "unavailable"
        }
        Log.d(
            TAG,
            "FirebaseApp initialized: $appInitialized; " +
                "Firebase project ID detected: ${projectId(context) != null}; " +
                "Firebase Auth repository selected: $selectedRepository; " +
                "Current Firebase user: $currentUser"
        )
    }

    internal fun logGoogleAuth(
        context: Context,
        stage: String,
        diagnostic: String? = null
    ) {
        if (!context.isDebuggable()) return
        // A null diagnostic adds nothing, so stage "start" with diagnostic "E" logs "Google auth:
        // start; exception: E", and without it just "Google auth: start".
        val exceptionSuffix = diagnostic?.let { "; exception: $it" }.orEmpty()
        Log.d(TAG, "Google auth: $stage$exceptionSuffix")
    }

    internal fun logAccountResolution(
        context: Context,
        stage: String
    ) {
        if (!context.isDebuggable()) return
        Log.d(TAG, "Account resolution: $stage")
    }

    internal fun logProfileSetup(
        context: Context,
        stage: String,
        userDocumentExists: Boolean,
        attemptedFields: String,
        writtenFields: Collection<String> = emptyList(),
        error: Throwable? = null
    ) {
        if (!context.isDebuggable()) return
        // Only a FirebaseFirestoreException carries a code name; other errors and a null error log
        // "none" here.
        val firestoreCode = (error as? FirebaseFirestoreException)?.code?.name ?: "none"
        val exceptionClass = error?.javaClass?.simpleName ?: "none"
        val exceptionMessage = safeProfileSetupDiagnosticMessage(error?.message)
        // The field keys are sorted, so the line is the same whatever order the caller's
        // collection has.
        val line =
            "Profile setup: step=$stage; currentUidPresent=$userDocumentExists; " +
                "writePath=$attemptedFields; fieldKeys=${writtenFields.sorted()}; " +
                "firestoreCode=$firestoreCode; exceptionClass=$exceptionClass; " +
                "exceptionMessage=$exceptionMessage"
        // A step that failed is logged at error level and one that succeeded at debug level.
        if (error == null) {
            Log.d(TAG, line)
        } else {
            Log.e(TAG, line)
        }
    }
}

/*
 * Maps each AppPermission to its Android runtime permission string and sorts its current status
 * into a PermissionState for the UI, along with a display label and explanation text.
 * checkSelfPermission only reports whether a permission is granted, so callers must pass the set
 * of permissions they have already requested to tell NotRequested apart from Denied. After a
 * request returns, stateFromRequestResult uses the rationale flag to separate Denied from
 * PermanentlyDenied, and openAppSettingsIntent is the only way out of that last state. The object
 * keeps no state of its own.
 */
package com.drarara.app.platform

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionCoordinator {
    /**
     * PermanentlyDenied still returns true, so the prompt has to lead to the settings intent
     * rather than a new request.
     */
    fun shouldShowOptionalPermissionPrompt(state: PermissionState): Boolean =
        when (state) {
            PermissionState.Granted,
            PermissionState.NotRequiredForDeviceVersion -> false
            PermissionState.NotRequested,
            PermissionState.Denied,
            PermissionState.PermanentlyDenied -> true
        }

    /**
     * Same classification as currentState, with the SDK level passed in instead of read from the
     * device.
     */
    fun notificationPermissionStateForSdk(
        sdkInt: Int,
        granted: Boolean,
        requested: Boolean,
    ): PermissionState =
        when {
            // Checked first, so sdkInt 32 gives NotRequiredForDeviceVersion even when granted is
            // false.
            sdkInt < Build.VERSION_CODES.TIRAMISU -> PermissionState.NotRequiredForDeviceVersion
            granted -> PermissionState.Granted
            // This has no rationale input, so it never yields PermanentlyDenied.
            requested -> PermissionState.Denied
            else -> PermissionState.NotRequested
        }

    /**
     * Returns null only for Notifications below API 33, where no runtime permission exists;
     * callers treat null as NotRequiredForDeviceVersion.
     */
    fun androidPermission(permission: AppPermission): String? =
        when (permission) {
            AppPermission.Camera -> Manifest.permission.CAMERA
            AppPermission.Microphone -> Manifest.permission.RECORD_AUDIO
            AppPermission.ApproximateLocation -> Manifest.permission.ACCESS_COARSE_LOCATION
            AppPermission.Contacts -> Manifest.permission.READ_CONTACTS
            AppPermission.Notifications ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Manifest.permission.POST_NOTIFICATIONS
                } else {
                    null
                }
        }

    fun label(permission: AppPermission): String =
        when (permission) {
            AppPermission.Camera -> "Camera"
            AppPermission.Microphone -> "Microphone"
            AppPermission.ApproximateLocation -> "Approximate location"
            AppPermission.Notifications -> "Notifications"
            AppPermission.Contacts -> "Contacts"
        }

    fun explanation(permission: AppPermission): String =
        when (permission) {
            AppPermission.Camera ->
                "Camera access lets you take a photo or short video for your Flash. Media uploads only after you publish."
            AppPermission.Microphone ->
                "Microphone access lets you add a short voice update. Recordings upload only after you publish."
            AppPermission.ApproximateLocation ->
                "Location helps JustLocalz recommend nearby places, people, offers, and events. Approximate access is enough, and you can continue using your manually selected city or neighborhood."
            AppPermission.Notifications ->
                "Notification access lets JustLocalz show local alerts you choose, such as test alerts and local request reminders."
            AppPermission.Contacts ->
                "Contacts help find people you already know on JustLocalz. Contacts are processed locally in this MVP and are not uploaded."
        }

    fun currentState(
        context: Context,
        permission: AppPermission,
        requestedPermissions: Set<AppPermission> = emptySet(),
    ): PermissionState {
        // The null mapping returns early, so checkSelfPermission is never called with a missing
        // permission name.
        val androidPermission = androidPermission(permission) ?: return PermissionState.NotRequiredForDeviceVersion
        val granted = ContextCompat.checkSelfPermission(context, androidPermission) == PackageManager.PERMISSION_GRANTED
        if (granted) return PermissionState.Granted
        // The caller's set decides here, so the empty default reports every ungranted permission
        // as NotRequested.
        return if (requestedPermissions.contains(permission)) {
            PermissionState.Denied
        } else {
            PermissionState.NotRequested
        }
    }

    /**
     * Builds one entry per AppPermission, in enum declaration order, and checks each one live
     * against the context.
     */
    fun statusList(
        context: Context,
        requestedPermissions: Set<AppPermission>,
    ): List<PermissionStatus> =
        AppPermission.entries.map { permission ->
            PermissionStatus(
                permission = permission,
                state = currentState(context, permission, requestedPermissions),
                label = label(permission),
                explanation = explanation(permission),
            )
        }

    fun stateFromRequestResult(
        activity: Activity?,
        permission: AppPermission,
        granted: Boolean,
    ): PermissionState {
        if (granted) return PermissionState.Granted
        val androidPermission = androidPermission(permission) ?: return PermissionState.NotRequiredForDeviceVersion
        // A null activity can't be asked for a rationale, so the result falls back to Denied
        // rather than PermanentlyDenied.
        val rationaleAvailable =
            activity == null ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermission)
        // Example: a refused Camera request with rationale false gives PermanentlyDenied, and with
        // rationale true gives Denied.
        return if (rationaleAvailable) PermissionState.Denied else PermissionState.PermanentlyDenied
    }

    /**
     * Opens this app's details page in system settings, where the user can grant a permission the
     * dialog no longer offers.
     */
    fun openAppSettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
            // Needed when the context is not an Activity, such as an application context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
}

/*
 * Packs the location, media-message and permission-dialog state holders into one object whose
 * invoke() forwards them to useApproximateLocation, so a caller can use it as a no-argument
 * action.
 */
package com.drarara.app.ui.moment

import android.content.Context
import com.drarara.app.model.PostLocation

internal class ApproximateLocationAction(
    private val context: Context,
    private val neighborhood: androidx.compose.runtime.MutableState<String>,
    private val city: androidx.compose.runtime.MutableState<String>,
    private val attachedLocation: androidx.compose.runtime.MutableState<PostLocation?>,
    private val mediaMessage: androidx.compose.runtime.MutableState<String>,
    private val permissionToExplain: androidx.compose.runtime.MutableState<com.drarara.app.platform.AppPermission?>,
    private val pendingPermissionAction: androidx.compose.runtime.MutableState<(() -> Unit)?>,
    private val permanentlyDeniedPermission: androidx.compose.runtime.MutableState<com.drarara.app.platform.AppPermission?>,
) {
    /**
     * Passes the MutableState holders themselves, not their values, so each call works on whatever
     * state is current at that moment.
     */
    operator fun invoke() {
        useApproximateLocation(
            context,
            neighborhood,
            city,
            attachedLocation,
            mediaMessage,
            permissionToExplain,
            pendingPermissionAction,
            permanentlyDeniedPermission,
        )
    }
}

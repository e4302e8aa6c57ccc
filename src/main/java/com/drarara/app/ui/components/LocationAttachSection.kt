/*
 * A Compose section lets a post author optionally attach a coarse location to a post. A text field
 * edits the location label, a button captures or refreshes the location, and a Remove button
 * clears it. Capture runs through captureLocation, either directly when coarse-location permission
 * is already held or from the permission launcher's callback once the user grants it. The caller
 * owns all state: it passes in location and label and receives every change through
 * onManualLabelChange and onLocationChange, while user-facing notices go to onMessage.
 */
package com.drarara.app.ui.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.drarara.app.model.LocationVisibility
import com.drarara.app.model.PostLocation
import com.drarara.app.platform.ApproximateLocationHelper

@Composable
fun LocationAttachSection(
    location: PostLocation?,
    manualLabel: String,
    city: String,
    neighborhood: String,
    visibility: LocationVisibility = LocationVisibility.Approximate,
    onManualLabelChange: (String) -> Unit,
    onLocationChange: (PostLocation?) -> Unit,
    onMessage: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The permission result arrives asynchronously after the system dialog closes. On a grant it
    // runs the same capture as the button, so a first tap that had to ask for permission still
    // attaches a location once the user accepts.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            captureLocation(
                context = context,
                manualLabel = manualLabel,
                city = city,
                neighborhood = neighborhood,
                visibility = visibility,
                onMessage = onMessage,
                onLocationChange = onLocationChange
            )
        } else {
            onMessage("Location permission was denied. You can still publish without location.")
        }
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("Optional location", fontWeight = FontWeight.ExtraBold)

            OutlinedTextField(
                value = manualLabel,
                onValueChange = {
                    onManualLabelChange(it)
                    if (location != null) {
                        // While a location is attached, each keystroke also rewrites that
                        // location's label, so the summary line and the published value follow the
                        // field. With no location attached, only the label text changes.
                        onLocationChange(location.copy(locationLabel = it))
                    }
                },
                label = { Text("Location label") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Example: Korail Phase 6 or HI-13") },
                shape = RoundedCornerShape(14.dp)
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedButton(
                    onClick = {
                        val hasPermission = ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                        if (hasPermission) {
                            captureLocation(
                                context = context,
                                manualLabel = manualLabel,
                                city = city,
                                neighborhood = neighborhood,
                                visibility = visibility,
                                onMessage = onMessage,
                                onLocationChange = onLocationChange
                            )
                        } else {
                            launcher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
                        }
                    },
                    modifier = Modifier.weight(1f)
                ) {
                    // Pressing again while a location is attached captures anew and replaces the
                    // whole PostLocation, recomputing its label from the current field, city and
                    // neighborhood.
                    Text(if (location == null) "Use Approx Location" else "Refresh Location")
                }

                // The button appears only while a location is attached. Passing null lets the
                // caller clear it, and the typed label text is left as it is.
                if (location != null) {
                    OutlinedButton(
                        onClick = { onLocationChange(null) },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Remove")
                    }
                }
            }

            Text(
                text = if (location == null) {
                    "Location is never collected silently. City and neighborhood remain enough."
                } else {
                    "${location.locationLabel.ifBlank { "Approximate area" }} · ${location.visibility.firestoreValue}"
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * The helper is called synchronously with no further permission check, so callers reach this only
 * after permission is confirmed or just granted. A null reading ends with a message and leaves the
 * current location untouched.
 */
private fun captureLocation(
    context: Context,
    manualLabel: String,
    city: String,
    neighborhood: String,
    visibility: LocationVisibility,
    onMessage: (String) -> Unit,
    onLocationChange: (PostLocation?) -> Unit
) {
    val approximate = ApproximateLocationHelper.getOneTimeApproximateLocation(context)
    if (approximate == null) {
        onMessage("Location is unavailable. You can still publish without it.")
        return
    }
    // The trimmed manual label wins when non-blank. Otherwise the non-blank parts are joined
    // neighborhood first: a blank label with neighborhood "Block A" and city "Northtown" gives
    // "Block A, Northtown", and with both blank the label is empty.
    val fallbackLabel = manualLabel.trim().ifBlank {
        listOf(neighborhood, city).filter { it.isNotBlank() }.joinToString(", ")
    }
    // Arguments are positional: latitude, longitude, label, accuracy, visibility, city,
    // neighborhood. A reported accuracy of 120f is stored as 500f, while 800f stays 800f.
    onLocationChange(
        PostLocation(
            approximate.roundedLatitude,
            approximate.roundedLongitude,
            fallbackLabel,
            // Reported accuracy is never finer than 500 m.
            approximate.accuracyMeters.coerceAtLeast(500f),
            visibility,
            city.trim(),
            neighborhood.trim()
        )
    )
    // The success message is sent only after the new location has been handed to the caller.
    onMessage("Approximate location attached. Exact residential precision is not published.")
}

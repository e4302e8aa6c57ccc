/*
 * Shows message in the given snackbar host and suspends until it is dismissed, dropping the
 * result.
 */
package com.drarara.app.ui

import androidx.compose.material3.SnackbarHostState

internal suspend fun showSnackbarMessage(
    snackbarHostState: SnackbarHostState,
    message: String
) {
    snackbarHostState.showSnackbar(message)
}

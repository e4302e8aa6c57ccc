package com.drarara.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.AuthResult
import com.drarara.app.model.FirebaseUnifiedSearchRepository
import com.drarara.app.model.PublicPost
import com.drarara.app.model.SearchRepairResult

/**
 * Rebuilds the current user's public directory entry and, once that succeeds,
 * the user's search index entry. The outcome is reported through [showMessage].
 */
internal fun ensureSearchProfileRepaired(
    authRepository: AuthRepository,
    showMessage: (String) -> Unit,
) {
    authRepository.ensurePublicDirectoryForCurrentUser { directoryResult ->
        if (directoryResult !is AuthResult.Success) {
            // Only InvalidInput carries a message the user sees; every other failure falls back to
            // the generic text.
            val message = (directoryResult as? AuthResult.InvalidInput)?.message
                ?: "Search profile could not be repaired."
            showMessage(message)
        } else {
            // Runs only after the directory entry succeeds, so a failed directory step never
            // reaches indexing and the user gets a single message.
            authRepository.ensureSearchIndexForCurrentUser { searchResult ->
                val message = if (searchResult is AuthResult.Success) {
                    "Search profile repaired."
                } else {
                    (searchResult as? AuthResult.InvalidInput)?.message
                        ?: "Search profile could not be repaired."
                }
                showMessage(message)
            }
        }
    }
}

/**
 * Re-indexes the currently visible content and reports how many items were indexed.
 */
internal fun repairVisibleSearchIndexFor(
    unifiedSearchRepository: FirebaseUnifiedSearchRepository,
    clubPublicPosts: MutableState<List<PublicPost>>,
    showMessage: (String) -> Unit,
) {
    // Reads the posts list once, when the repair starts.
    unifiedSearchRepository.repairVisibleSearchIndex(clubPublicPosts.value) { result ->
        val message = when (result) {
            is SearchRepairResult.Success -> "Visible search index repaired (${result.indexedCount} items)."
            is SearchRepairResult.Error -> result.message
        }
        showMessage(message)
    }
}

/**
 * Signs the user out, clears stored credentials and then refreshes the auth state.
 */
internal fun logOut(
    authRepository: AuthRepository,
    context: Context,
    refreshAuth: () -> Unit,
) {
    authRepository.logout()
    authRepository.clearCredentialState(context) {
        // Runs from the clearing callback, so the auth state is refreshed only after the
        // credentials are cleared.
        refreshAuth()
    }
}

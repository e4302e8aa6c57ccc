/*
 * Outcome of a search repair: an indexed count, or an error message.
 */
package com.drarara.app.model

sealed class SearchRepairResult {
    data class Success(val indexedCount: Int) : SearchRepairResult()
    data class Error(val message: String) : SearchRepairResult()
}

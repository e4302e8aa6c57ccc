/*
 * Outcome of opening a business conversation: its id and display fields on success, else an error
 * message.
 */
package com.drarara.app.model

sealed class BusinessConversationOpenResult {
    data class Success(
        val conversationId: String,
        val title: String,
        val subtitle: String,
        val avatar: String
    ) : BusinessConversationOpenResult()

    data class Error(val message: String) : BusinessConversationOpenResult()
}

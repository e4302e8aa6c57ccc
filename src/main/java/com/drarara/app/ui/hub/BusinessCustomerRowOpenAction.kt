/*
 * Opens a business-customer conversation when used as a click callback. It writes the conversation
 * id and the title, subtitle and avatar computed for the active user into caller-owned Compose
 * state.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.MutableState
import com.drarara.app.model.DirectConversation

/**
 * Implementing () -> Unit lets an instance serve directly as a click handler, and each invocation
 * overwrites all six holders.
 */
internal class BusinessCustomerRowOpenAction(
    private val conversation: DirectConversation,
    private val activeUid: String?,
    private val isBusinessAccount: Boolean,
    private val openedConversationId: MutableState<String>,
    private val openedConversationTitle: MutableState<String>,
    private val openedConversationSubtitle: MutableState<String>,
    private val openedConversationAvatar: MutableState<String>,
    private val openedConversationPeerUid: MutableState<String>,
    private val openedConversationTypeName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        openedConversationId.value = conversation.conversationId
        openedConversationTitle.value =
            conversation.businessCustomerRowTitle(
                activeUid = activeUid,
                isBusinessAccount = isBusinessAccount
            )
        openedConversationSubtitle.value =
            conversation.businessCustomerRowSubtitle(
                activeUid = activeUid,
                isBusinessAccount = isBusinessAccount
            )
        openedConversationAvatar.value =
            conversation.businessCustomerRowAvatar(
                activeUid = activeUid,
                isBusinessAccount = isBusinessAccount
            )
        // The peer uid is reset to empty so a peer left from an earlier conversation is cleared,
        // and the type name marks this one as a business customer.
        openedConversationPeerUid.value = ""
        openedConversationTypeName.value = "BusinessCustomer"
    }
}

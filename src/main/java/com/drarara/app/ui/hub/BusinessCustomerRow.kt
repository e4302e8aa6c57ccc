package com.drarara.app.ui.hub

import com.drarara.app.model.DirectConversation

/*
 * A business chat names the other side: a business account sees its customer, a customer sees the
 * business. Blank fields fall back to the other member's cached name and then the chat title.
 */

private fun DirectConversation.otherMemberUid(activeUid: String?): String =
    memberUids.firstOrNull { it != activeUid }.orEmpty()

internal fun DirectConversation.businessCustomerRowTitle(activeUid: String?, isBusinessAccount: Boolean): String =
    (if (isBusinessAccount) customerName else businessName)
        .ifBlank { memberNames[otherMemberUid(activeUid)].orEmpty() }
        .ifBlank { title }

internal fun DirectConversation.businessCustomerRowSubtitle(activeUid: String?, isBusinessAccount: Boolean): String =
    (if (isBusinessAccount) customerUsername else businessHandle)
        .ifBlank { memberUsernames[otherMemberUid(activeUid)].orEmpty() }

internal fun DirectConversation.businessCustomerRowAvatar(activeUid: String?, isBusinessAccount: Boolean): String =
    (if (isBusinessAccount) customerAvatar else businessAvatar)
        .ifBlank { memberAvatars[otherMemberUid(activeUid)].orEmpty() }
        .ifBlank { avatar }

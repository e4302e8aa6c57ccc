/*
 * Key selector that maps a chat message to its messageId string.
 */
package com.drarara.app.ui.hub

import com.drarara.app.model.ChatMessage

internal val messageIdOf: (ChatMessage) -> String = { it.messageId }

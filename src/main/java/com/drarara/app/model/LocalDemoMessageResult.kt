/*
 * Holds a chat message or an error text, each null by default.
 */
package com.drarara.app.model

data class LocalDemoMessageResult(
    val message: ChatMessage? = null,
    val errorMessage: String? = null
)

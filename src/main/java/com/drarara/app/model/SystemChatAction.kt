/*
 * Kinds of system-generated chat actions, each mapped to fixed message text.
 */
package com.drarara.app.model

enum class SystemChatAction {
    GroupDiscussionRequest
}

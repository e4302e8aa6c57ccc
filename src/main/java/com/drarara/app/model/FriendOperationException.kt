/*
 * Exception carrying a message for a failed friend operation, visible only within this module.
 */
package com.drarara.app.model

internal class FriendOperationException(message: String) : Exception(message)

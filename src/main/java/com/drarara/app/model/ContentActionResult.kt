/*
 * Models a content action's outcome: Success carries an id, Error a message.
 */
package com.drarara.app.model

sealed class ContentActionResult {
    data class Success(val id: String) : ContentActionResult()
    data class Error(val message: String) : ContentActionResult()
}

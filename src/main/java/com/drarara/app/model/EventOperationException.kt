/*
 * Unchecked exception carrying only a message, visible only within this module.
 */
package com.drarara.app.model

internal class EventOperationException(message: String) : RuntimeException(message)

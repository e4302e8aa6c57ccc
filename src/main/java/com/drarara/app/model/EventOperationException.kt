package com.drarara.app.model

/**
 * Private to this file, so code elsewhere can only catch it as a RuntimeException.
 */
private class EventOperationException(message: String) : RuntimeException(message)

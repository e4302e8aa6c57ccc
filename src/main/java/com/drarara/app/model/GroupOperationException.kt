/*
 * Defines a module-internal exception that carries only a message, for failed group operations.
 */
package com.drarara.app.model

internal class GroupOperationException(message: String)
    : Exception(message)

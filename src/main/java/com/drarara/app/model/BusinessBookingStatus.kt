/*
 * The five states a business booking can be in.
 */
package com.drarara.app.model

enum class BusinessBookingStatus {
    REQUESTED,
    CONFIRMED,
    REJECTED,
    CANCELLED,
    COMPLETED
}

/*
 * Pairs each setup write target with a document path template that holds uid or handle
 * placeholders.
 */
package com.drarara.app.model

enum class BusinessProfileSetupWriteTarget(val pathTemplate: String) {
    Account("accounts/{uid}"),
    BusinessProfile("businessProfiles/{uid}"),
    Handle("handles/business_{handle}"),
    PublicDirectory("publicDirectory/{uid}"),
    SearchIndex("searchIndex/business_{uid}")
}

/*
 * Names which end of a date range, start or end, is meant.
 */
package com.drarara.app.ui.components

enum class DateRangeField {
    Start,
    End
}

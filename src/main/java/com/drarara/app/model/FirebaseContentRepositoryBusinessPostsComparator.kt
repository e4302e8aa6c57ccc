/*
 * Sorts BusinessPost values by descending createdAtMillis, because the operands to compareValues
 * are swapped.
 */
package com.drarara.app.model

class FirebaseContentRepositoryBusinessPostsComparator : Comparator<BusinessPost> {
    override fun compare(a: BusinessPost, b: BusinessPost): Int {
        return compareValues(b.createdAtMillis, a.createdAtMillis)
    }
}

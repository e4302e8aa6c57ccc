/*
 * Sorts AdCampaign values by descending createdAtMillis, with b compared against a.
 */
package com.drarara.app.model

class FirebaseContentRepositoryOwnAdCampaignsComparator : Comparator<AdCampaign> {
    override fun compare(a: AdCampaign, b: AdCampaign): Int {
        return compareValues(b.createdAtMillis, a.createdAtMillis)
    }
}

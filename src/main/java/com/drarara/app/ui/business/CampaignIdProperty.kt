/*
 * Exposes the AdCampaign campaignId getter as a function value whose result is typed Any.
 */
package com.drarara.app.ui.business

import com.drarara.app.model.AdCampaign

internal val campaignIdProperty: (AdCampaign) -> Any = AdCampaign::campaignId

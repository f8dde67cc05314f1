/*
 * Simple XML model of five optional identifiers (site, account, campaign, rotation and syndication
 * outlet), each read as text from its own element. An element that is absent leaves its getter
 * returning null.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict = false, any other child elements are skipped rather than failing the parse.
 */
@Root(strict = false)
public class MelbedexMeta extends Model {

    // ---------------------------------------------------------------------------------

    @Element(name = "SiteID", required = false)
    private String siteId;

    @Element(name = "AccountID", required = false)
    private String accountId;

    @Element(name = "CampaignID", required = false)
    private String campaignId;

    @Element(name = "RotationID", required = false)
    private String rotationId;

    @Element(name = "SyndicationOutletID", required = false)
    private String syndicationOutletId;

    // ---------------------------------------------------------------------------------

    public String getSiteId() {
        return siteId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getRotationId() {
        return rotationId;
    }

    public String getSyndicationOutletId() {
        return syndicationOutletId;
    }

    // ---------------------------------------------------------------------------------
}

// Stand-in for the AdTech mobile SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.adtech.mobilesdk.publisher.configuration;

/** Where a banner is requested from. */
public class AdtechAdConfiguration {
    private final String _appName;
    private String _alias;
    private String _domain;
    private Integer _networkId;
    private Integer _subnetworkId;

    public AdtechAdConfiguration(String appName) {
        _appName = appName;
    }

    public void setAlias(String alias) {
        _alias = alias;
    }

    public void setDomain(String domain) {
        _domain = domain;
    }

    public void setNetworkId(Integer networkId) {
        _networkId = networkId;
    }

    public void setSubnetworkId(Integer subnetworkId) {
        _subnetworkId = subnetworkId;
    }
}

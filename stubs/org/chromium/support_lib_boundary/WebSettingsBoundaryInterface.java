// Stand-in for the WebView provider's settings boundary interface: only the members that
// SafeWebSettingsCompat calls. webviewprovider.WebViewProviderStandIn implements it.
package org.chromium.support_lib_boundary;

import java.util.Set;

public interface WebSettingsBoundaryInterface {
    boolean getSafeBrowsingEnabled();

    void setSafeBrowsingEnabled(boolean enabled);

    int getForceDark();

    void setForceDark(int forceDarkMode);

    int getForceDarkBehavior();

    void setForceDarkBehavior(int forceDarkBehavior);

    boolean isAlgorithmicDarkeningAllowed();

    void setAlgorithmicDarkeningAllowed(boolean allow);

    Set<String> getRequestedWithHeaderOriginAllowList();

    void setRequestedWithHeaderOriginAllowList(Set<String> allowList);

    boolean getEnterpriseAuthenticationAppLinkPolicyEnabled();

    void setEnterpriseAuthenticationAppLinkPolicyEnabled(boolean enabled);
}

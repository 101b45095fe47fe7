// Stand-in for the installed WebView provider (the System WebView app), which Robolectric lacks.
// It reports the features it supports and keeps each WebSettings' provider settings in memory,
// starting from WebView's defaults. Every feature is reported; only a test's own call drops one.
package webviewprovider;

import android.webkit.WebSettings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;

public final class WebViewProviderStandIn implements WebSettingsBoundaryInterface {
    private static final Set<String> FEATURES = new HashSet<>(Arrays.asList(
            "SAFE_BROWSING_ENABLE", "FORCE_DARK", "FORCE_DARK_STRATEGY", "ALGORITHMIC_DARKENING",
            "REQUESTED_WITH_HEADER_ALLOW_LIST", "ENTERPRISE_AUTHENTICATION_APP_LINK_POLICY"));
    private static final Map<WebSettings, WebViewProviderStandIn> SETTINGS = new WeakHashMap<>();

    private boolean safeBrowsingEnabled = true;
    private int forceDark = WebSettings.FORCE_DARK_AUTO;
    private int forceDarkBehavior = 2;
    private boolean algorithmicDarkeningAllowed;
    private Set<String> requestedWithHeaderOriginAllowList = Set.of();
    private boolean enterpriseAuthenticationAppLinkPolicyEnabled = true;

    private WebViewProviderStandIn() { }

    /**
     * This set is static and changes whenever a test calls setFeatureSupported, unlike an
     * installed WebView, whose reported features are fixed by its version.
     */
    public static synchronized boolean isFeatureSupported(String feature) {
        return FEATURES.contains(feature);
    }

    /** For tests: makes the provider report, or stop reporting, a feature. */
    public static synchronized void setFeatureSupported(String feature, boolean supported) {
        if (supported) {
            FEATURES.add(feature);
        } else {
            FEATURES.remove(feature);
        }
    }

    /** The provider's settings behind these WebSettings: the same object each time. */
    public static synchronized WebViewProviderStandIn forSettings(WebSettings settings) {
        return SETTINGS.computeIfAbsent(settings, s -> new WebViewProviderStandIn());
    }

    @Override
    public boolean getSafeBrowsingEnabled() {
        return safeBrowsingEnabled;
    }

    @Override
    public void setSafeBrowsingEnabled(boolean enabled) {
        safeBrowsingEnabled = enabled;
    }

    @Override
    public int getForceDark() {
        return forceDark;
    }

    @Override
    public void setForceDark(int forceDarkMode) {
        forceDark = forceDarkMode;
    }

    @Override
    public int getForceDarkBehavior() {
        return forceDarkBehavior;
    }

    @Override
    public void setForceDarkBehavior(int forceDarkBehavior) {
        this.forceDarkBehavior = forceDarkBehavior;
    }

    @Override
    public boolean isAlgorithmicDarkeningAllowed() {
        return algorithmicDarkeningAllowed;
    }

    @Override
    public void setAlgorithmicDarkeningAllowed(boolean allow) {
        algorithmicDarkeningAllowed = allow;
    }

    @Override
    public Set<String> getRequestedWithHeaderOriginAllowList() {
        return requestedWithHeaderOriginAllowList;
    }

    @Override
    public void setRequestedWithHeaderOriginAllowList(Set<String> allowList) {
        requestedWithHeaderOriginAllowList = Set.copyOf(allowList);
    }

    @Override
    public boolean getEnterpriseAuthenticationAppLinkPolicyEnabled() {
        return enterpriseAuthenticationAppLinkPolicyEnabled;
    }

    @Override
    public void setEnterpriseAuthenticationAppLinkPolicyEnabled(boolean enabled) {
        enterpriseAuthenticationAppLinkPolicyEnabled = enabled;
    }
}

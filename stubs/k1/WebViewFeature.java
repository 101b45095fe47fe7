// Stand-in for the WebView support library's feature list: the flags SafeWebSettingsCompat asks
// about, and the exception it throws when neither the framework nor the provider has a feature.
package k1;

import android.os.Build;

public final class WebViewFeature {
    public static final FeatureFlag SAFE_BROWSING_ENABLE = new FeatureFlag("SAFE_BROWSING_ENABLE", Build.VERSION_CODES.O);
    public static final FeatureFlag FORCE_DARK = new FeatureFlag("FORCE_DARK", Build.VERSION_CODES.Q);
    public static final FeatureFlag FORCE_DARK_STRATEGY = new FeatureFlag("FORCE_DARK_STRATEGY", 0);
    public static final FeatureFlag ALGORITHMIC_DARKENING =
            new FeatureFlag("ALGORITHMIC_DARKENING", Build.VERSION_CODES.TIRAMISU);
    public static final FeatureFlag REQUESTED_WITH_HEADER_ALLOW_LIST =
            new FeatureFlag("REQUESTED_WITH_HEADER_ALLOW_LIST", 0);
    public static final FeatureFlag ENTERPRISE_AUTHENTICATION_APP_LINK_POLICY =
            new FeatureFlag("ENTERPRISE_AUTHENTICATION_APP_LINK_POLICY", 0);

    private WebViewFeature() { }

    public static RuntimeException unsupportedException() {
        return new UnsupportedOperationException(
                "This method is not supported by the current version of the framework and the current WebView APK");
    }
}

// Stand-in for the WebView support library's feature flag, written from SafeWebSettingsCompat's
// calls: the framework answers by SDK level, the installed WebView provider by the features it reports.
package k1;

import android.os.Build;

import webviewprovider.WebViewProviderStandIn;

public class FeatureFlag {
    private final String feature;
    /** The API level at which the framework gained the setting; 0 where it has no method for it. */
    private final int frameworkSdk;

    FeatureFlag(String feature, int frameworkSdk) {
        this.feature = feature;
        this.frameworkSdk = frameworkSdk;
    }

    public boolean isSupportedByFramework() {
        return frameworkSdk > 0 && Build.VERSION.SDK_INT >= frameworkSdk;
    }

    public boolean isSupportedByWebView() {
        return WebViewProviderStandIn.isFeatureSupported(feature);
    }
}

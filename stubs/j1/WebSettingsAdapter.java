// Stand-in for the WebView support library's settings adapter: hands out the WebView provider's
// settings object for a WebSettings, here the provider stand-in's.
package j1;

import android.webkit.WebSettings;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;

import webviewprovider.WebViewProviderStandIn;

public class WebSettingsAdapter {
    public final WebSettingsBoundaryInterface boundaryInterface;

    private WebSettingsAdapter(WebSettingsBoundaryInterface boundaryInterface) {
        this.boundaryInterface = boundaryInterface;
    }

    public static WebSettingsAdapter getAdapter(WebSettings settings) {
        return new WebSettingsAdapter(WebViewProviderStandIn.forSettings(settings));
    }
}

/*
 * Reads and writes optional WebView settings, catching any RuntimeException from the feature check
 * or the primary call. The safe browsing and force dark accessors use the framework WebSettings
 * method when the flag reports framework support, and otherwise the provider boundary interface
 * reached through WebSettingsAdapter. The strategy, algorithmic darkening, allow-list and
 * enterprise accessors check provider support only. Each catch logs through failed and then calls
 * the framework method behind an SDK check, returns a constant, or does nothing. The offscreen
 * pre-raster and action-mode menu accessors skip feature flags and call the framework directly.
 */
package com.valdetec.flutter_inappwebview_android.webview.in_app_webview;

import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import j1.WebSettingsAdapter;

import java.util.Collections;
import java.util.Set;

import k1.FeatureFlag;
import k1.WebViewFeature;

/**
 * Defensive wrappers around the WebView settings feature accessors used by the plugin.
 *
 * <p>Each call first asks the {@link FeatureFlag} whether the framework or the WebView
 * provider supports the feature. If the call throws a {@link RuntimeException} (including the
 * exception returned by {@link WebViewFeature#unsupportedException()}), the failure is logged
 * and the wrapper falls back to the framework setting where the SDK level allows it, or to a
 * fixed default value otherwise.</p>
 */
final class SafeWebSettingsCompat {
    private static final String LOG_TAG = "SafeWebSettingsCompat";

    /**
     * Only static helpers live here; the private constructor keeps the class from being
     * instantiated.
     */
    private SafeWebSettingsCompat() { }

    /**
     * Logs at warning level with the exception's toString appended and never rethrows, so each
     * caller picks its own fallback after calling it.
     */
    private static void failed(final String methodName, final RuntimeException t) {
        Log.w(LOG_TAG, "WebSettingsCompat." + methodName + " failed, falling back: " + t);
    }

    public static boolean getSafeBrowsingEnabled(WebSettings settings) {
        try {
            FeatureFlag flag = WebViewFeature.SAFE_BROWSING_ENABLE;
            // Framework support is checked before provider support, so when both report the
            // feature the provider route is never taken.
            if (flag.isSupportedByFramework()) {
                return settings.getSafeBrowsingEnabled();
            }
            if (flag.isSupportedByWebView()) {
                return WebSettingsAdapter.getAdapter(settings).boundaryInterface.getSafeBrowsingEnabled();
            }
            // Thrown on purpose so that an unsupported feature lands in the same catch block as a
            // call that failed.
            throw WebViewFeature.unsupportedException();
        } catch (RuntimeException t) {
            failed("getSafeBrowsingEnabled", t);
            // The && short-circuits: below API 26 the result is false without calling the getter,
            // so on API 25 an unsupported feature reads as disabled. A RuntimeException from this
            // getter is not caught here and reaches the caller.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && settings.getSafeBrowsingEnabled();
        }
    }

    public static void setSafeBrowsingEnabled(WebSettings settings, boolean allow) {
        try {
            FeatureFlag flag = WebViewFeature.SAFE_BROWSING_ENABLE;
            if (flag.isSupportedByFramework()) {
                settings.setSafeBrowsingEnabled(allow);
                return;
            }
            if (flag.isSupportedByWebView()) {
                WebSettingsAdapter.getAdapter(settings).boundaryInterface.setSafeBrowsingEnabled(allow);
                return;
            }
            throw WebViewFeature.unsupportedException();
        } catch (RuntimeException t) {
            failed("setSafeBrowsingEnabled", t);
            // Below API 26 the requested value is dropped, and only the log entry records that the
            // write did not happen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                settings.setSafeBrowsingEnabled(allow);
            }
        }
    }

    public static int getForceDark(WebSettings settings) {
        try {
            FeatureFlag flag = WebViewFeature.FORCE_DARK;
            if (flag.isSupportedByFramework()) {
                return settings.getForceDark();
            }
            if (flag.isSupportedByWebView()) {
                return WebSettingsAdapter.getAdapter(settings).boundaryInterface.getForceDark();
            }
            throw WebViewFeature.unsupportedException();
        } catch (RuntimeException t) {
            failed("getForceDark", t);
            // The framework getter is only called on API 29 and up; older devices get the fixed
            // value FORCE_DARK_OFF instead.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? settings.getForceDark() : WebSettings.FORCE_DARK_OFF;
        }
    }

    public static void setForceDark(WebSettings settings, int forceDark) {
        try {
            FeatureFlag flag = WebViewFeature.FORCE_DARK;
            if (flag.isSupportedByFramework()) {
                settings.setForceDark(forceDark);
                return;
            }
            if (flag.isSupportedByWebView()) {
                WebSettingsAdapter.getAdapter(settings).boundaryInterface.setForceDark(forceDark);
                return;
            }
            throw WebViewFeature.unsupportedException();
        } catch (RuntimeException t) {
            failed("setForceDark", t);
            // Uses the same API 29 gate as the getter; on older devices nothing is written and
            // only the log records the attempt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                settings.setForceDark(forceDark);
            }
        }
    }

    public static int getForceDarkStrategy(WebSettings settings) {
        try {
            FeatureFlag flag = WebViewFeature.FORCE_DARK_STRATEGY;
            // Only provider support is checked; the strategy has no framework route and no
            // SDK-gated fallback.
            if (!flag.isSupportedByWebView()) {
                throw WebViewFeature.unsupportedException();
            }
            return WebSettingsAdapter.getAdapter(settings).boundaryInterface.getForceDarkBehavior();
        } catch (RuntimeException t) {
            failed("getForceDarkStrategy", t);
            // The fixed value 2 is returned whenever the strategy cannot be read, so a caller
            // cannot tell a stored 2 from a failed read.
            return 2;
        }
    }

    public static void setForceDarkStrategy(WebSettings settings, int strategy) {
        try {
            FeatureFlag flag = WebViewFeature.FORCE_DARK_STRATEGY;
            if (!flag.isSupportedByWebView()) {
                throw WebViewFeature.unsupportedException();
            }
            WebSettingsAdapter.getAdapter(settings).boundaryInterface.setForceDarkBehavior(strategy);
        } catch (RuntimeException t) {
            // A failed write leaves the current strategy unchanged, and the caller gets no signal
            // beyond the log entry.
            failed("setForceDarkStrategy", t);
        }
    }

    public static boolean isAlgorithmicDarkeningAllowed(WebSettings settings) {
        try {
            FeatureFlag flag = WebViewFeature.ALGORITHMIC_DARKENING;
            // Unlike safe browsing and force dark, provider support is tried first and the
            // framework is used only from the catch block.
            if (flag.isSupportedByWebView()) {
                return WebSettingsAdapter.getAdapter(settings).boundaryInterface.isAlgorithmicDarkeningAllowed();
            }
            throw WebViewFeature.unsupportedException();
        } catch (RuntimeException t) {
            failed("isAlgorithmicDarkeningAllowed", t);
            // On API 33 and up the framework getter answers; below it the short-circuit yields
            // false without calling the getter.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && settings.isAlgorithmicDarkeningAllowed();
        }
    }

    public static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allow) {
        try {
            FeatureFlag flag = WebViewFeature.ALGORITHMIC_DARKENING;
            if (flag.isSupportedByWebView()) {
                WebSettingsAdapter.getAdapter(settings).boundaryInterface.setAlgorithmicDarkeningAllowed(allow);
                return;
            }
            throw WebViewFeature.unsupportedException();
        } catch (RuntimeException t) {
            failed("setAlgorithmicDarkeningAllowed", t);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                settings.setAlgorithmicDarkeningAllowed(allow);
            }
        }
    }

    public static boolean getOffscreenPreRaster(WebSettings settings) {
        try {
            // No feature flag is consulted; the framework getter is called directly.
            return settings.getOffscreenPreRaster();
        } catch (RuntimeException t) {
            failed("getOffscreenPreRaster", t);
            return settings.getOffscreenPreRaster();
        }
    }

    public static void setOffscreenPreRaster(WebSettings settings, boolean enabled) {
        try {
            settings.setOffscreenPreRaster(enabled);
        } catch (RuntimeException t) {
            failed("setOffscreenPreRaster", t);
            settings.setOffscreenPreRaster(enabled);
        }
    }

    public static int getDisabledActionModeMenuItems(WebSettings settings) {
        try {
            return settings.getDisabledActionModeMenuItems();
        } catch (RuntimeException t) {
            failed("getDisabledActionModeMenuItems", t);
            return settings.getDisabledActionModeMenuItems();
        }
    }

    public static void setDisabledActionModeMenuItems(WebSettings settings, int menuItems) {
        try {
            // menuItems reaches the framework setter unchanged; no range or flag check is done
            // here.
            settings.setDisabledActionModeMenuItems(menuItems);
        } catch (RuntimeException t) {
            failed("setDisabledActionModeMenuItems", t);
            settings.setDisabledActionModeMenuItems(menuItems);
        }
    }

    public static Set<String> getRequestedWithHeaderOriginAllowList(WebSettings settings) {
        try {
            FeatureFlag flag = WebViewFeature.REQUESTED_WITH_HEADER_ALLOW_LIST;
            if (flag.isSupportedByWebView()) {
                return WebSettingsAdapter.getAdapter(settings).boundaryInterface.getRequestedWithHeaderOriginAllowList();
            }
            throw WebViewFeature.unsupportedException();
        } catch (RuntimeException t) {
            failed("getRequestedWithHeaderOriginAllowList", t);
            // Collections.emptySet() is immutable, so a caller that adds to the returned set gets
            // an UnsupportedOperationException on this path.
            return Collections.emptySet();
        }
    }

    public static void setRequestedWithHeaderOriginAllowList(WebSettings settings, Set<String> allowedOriginRules) {
        try {
            FeatureFlag flag = WebViewFeature.REQUESTED_WITH_HEADER_ALLOW_LIST;
            if (flag.isSupportedByWebView()) {
                // The set is handed to the provider as given; on failure there is no framework
                // fallback, so the allow list keeps its previous value.
                WebSettingsAdapter.getAdapter(settings).boundaryInterface.setRequestedWithHeaderOriginAllowList(allowedOriginRules);
            } else {
                throw WebViewFeature.unsupportedException();
            }
        } catch (RuntimeException t) {
            failed("setRequestedWithHeaderOriginAllowList", t);
        }
    }

    public static boolean getEnterpriseAuthenticationAppLinkPolicyEnabled(WebSettings settings) {
        try {
            if (!WebViewFeature.ENTERPRISE_AUTHENTICATION_APP_LINK_POLICY.isSupportedByWebView()) {
                throw WebViewFeature.unsupportedException();
            }
            return WebSettingsAdapter.getAdapter(settings).boundaryInterface.getEnterpriseAuthenticationAppLinkPolicyEnabled();
        } catch (RuntimeException t) {
            failed("getEnterpriseAuthenticationAppLinkPolicyEnabled", t);
            // Fall back to reporting the policy as enabled.
            return true;
        }
    }

    public static void setEnterpriseAuthenticationAppLinkPolicyEnabled(WebSettings settings, boolean enabled) {
        try {
            if (!WebViewFeature.ENTERPRISE_AUTHENTICATION_APP_LINK_POLICY.isSupportedByWebView()) {
                throw WebViewFeature.unsupportedException();
            }
            // Without provider support the requested value is dropped, and the getter then still
            // reports true through its fallback whatever was passed here.
            WebSettingsAdapter.getAdapter(settings).boundaryInterface.setEnterpriseAuthenticationAppLinkPolicyEnabled(enabled);
        } catch (RuntimeException t) {
            failed("setEnterpriseAuthenticationAppLinkPolicyEnabled", t);
        }
    }
}

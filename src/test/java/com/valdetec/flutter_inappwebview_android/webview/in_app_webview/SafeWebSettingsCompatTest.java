package com.valdetec.flutter_inappwebview_android.webview.in_app_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import webviewprovider.WebViewProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class SafeWebSettingsCompatTest {
    private static final List<String> FEATURES = Arrays.asList("SAFE_BROWSING_ENABLE", "FORCE_DARK",
            "FORCE_DARK_STRATEGY", "ALGORITHMIC_DARKENING", "REQUESTED_WITH_HEADER_ALLOW_LIST",
            "ENTERPRISE_AUTHENTICATION_APP_LINK_POLICY");
    /**
     * JUnit builds a new instance for each test, so this field holds the runner's level before any
     * setSdk call in that test.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    /** Robolectric's WebSettings drops these settings; this one keeps them and can fail its first call. */
    private static final class FrameworkSettings extends RoboWebSettings {
        boolean safeBrowsing = true;
        boolean darkening;
        boolean offscreen;
        int menuItems;
        /**
         * This flag is one-shot, and only the offscreen pre-raster and menu-item accessors check
         * it.
         */
        boolean failNextCall;

        /**
         * The flag is cleared before the throw, so a single retry by SafeWebSettingsCompat
         * succeeds; with two failures in a row, frameworkFailureIsLoggedAndCalledOnceMore would
         * break.
         */
        private void call() {
            if (failNextCall) {
                failNextCall = false;
                throw new IllegalStateException("framework failed");
            }
        }

        /**
         * The safe-browsing and darkening accessors never call call(), so they cannot fail.
         */
        @Override public boolean getSafeBrowsingEnabled() { return safeBrowsing; }
        @Override public void setSafeBrowsingEnabled(boolean v) { safeBrowsing = v; }
        @Override public boolean isAlgorithmicDarkeningAllowed() { return darkening; }
        @Override public void setAlgorithmicDarkeningAllowed(boolean v) { darkening = v; }
        @Override public boolean getOffscreenPreRaster() { call(); return offscreen; }
        @Override public void setOffscreenPreRaster(boolean v) { call(); offscreen = v; }
        @Override public int getDisabledActionModeMenuItems() { call(); return menuItems; }
        @Override public void setDisabledActionModeMenuItems(int v) { call(); menuItems = v; }
    }

    private static WebSettings webViewSettings() {
        return new WebView(RuntimeEnvironment.getApplication()).getSettings();
    }

    private static void setSdk(int sdk) {
        // This overwrites the static final Build.VERSION.SDK_INT for the whole JVM until restore()
        // sets it back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** The calls named by the warnings under the class's log tag, in order. */
    private static List<String> warnedCalls() {
        // A message such as "WebSettingsCompat.setForceDark failed" yields "setForceDark": the
        // text after the prefix, up to the first space. A warning without a space would make
        // substring throw.
        return ShadowLog.getLogsForTag("SafeWebSettingsCompat").stream()
                .filter(item -> item.type == android.util.Log.WARN)
                .map(item -> item.msg.substring("WebSettingsCompat.".length(), item.msg.indexOf(' ')))
                .toList();
    }

    @After
    public void restore() {
        setSdk(sdk);
        FEATURES.forEach(feature -> WebViewProviderStandIn.setFeatureSupported(feature, true));
    }

    @Test
    public void safeBrowsing() {
        FrameworkSettings settings = new FrameworkSettings();
        // At the runner's level the framework handles safe browsing, so the value reaches
        // FrameworkSettings' own field.
        SafeWebSettingsCompat.setSafeBrowsingEnabled(settings, false);
        assertFalse(settings.safeBrowsing);
        assertFalse(SafeWebSettingsCompat.getSafeBrowsingEnabled(settings));
    }

    @Test
    public void forceDark() {
        WebSettings settings = webViewSettings();
        SafeWebSettingsCompat.setForceDark(settings, WebSettings.FORCE_DARK_ON);
        assertEquals(WebSettings.FORCE_DARK_ON, SafeWebSettingsCompat.getForceDark(settings));
    }

    @Test
    public void forceDarkStrategy() {
        WebSettings settings = webViewSettings();
        SafeWebSettingsCompat.setForceDarkStrategy(settings, 0);
        assertEquals(0, SafeWebSettingsCompat.getForceDarkStrategy(settings));
    }

    @Test
    public void algorithmicDarkening() {
        WebSettings settings = webViewSettings();
        // Algorithmic darkening starts off, so the test catches a setter that does nothing.
        assertFalse(SafeWebSettingsCompat.isAlgorithmicDarkeningAllowed(settings));
        SafeWebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true);
        assertTrue(SafeWebSettingsCompat.isAlgorithmicDarkeningAllowed(settings));
    }

    @Test
    public void offscreenPreRaster() {
        FrameworkSettings settings = new FrameworkSettings();
        SafeWebSettingsCompat.setOffscreenPreRaster(settings, true);
        assertTrue(SafeWebSettingsCompat.getOffscreenPreRaster(settings));
    }

    @Test
    public void disabledActionModeMenuItems() {
        FrameworkSettings settings = new FrameworkSettings();
        SafeWebSettingsCompat.setDisabledActionModeMenuItems(settings, WebSettings.MENU_ITEM_SHARE);
        assertEquals(WebSettings.MENU_ITEM_SHARE, SafeWebSettingsCompat.getDisabledActionModeMenuItems(settings));
    }

    @Test
    public void requestedWithHeaderOriginAllowList() {
        WebSettings settings = webViewSettings();
        Set<String> origins = Set.of("https://a.example", "https://b.example");
        SafeWebSettingsCompat.setRequestedWithHeaderOriginAllowList(settings, origins);
        // Set equality ignores order, so a copy in any iteration order passes.
        assertEquals(origins, SafeWebSettingsCompat.getRequestedWithHeaderOriginAllowList(settings));
    }

    @Test
    public void enterpriseAuthenticationAppLinkPolicy() {
        WebSettings settings = webViewSettings();
        SafeWebSettingsCompat.setEnterpriseAuthenticationAppLinkPolicyEnabled(settings, false);
        assertFalse(SafeWebSettingsCompat.getEnterpriseAuthenticationAppLinkPolicyEnabled(settings));
    }

    @Test
    public void frameworkFirstThenProviderBelowTheFrameworkLevel() {
        FrameworkSettings settings = new FrameworkSettings();
        WebViewProviderStandIn provider = WebViewProviderStandIn.forSettings(settings);
        SafeWebSettingsCompat.setSafeBrowsingEnabled(settings, false);
        // The first call went to the framework, so the provider settings keep their default of
        // true.
        assertTrue(provider.getSafeBrowsingEnabled());

        // N_MR1 is API 25, below both O (26) for safe browsing and Q (29) for force dark, so
        // isSupportedByFramework is false and calls go to the provider.
        setSdk(Build.VERSION_CODES.N_MR1);
        // The field is reset to true so the next assertion proves the call at N_MR1 left the
        // framework alone.
        settings.safeBrowsing = true;
        SafeWebSettingsCompat.setSafeBrowsingEnabled(settings, false);
        SafeWebSettingsCompat.setForceDark(settings, WebSettings.FORCE_DARK_OFF);
        assertTrue(settings.safeBrowsing);
        assertFalse(SafeWebSettingsCompat.getSafeBrowsingEnabled(settings));
        assertEquals(WebSettings.FORCE_DARK_OFF, SafeWebSettingsCompat.getForceDark(settings));
        assertEquals(WebSettings.FORCE_DARK_OFF, provider.getForceDark());
    }

    @Test
    public void unreportedFeaturesLogAndFallBack() {
        FEATURES.forEach(feature -> WebViewProviderStandIn.setFeatureSupported(feature, false));
        FrameworkSettings settings = new FrameworkSettings();
        // The features are unreported, yet at the runner's level the value still lands in
        // darkening; both calls log, which gives the first two entries expected at 180.
        SafeWebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true);
        assertTrue(SafeWebSettingsCompat.isAlgorithmicDarkeningAllowed(settings));

        // Below every framework level and with no reported feature, setters change nothing. The
        // getters then return fallbacks: false, FORCE_DARK_OFF, 2, false, an empty set and true.
        // getSafeBrowsingEnabled returning false while the field stays true shows the value is a
        // fallback, not the framework's.
        setSdk(Build.VERSION_CODES.N_MR1);
        SafeWebSettingsCompat.setSafeBrowsingEnabled(settings, false);
        SafeWebSettingsCompat.setForceDark(settings, WebSettings.FORCE_DARK_ON);
        SafeWebSettingsCompat.setForceDarkStrategy(settings, 1);
        SafeWebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, false);
        SafeWebSettingsCompat.setRequestedWithHeaderOriginAllowList(settings, Set.of("https://a.example"));
        SafeWebSettingsCompat.setEnterpriseAuthenticationAppLinkPolicyEnabled(settings, false);
        // darkening is still true from 162, so the false at 169 never reached the framework.
        assertTrue(settings.safeBrowsing && settings.darkening);
        assertEquals(WebSettings.FORCE_DARK_OFF, settings.getForceDark());
        assertFalse(SafeWebSettingsCompat.getSafeBrowsingEnabled(settings));
        assertEquals(WebSettings.FORCE_DARK_OFF, SafeWebSettingsCompat.getForceDark(settings));
        assertEquals(2, SafeWebSettingsCompat.getForceDarkStrategy(settings));
        assertFalse(SafeWebSettingsCompat.isAlgorithmicDarkeningAllowed(settings));
        assertEquals(Collections.emptySet(), SafeWebSettingsCompat.getRequestedWithHeaderOriginAllowList(settings));
        assertTrue(SafeWebSettingsCompat.getEnterpriseAuthenticationAppLinkPolicyEnabled(settings));
        // This expects one warning for each of the fourteen calls, in call order: two, then six
        // setters, then six getters.
        assertEquals(Arrays.asList("setAlgorithmicDarkeningAllowed", "isAlgorithmicDarkeningAllowed",
                "setSafeBrowsingEnabled", "setForceDark", "setForceDarkStrategy", "setAlgorithmicDarkeningAllowed",
                "setRequestedWithHeaderOriginAllowList", "setEnterpriseAuthenticationAppLinkPolicyEnabled",
                "getSafeBrowsingEnabled", "getForceDark", "getForceDarkStrategy", "isAlgorithmicDarkeningAllowed",
                "getRequestedWithHeaderOriginAllowList", "getEnterpriseAuthenticationAppLinkPolicyEnabled"),
                warnedCalls());
    }

    @Test
    public void frameworkFailureIsLoggedAndCalledOnceMore() {
        FrameworkSettings settings = new FrameworkSettings();
        // Each armed flag makes the first framework call throw. SafeWebSettingsCompat logs the
        // failure and calls again, and the second call succeeds. So the values persist and the log
        // holds exactly four warnings.
        settings.failNextCall = true;
        SafeWebSettingsCompat.setOffscreenPreRaster(settings, true);
        settings.failNextCall = true;
        assertTrue(SafeWebSettingsCompat.getOffscreenPreRaster(settings));
        settings.failNextCall = true;
        SafeWebSettingsCompat.setDisabledActionModeMenuItems(settings, WebSettings.MENU_ITEM_WEB_SEARCH);
        settings.failNextCall = true;
        assertEquals(WebSettings.MENU_ITEM_WEB_SEARCH, SafeWebSettingsCompat.getDisabledActionModeMenuItems(settings));
        assertEquals(Arrays.asList("setOffscreenPreRaster", "getOffscreenPreRaster",
                "setDisabledActionModeMenuItems", "getDisabledActionModeMenuItems"), warnedCalls());
    }
}

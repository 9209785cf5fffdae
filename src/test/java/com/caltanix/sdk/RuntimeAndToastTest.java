/*
 * Checks how RuntimeConstantsUtils turns environment, region and settings into endpoints and log
 * switches, and that ToastUtil shows a popup with its text and closes it after a delay. setUp
 * initializes the static context, forces the non-China region, and sets a config endpoint template
 * whose ${env} placeholder update fills per environment. The main looper is paused under
 * Robolectric, so the tests idle it before checking posted UI work.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.ResourceUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.ToastUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RuntimeAndToastTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "1001", "key");
        ContextConstantUtils.IS_CHINA = false;
        // The ${env} placeholder becomes "-sandbox" or "-prod" in the expected endpoints, and
        // /api/config is added after the host.
        RuntimeConstantsUtils.setConfigEndpoint("https://fpcs${env}-wf.vendor.example");
    }

    @Test
    public void sandboxSettingsPickEndpointsAndWarn() {
        RuntimeConstantsUtils.setEnvironment("sandbox");
        CGSettings settings = new CGSettings();
        settings.setPassprotVersion("4");
        settings.setPlatformType(CGSettings.PlatformType.amazon);
        RuntimeConstantsUtils.update(settings);
        // The sandbox warning toast is posted to the main looper, so it only shows after idling.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://fpcs-sandbox-wf.vendor.example/api/config", RuntimeConstantsUtils.getConfigEndpoint(null));
        // The passport endpoint carries the passport version from the settings as ver=4.
        assertEquals("https://passport-sandbox-wf.vendor.example/client_api.php?ver=4", RuntimeConstantsUtils.getPassportClientEndpoint());
        assertEquals("amazon", RuntimeConstantsUtils.getPlatform());
        // Sandbox turns logging on, while production, in the next test, turns it off.
        assertTrue(LogUtil.isLOG());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("sandbox"));
    }

    @Test
    public void productionChinaAndAGivenEndpoint() {
        RuntimeConstantsUtils.setEnvironment("production");
        RuntimeConstantsUtils.update(new CGSettings());
        assertEquals("https://fpcs-prod-wf.vendor.example/api/config", RuntimeConstantsUtils.getConfigEndpoint(null));
        assertFalse(LogUtil.isLOG());

        ContextConstantUtils.IS_CHINA = true;
        RuntimeConstantsUtils.update(new CGSettings());
        // With IS_CHINA set, the China config endpoint replaces the template entirely and has no
        // /api/config path.
        assertEquals("https://fpcs-cn-dd.vendor-cn.example", RuntimeConstantsUtils.getConfigEndpoint(null));

        CGSettings settings = new CGSettings();
        settings.setConfigEndpoint("http://127.0.0.1:1/cfg");
        RuntimeConstantsUtils.update(settings);
        // An endpoint set in the settings wins over both the template and the China default.
        assertEquals("http://127.0.0.1:1/cfg", RuntimeConstantsUtils.getConfigEndpoint(null));
        // Language pt maps to the values-pt-rBR folder, while en uses the default values folder.
        assertTrue(RuntimeConstantsUtils.getResourceEndpoint("m", "pt").endsWith("/m/android/values-pt-rBR/fp__strings.xml"));
        assertTrue(RuntimeConstantsUtils.getResourceEndpoint("m", "en").endsWith("/m/android/values/fp__strings.xml"));
    }

    @Test
    public void toastShowsTheTextAndGoesAfterOneAndAHalfSeconds() {
        ToastUtil.getInstance().toastMessage("Saved");
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView text = popup.getContentView().findViewById(ResourceUtils.getId(activity, "textItem"));
        assertEquals("Saved", text.getText().toString());
        // 1600 ms is just past the one and a half seconds the popup is expected to stay up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(popup.isShowing());
    }
}

/*
 * Drives the push module against a local stub server. initialize loads the google helper and sets
 * a register URL from the first listed domain. A background connectivity check then probes the
 * domains and replaces that URL with the first reachable one. Pushes that arrive with no listener
 * are kept in local storage under the package name plus "_push", and are handed over when a
 * listener registers. CGCaffeine and the google helper are singletons, so setUp resets their
 * private fields by reflection before each test. TestLoopers.await runs the paused main looper so
 * that background answers and callbacks arrive.
 */
package com.caltanix.sdk.caffeine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.TestLoopers;
import com.caltanix.sdk.caffeine.google.CGGoogleHelper;
import com.caltanix.sdk.domain.CGDomainConnectivityChecker;
import com.caltanix.sdk.domain.CGDomainConnectivityInfo;
import com.caltanix.sdk.utils.LocalStorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import googlepush.PushService;
import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class CGCaffeineTest {
    /**
     * Port 1 on loopback is expected to refuse connections, so this domain serves as the
     * unreachable one.
     */
    private static final String CLOSED = "http://127.0.0.1:1";

    private Activity activity;
    private VendorServer server;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final CGCaffeine caffeine = CGCaffeine.getInstance();

    /**
     * Records each listener call as a short string, so the tests can compare the exact order of
     * events.
     */
    private final CGCaffeine.OnReceivePushNotificationListener listener = new CGCaffeine.OnReceivePushNotificationListener() {
        public void onPushRegisterReady(boolean enabled, String token) {
            events.add("ready " + enabled + " " + token);
        }

        public void onNotificationAuthorizationStatus(boolean isOpen) {
            events.add("status " + isOpen);
        }

        public void onReceivePushNotification(String supplier, boolean isBackClick, String extraInfo) {
            events.add("push " + supplier + " " + extraInfo);
        }

        public void onPushNotificationClickBack(String extraInfo) {
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "1001", "test-key");
        server = new VendorServer("test-key");
        // The singletons outlive each test in this class: start them afresh.
        set(caffeine, "moduleInitialized", false);
        set(caffeine, "registerUrl", null);
        ((Map<?, ?>) get(caffeine, "caffeineHelpers")).clear();
        set(CGGoogleHelper.getInstance(), "uid", null);
        set(CGGoogleHelper.getInstance(), "token", null);
        caffeine.onDestroy();
    }

    @After
    public void tearDown() {
        // Stops the stub server so the next test starts with a new one.
        server.stop();
    }

    /** The example's path, with the register URL from the first reachable domain. */
    @Test
    public void pushJob() throws Exception {
        caffeine.initialize(new JSONObject().put("adapters", new JSONArray().put("google"))
                .put("mobile_domain_list", new JSONArray().put(CLOSED).put(server.url())));
        assertTrue(caffeine.isHelperEnabled("google"));
        // Until the domain check answers, the register URL is the first listed domain plus
        // /register, even though that domain is closed.
        assertEquals(CLOSED + "/register", caffeine.getRegisterUrl());

        String pushKey = activity.getPackageName() + "_push";
        // No listener is registered yet, so the push is stored as JSON under the package-name key.
        PushService.getInstance().receive(Collections.singletonMap("reward", "gems"));
        assertEquals("{\"reward\":\"gems\"}", LocalStorageUtils.retrieve(activity, pushKey, null));
        CGCaffeine.registerPushNotificationListener(listener);
        // Registering the same listener twice still delivers the stored push only once, and the
        // stored entry is then cleared.
        CGCaffeine.registerPushNotificationListener(listener);
        assertEquals(List.of("push google {\"reward\":\"gems\"}"), events);
        assertNull(LocalStorageUtils.retrieve(activity, pushKey, null));

        // The background check passes over the closed domain and settles on the stub server.
        assertTrue(TestLoopers.await(() -> (server.url() + "/register").equals(caffeine.getRegisterUrl()), 10));
        caffeine.onStart();
        caffeine.onUserLogin("u7");
        // onStart followed by a login uploads the token. The second event is the ready callback
        // carrying the token the helper holds.
        assertTrue(TestLoopers.await(() -> events.size() == 2, 10));
        String token = (String) get(CGGoogleHelper.getInstance(), "token");
        assertEquals("ready true " + token, events.get(1));
        // The stub server saw exactly one token, bound to the logged-in uid.
        assertEquals(Map.of(token, "u7"), server.pushTokens);

        // With a listener registered, a new push goes straight to it and is not stored.
        PushService.getInstance().receive(Collections.singletonMap("a", "1"));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Request code 11334 adds no event here. 11335 reports the notification permission state,
        // which is now false because notifications were disabled just before.
        caffeine.onActivityResult(11334, Activity.RESULT_OK, null);
        caffeine.onActivityResult(11335, Activity.RESULT_OK, null);
        assertEquals(List.of("push google {\"a\":\"1\"}", "status false"), events.subList(2, events.size()));
        assertNull(LocalStorageUtils.retrieve(activity, pushKey, null));
    }

    /** The configured server URL is used at start; a reachable domain (with its slash) replaces it. */
    @Test
    public void serverUrlWinsAtStart() throws Exception {
        // The checker's one worker is held, so the domain's answer can't come before the start value is read.
        CountDownLatch hold = new CountDownLatch(1);
        CGDomainConnectivityChecker.getInstance().registerDomainConnectivityInfo(new CGDomainConnectivityInfo(
                List.of(CLOSED), "caffeine", (error, domain, ip) -> {
                    try {
                        hold.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }));
        caffeine.initialize(new JSONObject().put("adapters", new JSONArray().put("google"))
                .put("caffeine_server_url", "http://push.example/register")
                .put("mobile_domain_list", new JSONArray().put(server.url() + "/")));
        assertEquals("http://push.example/register", caffeine.getRegisterUrl());
        hold.countDown();
        // The domain's trailing slash is not doubled: url + "/" is expected to become url +
        // "/register".
        assertTrue(TestLoopers.await(() -> (server.url() + "/register").equals(caffeine.getRegisterUrl()), 10));
    }

    /** No reachable domain, a failing register, missing or unknown adapters. */
    @Test
    public void errors() throws Exception {
        // The latch waits for the single callback the checker gives once it has tried every listed
        // domain.
        CountDownLatch done = new CountDownLatch(1);
        Object[] answer = new Object[3];
        CGDomainConnectivityChecker.getInstance().registerDomainConnectivityInfo(new CGDomainConnectivityInfo(
                List.of(CLOSED, "http://127.0.0.1:1/x"), "caffeine", (error, domain, ip) -> {
                    answer[0] = error;
                    answer[1] = domain;
                    answer[2] = ip;
                    done.countDown();
                }));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // When every domain fails, the callback gets DomainUnreachable, with null for both the
        // domain and the IP.
        assertEquals(CGError.DomainUnreachable, answer[0]);
        assertNull(answer[1]);
        assertNull(answer[2]);

        caffeine.initialize(new JSONObject().put("adapters", new JSONArray().put("google"))
                .put("caffeine_server_url", CLOSED + "/register"));
        CGCaffeine.registerPushNotificationListener(listener);
        caffeine.onUserLogin("u8");
        assertTrue(TestLoopers.await(() -> !events.isEmpty(), 20));
        // A failed upload is reported as a ready event with enabled false.
        assertTrue(events.get(0).startsWith("ready false "));
        assertTrue(server.pushTokens.isEmpty());

        set(caffeine, "moduleInitialized", false);
        // Helper config without an adapters list leaves the module uninitialized, and so does an
        // adapter name that has no helper.
        caffeine.initialize(new JSONObject().put("google", new JSONObject()));
        assertFalse(caffeine.isModuleInitialized());
        caffeine.initialize(new JSONObject().put("adapters", new JSONArray().put("nosuch")));
        assertFalse(caffeine.isModuleInitialized());
    }

    /**
     * Walks up the superclasses until the named field is found, so fields declared on a base class
     * are reachable too. A name found nowhere ends in a NullPointerException once the walk passes
     * Object.
     */
    private static Field field(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    private static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }
}

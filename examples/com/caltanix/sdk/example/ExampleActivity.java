/*
 * Runs a game's side of the SDK integration in one pass. onCreate starts a VendorServer keyed by
 * GAME_KEY, initializes ContextConstantUtils with the game id and key, and gives it the uid. It
 * then works through base data, account removal, pay orders, channel reporting, settings, toast
 * and profile, and calls the five run methods in order. Several jobs only start work that finishes
 * later: the report fetch, the resource md5 request, and the handlers posted with one- and
 * three-second delays, so their results appear only while the main looper is run, as
 * ExampleLauncher does. The public server field is shared with ExampleLauncher, which reads what
 * the server recorded after setup.
 */
package com.caltanix.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.root.detect.MagiskRootCheck;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSettings;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.removal.CGBaseRemovalAccountInfo;
import com.caltanix.sdk.account.removal.CGRemovalAccountVerifyData;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.caffeine.CGCaffeine;
import com.caltanix.sdk.db.bean.StringValuesBean;
import com.caltanix.sdk.firebase.CGFirebase;
import com.caltanix.sdk.firebase.dynamiclink.CGInnerPeresenter;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.marketing.reportdata.CGReportDataToChannel;
import com.caltanix.sdk.mediachannel.bean.CGMediaChPayOrderParams;
import com.caltanix.sdk.social.CGSocial;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.support.CGSupport;
import com.caltanix.sdk.support.rating.CGRatingHelper;
import com.caltanix.sdk.unity3d.CGWrapperUtils;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.LibStringBuilderWriter;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.ToastUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import facebooksignin.FacebookSignIn;
import googlepush.PushService;
import stubserver.VendorServer;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the game's part: it starts the SDK with its game id and key, hands over the logged-in
 * user's uid, and calls the SDK's jobs, printing each result.
 */
public class ExampleActivity extends Activity {
    /**
     * The game id goes to ContextConstantUtils.initialize and into the Facebook app_id of
     * runSocial, which becomes "fb-1001".
     */
    public static final String GAME_ID = "1001";
    /**
     * The same key is handed to the VendorServer and to ContextConstantUtils.initialize.
     */
    public static final String GAME_KEY = "example-game-key";
    /**
     * The uid set on the current user; it also builds the saved "cg_seid" value, keys the paid
     * order on the server and is passed to the delayed onUserLogin in runCaffeine.
     */
    public static final String UID = "player-42";

    /** The vendor's servers, as a stand-in on loopback. */
    public VendorServer server;

    /**
     * Prints one tagged line: print("root", "magisk root: false") writes "[root] magisk root:
     * false". Results are joined by string concatenation, so objects show their toString; it is
     * static so ExampleLauncher prints in the same format.
     */
    static void print(String job, Object result) {
        System.out.println("[" + job + "] " + result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The VendorServer constructor may throw a checked exception; it is rethrown unchecked, so
        // onCreate fails at once instead of running the jobs without a server.
        try {
            server = new VendorServer(GAME_KEY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs before the other SDK calls, so the later ContextConstantUtils reads and writes
        // happen after the game id and key are in.
        ContextConstantUtils.initialize(this, GAME_ID, GAME_KEY);
        // The SDK's account login is not in this project: the game's login hands over the uid.
        ContextConstantUtils.getCurrentUser().setUid(UID);
        // Saved under "cg_seid" as "seid-player-42", built from UID.
        LocalStorageUtils.save(this, "cg_seid", "seid-" + UID);

        // The anti-cheat host runs the Magisk check.
        print("root", "magisk root: " + new MagiskRootCheck().a());

        // Base data
        ContextConstantUtils.setConfigParams("server_region", "eu");
        // Stored as a normal key-value pair and read back with getNormalKV in the print below.
        ContextConstantUtils.setNormalKV("vip", 3);
        UserInfo role = new UserInfo();
        // The filled UserInfo is handed to onUserInfoUpdate; the print then reads the game server
        // id through getCurrentUser rather than from role.
        role.update("s7", "role-9", "Ayla", "12", "3", true);
        ContextConstantUtils.onUserInfoUpdate(role);
        print("base", "config server_region=" + ContextConstantUtils.getConfigParams("server_region")
                + ", kv vip=" + ContextConstantUtils.getNormalKV("vip")
                + ", uid=" + ContextConstantUtils.getUserId()
                + ", server=" + ContextConstantUtils.getCurrentUser().getGameServerId()
                + ", header=" + ContextConstantUtils.getRequestHeader()
                + ", version=" + ContextConstantUtils.getSdkVersion());

        // Account-removal data
        CGBaseRemovalAccountInfo info = CGBaseRemovalAccountInfo.getCGBaseRemovalAccountInfo(
                "{\"region\":1,\"account_type\":2,\"email\":\"a@b.example\",\"fpid\":\"fp1\"}");
        // Both account-removal objects are parsed from JSON strings: the first carries region 1,
        // account type 2, an email and an fpid, the second region 0, account type 1 and an
        // idCardName; each is printed back through toJsonString.
        CGRemovalAccountVerifyData verify = CGRemovalAccountVerifyData.getCGRemovalAccountVerifyData(
                "{\"region\":0,\"account_type\":1,\"idCardName\":\"Ana\"}");
        print("removal", info.toJsonString() + " " + verify.toJsonString());

        // Media-channel pay order
        CGMediaChPayOrderParams order = new CGMediaChPayOrderParams();
        order.setProductName("Gems");
        order.setAmount("0");
        // checkAvailable is printed while the product id is still unset and the amount is "0", so
        // the line shows what the order reports as missing in that state.
        print("order", "missing: " + order.checkAvailable());
        order.setProductId("gems_100");
        // With the product id set and the amount changed to "499", the order is printed both as
        // JSON and as a map.
        order.setAmount("499");
        print("order", order.toJsonString() + " " + order.toHashMap());

        // After a payment, the paid order is reported to the channel.
        CGReportDataToChannel report = CGReportDataToChannel.getInstance();
        // The report config points the host at the VendorServer's URL, with "/get_report_data" and
        // "/report_result" as paths and an initial delay of 1; it is set before the callback and
        // before the fetch starts.
        report.setConfig("{\"android_report_host\":\"" + server.url() + "\",\"android_get_report_data\":\"/get_report_data\","
                + "\"android_report_result\":\"/report_result\",\"android_report_initial_delay\":1}");
        report.setCGReportDataToChannelCallback(sendData -> print("report", "channel got " + sendData));
        // The server holds the paid order "order-77" for UID, with 499 and 2, before the fetch
        // asks for it; ExampleLauncher prints the server's reportResults after idling.
        server.addPaidOrder(UID, "order-77", 499, 2);
        // Starts the fetch for the same order id the server holds; any answer arrives later
        // through the callback set just above.
        report.startExecuteGetReportData("order-77");

        // Runtime settings
        RuntimeConstantsUtils.setEnvironment("sandbox");
        // The environment is set before update, so the endpoints printed below are read with
        // "sandbox" in place.
        CGSettings settings = new CGSettings();
        settings.setPlatformType(CGSettings.PlatformType.android);
        settings.setConfigVersion("4.1");
        // Only the platform type and config version are set, so the passport version and config
        // endpoint are still null when update applies them.
        RuntimeConstantsUtils.update(settings);
        print("settings", "config=" + RuntimeConstantsUtils.getConfigEndpoint(null)
                + ", passport=" + RuntimeConstantsUtils.getPassportClientEndpoint()
                + ", version=" + RuntimeConstantsUtils.getConfigVersion());

        // Toast message
        ToastUtil.getInstance().toastMessage("Welcome back");

        // Social user profile and string-builder writer
        print("profile", new SocialUser("u1", "https://pic.example/u1.png", "Ana", "f", "ana@mail.example", "tok").toJson());
        // write and append both go to the same writer, and print shows it through its toString.
        LibStringBuilderWriter writer = new LibStringBuilderWriter();
        writer.write("score=");
        writer.append("12");
        print("writer", writer);
        // runLanguage reads back the environment set above; runFirebase comes last and clears and
        // restores the uid along the way.
        runSocial();
        runSupport();
        runLanguage();
        runCaffeine();

        runFirebase();
    }

    /** Social login through the facebook helper; "line" has no helper. */
    void runSocial() {
        try {
            // The social config names the Facebook and Line adapters, gives Facebook the app_id
            // "fb-1001" and Line an empty object, lists Google under adapters_unloading and
            // recommends Facebook; a JSON or initialize failure stops onCreate.
            CGSocial.getInstance().initialize(new JSONObject("{\"adapters_v2\":[\"Facebook\",\"Line\"],"
                    + "\"facebook\":{\"app_id\":\"fb-" + GAME_ID + "\"},\"line\":{},"
                    + "\"adapters_unloading\":[\"Google\"],\"recommend_adapters\":[\"Facebook\"]}"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The three shared lists in CGDataControl are read after initialize, so this line shows
        // whatever the social module left in them.
        print("social", "types=" + CGDataControl.getTypeList() + ", verifiable=" + CGDataControl.getVerifiableSocialTypeList()
                + ", recommend=" + CGDataControl.getRecommendList());
        // The user picks this account on Facebook's sign-in screen.
        FacebookSignIn.getInstance().setAccount(new FacebookSignIn.Profile("fb-77", "Ana", "ana@mail.example", "female",
                "https://pic.example/fb-77.png"));
        // One callback serves every social call below: a success prints the result JSON, an error
        // prints the CGError as code, message and extra, where an unset extra shows as an empty
        // string.
        CGCallback callback = new CGCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                print("social", "callback: " + result);
            }

            @Override
            public void onError(CGError error) {
                print("social", "callback error: " + error.toJsonString());
            }
        };
        Bundle facebook = new Bundle();
        // This bundle names the type "Facebook"; the later Line bundle and the onSocialLogin and
        // onSocialUserUpdate calls use lowercase names.
        facebook.putString("social_type", "Facebook");
        CGSocial.getInstance().login(facebook, callback);
        // isUserLoggedIn is asked right after login and again after logout, so the two prints show
        // the state on each side of logout.
        print("social", "logged in: " + CGSocial.getInstance().isUserLoggedIn(facebook));
        CGSocial.getInstance().logout(facebook);
        print("social", "logged in after logout: " + CGSocial.getInstance().isUserLoggedIn(facebook));
        Bundle line = new Bundle();
        line.putString("social_type", "line");
        CGSocial.getInstance().login(line, callback);
        print("social", "line: logged in " + CGSocial.getInstance().isUserLoggedIn(line) + ", login gave no answer");
        // onSocialLogin runs with the first Facebook profile still set on FacebookSignIn and
        // answers through the same callback.
        CGSocial.getInstance().onSocialLogin("facebook", callback);
        // The user renames the account; the update answers the refreshed profile.
        FacebookSignIn.getInstance().setAccount(new FacebookSignIn.Profile("fb-77", "Ana B", "ana@mail.example", "female",
                "https://pic.example/fb-77.png"));
        // Same "facebook" type and callback as onSocialLogin, now with the renamed profile set on
        // FacebookSignIn.
        CGSocial.getInstance().onSocialUserUpdate("facebook", callback);
    }

    /** The support module with its rating helper; the player's taps are in ExampleLauncher. */
    private void runSupport() {
        try {
            // The support config enables the "rate" adapter with this app's package name; unlike
            // the other modules, a failure here is only printed, so the rating steps below still
            // run.
            CGSupport.getInstance().initialize(new JSONObject("{\"adapters\":[\"rate\"],\"rate\":{\"pkgname\":\""
                    + getPackageName() + "\"}}"));
        } catch (Exception e) {
            print("support", "initialize failed: " + e);
        }
        // The helper is asked for by the name "rating", not the adapter name "rate".
        print("support", "helper rating enabled: " + CGSupport.getInstance().isHelperEnabled("rating"));
        // onStart and onResume are forwarded after initialize, in the order the game's own
        // lifecycle would call them.
        CGSupport.getInstance().onStart();
        CGSupport.getInstance().onResume();
        CGRatingHelper rating = CGRatingHelper.getInstance();
        // The listener ignores the event id and prints which action was taken; ExampleLauncher
        // clicks the dialog's close and rate buttons after setup.
        rating.registerRateListener(new CGRatingHelper.OnAlertToRateListener() {
            public void onFeedbackAction(String eventId) {
                print("rating", "listener: feedback");
            }

            public void onRateAction(String eventId) {
                print("rating", "listener: rate");
            }

            public void onCloseUIAction(String eventId) {
                print("rating", "listener: close");
            }
        });
        // The theme is set before showRateAlert, so the alert shown next is created after it.
        rating.setRateTheme("cg_rate_dialog_dark");
        // ExampleLauncher later looks for this dialog through ShadowDialog and for the VIEW intent
        // gotoRating starts, which its registerStore lets resolve.
        rating.showRateAlert(getPackageName());
        rating.gotoRating(getPackageName());
        // A moment later, once Play has answered the review request: the in-app review.
        new Handler(Looper.getMainLooper()).postDelayed(() -> rating.inAppReview(this), 1000);
    }

    /**
     * The game picks Portuguese, shows the bundled table, then asks the resource CDN (which has
     * just published its tables) for the current md5 and table. The launcher shows the download.
     */
    void runLanguage() {
        // Read back so both tables are registered on the server under the environment set in
        // onCreate.
        String env = RuntimeConstantsUtils.getEnvironment();
        // The server gets a default "values" table and a "values-pt-rBR" table with the same keys
        // fp__ok and fp__cancel but different texts, so a downloaded Portuguese table is told
        // apart from the default.
        server.putStringTable(env, "values", "<resources><string name=\"fp__ok\">OK</string><string name=\"fp__cancel\">Back</string></resources>");
        server.putStringTable(env, "values-pt-rBR", "<resources><string name=\"fp__ok\">Confirmar</string><string name=\"fp__cancel\">Voltar</string></resources>");
        // The CDN URL ends in "/cdn/" and is set before any request below goes out.
        RuntimeConstantsUtils.setResourceCdnUrl(server.url() + "/cdn/");
        // Portuguese is chosen before the locale and language code are printed and before the
        // tables are loaded or requested.
        LanguageResourceUtils.setGameLanguage(SystemUtil.CGLanguage.Portuguese);
        print("language", "locale " + getResources().getConfiguration().locale + ", language code " + LanguageResourceUtils.getGameLanguageCode());
        // The bundled table is loaded and printed with its md5, so it can be compared with the
        // table ExampleLauncher reads after the download.
        LanguageResourceUtils.setDefaultResource();
        StringValuesBean bundled = LanguageResourceUtils.getStringBean();
        print("language", "bundled table (md5 " + bundled.getMd5() + "): " + bundled.getStrings());
        // The md5 request only starts here; ExampleLauncher reads the saved "resource_md5" and the
        // downloaded table after idling.
        LanguageResourceUtils.requestResourceMd5();
    }

    /**
     * Push. The first domain is a closed loopback port, the second the vendor's server; a
     * push arrives before the game registers its listener.
     */
    private void runCaffeine() {
        CGCaffeine caffeine = CGCaffeine.getInstance();
        try {
            // The push config enables the "google" adapter and lists two domains in order, a
            // closed loopback port first and then the VendorServer's URL; a JSON or initialize
            // failure stops onCreate.
            caffeine.initialize(new JSONObject().put("adapters", new JSONArray().put("google"))
                    .put("mobile_domain_list", new JSONArray().put("http://127.0.0.1:1").put(server.url())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The register URL is printed here before onStart and any login, again in
        // onPushRegisterReady and once more in ExampleLauncher, so the prints show when it gets
        // set.
        print("push", "initialized=" + caffeine.isModuleInitialized() + ", google=" + caffeine.isHelperEnabled("google")
                + ", register url at start: " + caffeine.getRegisterUrl());
        caffeine.onStart();
        // The player's login completes a moment later.
        new Handler(Looper.getMainLooper()).postDelayed(() -> caffeine.onUserLogin(UID), 3000);
        // A push with reward "gems_10" is delivered before any listener is registered.
        PushService.getInstance().receive(Collections.singletonMap("reward", "gems_10"));
        // The pending push is looked up under the app's package name plus "_push"; the null
        // default prints as null when nothing was saved.
        print("push", "push saved: " + LocalStorageUtils.retrieve(this, getPackageName() + "_push", null));
        // The listener is registered on the class, not the instance; the lookup after it shows
        // whether the saved push is still there once a listener exists.
        CGCaffeine.registerPushNotificationListener(new CGCaffeine.OnReceivePushNotificationListener() {
            @Override
            public void onPushRegisterReady(boolean enabled, String token) {
                print("push", "onPushRegisterReady enabled=" + enabled + ", token=" + token + ", url=" + caffeine.getRegisterUrl());
            }

            @Override
            public void onNotificationAuthorizationStatus(boolean isOpen) {
                print("push", "notifications enabled: " + isOpen);
            }

            @Override
            public void onReceivePushNotification(String supplier, boolean isBackClick, String extraInfo) {
                print("push", "push from " + supplier + ": " + extraInfo);
            }

            @Override
            public void onPushNotificationClickBack(String extraInfo) {
            }
        });
        print("push", "push saved after the listener: " + LocalStorageUtils.retrieve(this, getPackageName() + "_push", null));
        // An activity result with RESULT_OK and no data is forwarded to the push module, as the
        // game's onActivityResult would forward it.
        caffeine.onActivityResult(11334, RESULT_OK, null);
    }

    /**
     * The Firebase module with dynamic links and remote config, reached through the Unity
     * wrappers as a Unity game reaches them; each chained step runs as the answer before it comes in.
     */
    void runFirebase() {
        // BI events go to the server's "/bi_event" path; ExampleLauncher prints each event the
        // server recorded.
        CGBi.setBiEndpoint(server.url() + "/bi_event");
        // Wrapper names are relative to com.caltanix.sdk.unity3d, which ExampleUnity.call
        // prefixes; invite is the payload the shares start from.
        String links = "dynamiclink.CGDynamiclinkUnityWrapper", config = "config.CGConfigUnityWrapper", invite = "invite:room-7";
        // The link delegate drives a chain. A built short link becomes the intent the game is
        // opened with, and a payload request follows. A non-empty payload is shared to Messenger.
        // A share failing with AppNotInStalled (code 3003) installs a Messenger package and shares
        // the invite again. Any other message is only printed.
        ExampleUnity.call(links, "setDelegate", (CGSDKUnityCallBack) message -> {
            print("unity-link", message);
            // Each message is a JSON object whose function-name field chooses the branch below.
            JsonObject m = JsonParser.parseString(message).getAsJsonObject();
            String name = m.get(CGWrapperUtils.CALLBACK_FUNCTION_NAME).getAsString();
            if (name.equals("onBuildShortLinkSuccess")) {
                // The game is opened with the short link: its onNewIntent hands the intent over.
                ContextConstantUtils.onNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m.get(CGWrapperUtils.SHORT_LINK).getAsString()));
                ExampleUnity.call(links, "requestPayload");
            } else if (name.equals("onRequestPayloadSuccess") && !m.get(CGWrapperUtils.PAYLOAD).getAsString().isEmpty()) {
                // The payload string itself is shared here, not the invite.
                ExampleUnity.call(links, "shareToMessenger", m.get(CGWrapperUtils.PAYLOAD).getAsString());
            } else if (name.equals("onShareToMessengerFail") && JsonParser.parseString(m.get(CGWrapperUtils.ERROR).getAsString())
                    .getAsJsonObject().get("code").getAsInt() == CGError.AppNotInStalled.getCode()) {
                // The player installs Messenger and shares again.
                PackageInfo messenger = new PackageInfo();
                // The package gets only the name the dynamic-link code uses for Messenger; the
                // failure's error field was a JSON string of its own, parsed a second time to read
                // its code.
                messenger.packageName = CGInnerPeresenter.MESSENGER_PACKAGE_NAME;
                // Installing through the shadow package manager makes the package count as
                // installed before the retried share runs.
                shadowOf(getPackageManager()).installPackage(messenger);
                ExampleUnity.call(links, "shareToMessenger", invite);
            }
        });
        ExampleUnity.call(config, "setDelegate", (CGSDKUnityCallBack) message -> {
            // Every config message is printed; after a successful step other than the template,
            // all params and "a" are read through the wrapper. The match is on plain substrings of
            // the message.
            print("remoteconfig", message);
            if (message.contains("Successful") && !message.contains("onConfigTemplate")) {
                print("remoteconfig", "all=" + ExampleUnity.call(config, "getAllConfigParams") + ", a=" + ExampleUnity.call(config, "getConfigParam", "a"));
            }
        });
        // Before the module is set up there is no link domain and no remote config; then no user.
        ExampleUnity.call(links, "buildShortDynamicLink", invite);
        // Called before CGFirebase.initialize, like the short link just above, so both run with no
        // link domain and no remote config.
        ExampleUnity.call(config, "fetchConfig");
        // The uid is cleared only around this share to show the no-user case, and restored right
        // after, before the module is set up.
        ContextConstantUtils.getCurrentUser().setUid(null);
        ExampleUnity.call(links, "shareToMessenger", invite);
        ContextConstantUtils.getCurrentUser().setUid(UID);

        try {
            // The Firebase config enables the dynamiclink and remoteconfig adapters, gives the
            // link domain, base link and deep link, and an empty remoteconfig object; a failure
            // stops onCreate.
            CGFirebase.getInstance().initialize(new JSONObject()
                    .put("adapters", new JSONArray().put("dynamiclink").put("remoteconfig"))
                    .put("dynamiclink", new JSONObject().put("domain", "https://links.caltanix.example")
                            .put("baselink", "https://game.caltanix.example/invite").put("deeplink", "caltanixgame://open"))
                    .put("remoteconfig", new JSONObject()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Lifecycle is forwarded after initialize, then initialization is printed.
        CGFirebase.getInstance().onStart();
        CGFirebase.getInstance().onResume();
        print("firebase", "firebase initialized: " + CGFirebase.getInstance().isModuleInitialized());

        // Remote config: the console publishes a=2 and banner; the game's template gives the defaults.
        FirebaseRemoteConfig.publish("a", 2);
        // The console's values are published before the template is set.
        FirebaseRemoteConfig.publish("banner", "spring");
        // The template gives a=1 and mode=easy, so the read right after shows the defaults alone,
        // before any fetch.
        ExampleUnity.call(config, "setConfigTemplate", "{\"a\":1,\"mode\":\"easy\"}");
        print("remoteconfig", "template only: all=" + ExampleUnity.call(config, "getAllConfigParams"));
        // fetchConfig and activateConfig run as two steps while a is 2; a is then published as 3
        // and fetchAndActivateConfig does both in one call, so the delegate's prints show the
        // value each round read.
        ExampleUnity.call(config, "fetchConfig");
        ExampleUnity.call(config, "activateConfig");
        FirebaseRemoteConfig.publish("a", 3);
        ExampleUnity.call(config, "fetchAndActivateConfig");

        // Dynamic links: a short link for the invite; the chain above opens the game with it and shares.
        ExampleUnity.call(links, "buildShortDynamicLink", invite);
    }
}

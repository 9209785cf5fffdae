package com.caltanix.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import app.root.detect.MagiskRootCheck;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSettings;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.removal.CGBaseRemovalAccountInfo;
import com.caltanix.sdk.account.removal.CGRemovalAccountVerifyData;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.firebase.CGFirebase;
import com.caltanix.sdk.firebase.dynamiclink.CGInnerPeresenter;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.marketing.reportdata.CGReportDataToChannel;
import com.caltanix.sdk.mediachannel.bean.CGMediaChPayOrderParams;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.unity3d.CGWrapperUtils;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LibStringBuilderWriter;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.ToastUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.VendorServer;

/**
 * Plays the game's part: it starts the SDK with its game id and key, hands over the logged-in
 * user's uid, and calls the SDK's jobs, printing each result.
 */
public class ExampleActivity extends Activity {
    public static final String GAME_ID = "1001";
    public static final String GAME_KEY = "example-game-key";
    public static final String UID = "player-42";

    /** The vendor's servers, as a stand-in on loopback. */
    public VendorServer server;

    static void print(String job, Object result) {
        System.out.println("[" + job + "] " + result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            server = new VendorServer(GAME_KEY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ContextConstantUtils.initialize(this, GAME_ID, GAME_KEY);
        // The SDK's account login is not in this project: the game's login hands over the uid.
        ContextConstantUtils.getCurrentUser().setUid(UID);
        LocalStorageUtils.save(this, "cg_seid", "seid-" + UID);

        // J1: the anti-cheat host runs the Magisk check.
        print("J1", "magisk root: " + new MagiskRootCheck().a());

        // J2: base data
        ContextConstantUtils.setConfigParams("server_region", "eu");
        ContextConstantUtils.setNormalKV("vip", 3);
        UserInfo role = new UserInfo();
        role.update("s7", "role-9", "Ayla", "12", "3", true);
        ContextConstantUtils.onUserInfoUpdate(role);
        print("J2", "config server_region=" + ContextConstantUtils.getConfigParams("server_region")
                + ", kv vip=" + ContextConstantUtils.getNormalKV("vip")
                + ", uid=" + ContextConstantUtils.getUserId()
                + ", server=" + ContextConstantUtils.getCurrentUser().getGameServerId()
                + ", header=" + ContextConstantUtils.getRequestHeader()
                + ", version=" + ContextConstantUtils.getSdkVersion());

        // J3: account-removal data
        CGBaseRemovalAccountInfo info = CGBaseRemovalAccountInfo.getCGBaseRemovalAccountInfo(
                "{\"region\":1,\"account_type\":2,\"email\":\"a@b.example\",\"fpid\":\"fp1\"}");
        CGRemovalAccountVerifyData verify = CGRemovalAccountVerifyData.getCGRemovalAccountVerifyData(
                "{\"region\":0,\"account_type\":1,\"idCardName\":\"Ana\"}");
        print("J3", info.toJsonString() + " " + verify.toJsonString());

        // J4: media-channel pay order
        CGMediaChPayOrderParams order = new CGMediaChPayOrderParams();
        order.setProductName("Gems");
        order.setAmount("0");
        print("J4", "missing: " + order.checkAvailable());
        order.setProductId("gems_100");
        order.setAmount("499");
        print("J4", order.toJsonString() + " " + order.toHashMap());

        // J5: after a payment, the paid order is reported to the channel.
        CGReportDataToChannel report = CGReportDataToChannel.getInstance();
        report.setConfig("{\"android_report_host\":\"" + server.url() + "\",\"android_get_report_data\":\"/get_report_data\","
                + "\"android_report_result\":\"/report_result\",\"android_report_initial_delay\":1}");
        report.setCGReportDataToChannelCallback(sendData -> print("J5", "channel got " + sendData));
        server.addPaidOrder(UID, "order-77", 499, 2);
        report.startExecuteGetReportData("order-77");

        // J6: runtime settings
        RuntimeConstantsUtils.setEnvironment("sandbox");
        CGSettings settings = new CGSettings();
        settings.setPlatformType(CGSettings.PlatformType.android);
        settings.setConfigVersion("4.1");
        RuntimeConstantsUtils.update(settings);
        print("J6", "config=" + RuntimeConstantsUtils.getConfigEndpoint(null)
                + ", passport=" + RuntimeConstantsUtils.getPassportClientEndpoint()
                + ", version=" + RuntimeConstantsUtils.getConfigVersion());

        // J7: toast message
        ToastUtil.getInstance().toastMessage("Welcome back");

        // J17, J18
        print("J17", new SocialUser("u1", "https://pic.example/u1.png", "Ana", "f", "ana@mail.example", "tok").toJson());
        LibStringBuilderWriter writer = new LibStringBuilderWriter();
        writer.write("score=");
        writer.append("12");
        print("J18", writer);

        runFirebase();
    }

    /**
     * J9-J12: the Firebase module with dynamic links and remote config, reached through the Unity
     * wrappers as a Unity game reaches them; each chained step runs as the answer before it comes in.
     */
    void runFirebase() {
        CGBi.setBiEndpoint(server.url() + "/bi_event");
        String links = "dynamiclink.CGDynamiclinkUnityWrapper", config = "config.CGConfigUnityWrapper", invite = "invite:room-7";
        ExampleUnity.call(links, "setDelegate", (CGSDKUnityCallBack) message -> {
            print("J11", message);
            JsonObject m = JsonParser.parseString(message).getAsJsonObject();
            String name = m.get(CGWrapperUtils.CALLBACK_FUNCTION_NAME).getAsString();
            if (name.equals("onBuildShortLinkSuccess")) {
                // The game is opened with the short link: its onNewIntent hands the intent over.
                ContextConstantUtils.onNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m.get(CGWrapperUtils.SHORT_LINK).getAsString()));
                ExampleUnity.call(links, "requestPayload");
            } else if (name.equals("onRequestPayloadSuccess") && !m.get(CGWrapperUtils.PAYLOAD).getAsString().isEmpty()) {
                ExampleUnity.call(links, "shareToMessenger", m.get(CGWrapperUtils.PAYLOAD).getAsString());
            } else if (name.equals("onShareToMessengerFail") && JsonParser.parseString(m.get(CGWrapperUtils.ERROR).getAsString())
                    .getAsJsonObject().get("code").getAsInt() == CGError.AppNotInStalled.getCode()) {
                // The player installs Messenger and shares again.
                PackageInfo messenger = new PackageInfo();
                messenger.packageName = CGInnerPeresenter.MESSENGER_PACKAGE_NAME;
                shadowOf(getPackageManager()).installPackage(messenger);
                ExampleUnity.call(links, "shareToMessenger", invite);
            }
        });
        ExampleUnity.call(config, "setDelegate", (CGSDKUnityCallBack) message -> {
            print("J12", message);
            if (message.contains("Successful") && !message.contains("onConfigTemplate")) {
                print("J12", "all=" + ExampleUnity.call(config, "getAllConfigParams") + ", a=" + ExampleUnity.call(config, "getConfigParam", "a"));
            }
        });
        // Before the module is set up there is no link domain and no remote config; then no user.
        ExampleUnity.call(links, "buildShortDynamicLink", invite);
        ExampleUnity.call(config, "fetchConfig");
        ContextConstantUtils.getCurrentUser().setUid(null);
        ExampleUnity.call(links, "shareToMessenger", invite);
        ContextConstantUtils.getCurrentUser().setUid(UID);

        try {
            CGFirebase.getInstance().initialize(new JSONObject()
                    .put("adapters", new JSONArray().put("dynamiclink").put("remoteconfig"))
                    .put("dynamiclink", new JSONObject().put("domain", "https://links.caltanix.example")
                            .put("baselink", "https://game.caltanix.example/invite").put("deeplink", "caltanixgame://open"))
                    .put("remoteconfig", new JSONObject()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        CGFirebase.getInstance().onStart();
        CGFirebase.getInstance().onResume();
        print("J9", "firebase initialized: " + CGFirebase.getInstance().isModuleInitialized());

        // J12: the console publishes a=2 and banner; the game's template gives the defaults.
        FirebaseRemoteConfig.publish("a", 2);
        FirebaseRemoteConfig.publish("banner", "spring");
        ExampleUnity.call(config, "setConfigTemplate", "{\"a\":1,\"mode\":\"easy\"}");
        print("J12", "template only: all=" + ExampleUnity.call(config, "getAllConfigParams"));
        ExampleUnity.call(config, "fetchConfig");
        ExampleUnity.call(config, "activateConfig");
        FirebaseRemoteConfig.publish("a", 3);
        ExampleUnity.call(config, "fetchAndActivateConfig");

        // J10/J11: a short link for the invite; the chain above opens the game with it and shares.
        ExampleUnity.call(links, "buildShortDynamicLink", invite);
    }
}

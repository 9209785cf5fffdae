/*
 * Exercises SDK data code under Robolectric, which supplies a real Activity for local key-value
 * storage and for the static ContextConstantUtils state. One test runs initialize, a role update
 * and the config maps, then reads back what was persisted. The others round-trip account-removal
 * JSON and pay-order parameters through their parsers and writers, and feed a string-builder
 * writer.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.removal.CGAccountRegion;
import com.caltanix.sdk.account.removal.CGBaseRemovalAccountInfo;
import com.caltanix.sdk.account.removal.CGRemovalAccountVerifyData;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.mediachannel.bean.CGMediaChPayOrderParams;
import com.caltanix.sdk.utils.LibStringBuilderWriter;
import com.caltanix.sdk.utils.LocalStorageUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDataTest {

    @Test
    public void initializeKeepsGameDataAndPersistsTheRole() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The seid is stored before initialize runs, and the request header read at the end is
        // expected to carry it as cg-seid.
        LocalStorageUtils.save(activity, "cg_seid", "seid-1");
        ContextConstantUtils.initialize(activity, "1001", "key");
        // Right after initialize, the app counts as not in the foreground.
        assertTrue(!ContextConstantUtils.getIsAppInForeground());
        ContextConstantUtils.getCurrentUser().setUid("p1");
        UserInfo role = new UserInfo();
        // The server, level and VIP level given here ("s7", "12", "3") are what the recent-role
        // storage keys are expected to hold after onUserInfoUpdate.
        role.update("s7", "r9", "Ayla", "12", "3", true);
        ContextConstantUtils.onUserInfoUpdate(role);
        ContextConstantUtils.setConfigParams("k", "v");
        ContextConstantUtils.setNormalKV("n", 5);

        // The game id passed to initialize is persisted as the recent game id.
        assertEquals("1001", LocalStorageUtils.retrieve(activity, ContextConstantUtils.KEY_RECENTLY_GAMEID, null));
        assertEquals("s7", LocalStorageUtils.retrieve(activity, ContextConstantUtils.KEY_RECENTLY_SERVERID, null));
        assertEquals("12", LocalStorageUtils.retrieve(activity, ContextConstantUtils.KEY_RECENTLY_LEVEL, null));
        assertEquals("3", LocalStorageUtils.retrieve(activity, ContextConstantUtils.KEY_RECENTLY_VIPLEVEL, null));
        assertEquals("p1", ContextConstantUtils.getUserId());
        assertEquals("v", ContextConstantUtils.getConfigParams("k"));
        assertEquals(5, ContextConstantUtils.getNormalKV("n"));
        assertEquals("seid-1", ContextConstantUtils.getRequestHeader().get("cg-seid"));
        // The Unity version comes back as the SDK version with a U prefix, so "7.1.0" gives
        // "U7.1.0".
        ContextConstantUtils.setUnitySdkVersion("7.1.0");
        assertEquals("U7.1.0", ContextConstantUtils.getSdkVersion());
    }

    @Test
    public void removalDataParsesWritesAndRejectsBadJson() throws Exception {
        // Region 1 is expected as the China region, and account_type 2 as the Facebook type.
        CGBaseRemovalAccountInfo info = CGBaseRemovalAccountInfo.getCGBaseRemovalAccountInfo("{\"region\":1,\"account_type\":2,\"fpid\":\"f\"}");
        assertEquals(CGAccountRegion.CGAccountRegionChina, info.getRegion());
        assertEquals(CGAccountType.Facebook, info.getAccountType());
        JSONObject written = new JSONObject(info.toJsonString());
        assertEquals(1, written.getInt("region"));
        assertEquals(2, written.getInt("account_type"));
        // A field absent from the input is left out of the written JSON rather than written empty.
        assertTrue(!written.has("email"));
        assertEquals(CGAccountType.Facebook, CGBaseRemovalAccountInfo.getCGBaseRemovalAccountInfo(info.toJsonString()).getAccountType());
        // Text that isn't JSON gives null instead of throwing.
        assertNull(CGBaseRemovalAccountInfo.getCGBaseRemovalAccountInfo("not json"));

        CGRemovalAccountVerifyData verify = CGRemovalAccountVerifyData.getCGRemovalAccountVerifyData("{\"region\":0,\"account_type\":1,\"idCardName\":\"\"}");
        // The empty idCardName is dropped on writing, so only region and account_type remain.
        assertEquals("{\"region\":0,\"account_type\":1}", verify.toJsonString());
        assertEquals(CGAccountType.Email, CGRemovalAccountVerifyData.getCGRemovalAccountVerifyData(verify.toJsonString()).getAccountType());
        // region is required here
        assertNull(CGRemovalAccountVerifyData.getCGRemovalAccountVerifyData("{\"account_type\":1}"));
    }

    @Test
    public void payOrderChecksWritesAndReadsBack() throws Exception {
        CGMediaChPayOrderParams order = new CGMediaChPayOrderParams();
        order.setAmount("0");
        // checkAvailable lists each missing field, comma-separated, before "are lost!". An amount
        // of "0" counts as missing, and an empty result means the order is complete.
        assertEquals("productName,ProductId,amount,are lost!", order.checkAvailable());
        order.setProductName("Gems");
        order.setProductId("g100");
        order.setAmount("499");
        order.setOrderId("o1");
        assertEquals("", order.checkAvailable());
        // A decimal amount such as "4.99" is rejected as well, so only whole-number amounts like
        // "499" pass.
        order.setAmount("4.99");
        assertEquals("amount,are lost!", order.checkAvailable());
        order.setAmount("499");

        JSONObject json = new JSONObject(order.toJsonString());
        // The JSON form writes orderId as pre_order_id and an unset server id as an empty string,
        // and it leaves out the unset through_cargo.
        assertEquals("o1", json.getString("pre_order_id"));
        assertEquals("", json.getString("server_id"));
        assertTrue(!json.has("through_cargo"));
        // The map form keeps the setter names and omits the unset payServerId.
        HashMap<String, String> map = order.toHashMap();
        assertEquals("o1", map.get("orderId"));
        assertTrue(!map.containsKey("payServerId"));

        CGMediaChPayOrderParams back = CGMediaChPayOrderParams.jsonStrToObject(order.toJsonString());
        assertEquals("g100", back.getProductId());
        // Parsing the JSON form back restores the product id but leaves the order id null.
        // Malformed JSON gives null.
        assertNull(back.getOrderId());
        assertNull(CGMediaChPayOrderParams.jsonStrToObject("{bad"));
    }

    @Test
    public void stringBuilderWriterCollectsWrites() {
        LibStringBuilderWriter writer = new LibStringBuilderWriter();
        writer.write("a");
        writer.write((String) null);
        writer.append(null);
        writer.write(new char[]{'x', 'b', 'c'}, 1, 2);
        writer.getBuilder().append('!');
        // The two null writes together add a single "null" to the text. The array write takes 2
        // chars from index 1, giving "bc". getBuilder is the same builder that toString reads, so
        // the '!' appended to it shows up as well.
        assertEquals("anullbc!", writer.toString());
    }
}

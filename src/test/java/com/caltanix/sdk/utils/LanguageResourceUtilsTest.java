/*
 * Checks where LanguageResourceUtils takes its string table from: the bundled assets, the CDN
 * served by VendorServer, or the database copy saved under the table's md5 and language folder.
 * setUp clears the static caches and the database singleton by reflection, fixes the default
 * locale, and points the sandbox environment's CDN at the local server, so each test starts with
 * nothing loaded. CDN requests are waited for with TestLoopers.await, while the database reads are
 * checked right away. text(i) reads the content of the i-th entry of the current table.
 */
package com.caltanix.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.TestLoopers;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.StringValuesBean;
import com.caltanix.sdk.utils.SystemUtil.CGLanguage;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageResourceUtilsTest {
    /**
     * A pt-rBR table whose second entry reads "Voltar". The bundled pt table gives "Cancelar" at
     * the same index, so text(1) tells which source is in use.
     */
    private static final String PT = "<resources><string name=\"fp__ok\">Sim</string><string name=\"fp__cancel\">Voltar</string></resources>";
    private Activity activity;
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        clear(LanguageResourceUtils.class, "stringBean");
        clear(LanguageResourceUtils.class, "gameLanguageCode");
        clear(NetworkUtils.class, "requestQueue");
        clear(CGDBInstance.class, "instance");
        // The device locale decides how a bare "zh" is split, so it is fixed to US before each
        // test.
        Locale.setDefault(Locale.US);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "1001", "key");
        // The server's key matches the one given to ContextConstantUtils.
        server = new VendorServer("key");
        // putStringTable's first argument names the same "sandbox" environment set here.
        RuntimeConstantsUtils.setEnvironment("sandbox");
        RuntimeConstantsUtils.setResourceCdnUrl(server.url() + "/cdn/");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(int index) throws Exception {
        return LanguageResourceUtils.getStringBean().getStrings().getJSONObject(index).getString("content");
    }

    /** Without a loaded table getStringBean answers an empty one under the stored md5, so the strings are waited for too. */
    private static boolean loaded(String md5) {
        StringValuesBean bean = LanguageResourceUtils.getStringBean();
        return md5.equals(bean.getMd5()) && bean.getStrings().length() > 0;
    }

    /** Locale set, bundled table, then the CDN's table (md5 saved, stored), then the database with the server stopped. */
    @Test
    public void tableComesFromAssetsThenCdnThenDatabase() throws Exception {
        server.putStringTable("sandbox", "values-pt-rBR", PT);
        LanguageResourceUtils.setGameLanguage(CGLanguage.Portuguese);
        assertEquals("pt", activity.getResources().getConfiguration().locale.getLanguage());
        LanguageResourceUtils.setDefaultResource();
        // Index 1 is fp__cancel, and "Cancelar" is its bundled value.
        assertEquals("Cancelar", text(1));

        String md5 = server.resourceMd5("sandbox");
        LanguageResourceUtils.requestResourceMd5();
        // The md5 request and the table download after it answer asynchronously, so the test waits
        // until the bean carries the server's md5.
        assertTrue(TestLoopers.await(() -> md5.equals(LanguageResourceUtils.getStringBean().getMd5()), 10));
        assertEquals(md5, LocalStorageUtils.retrieve(activity, "resource_md5", null));
        // The code "pt" is stored with the folder suffix "pt-rBR" that the table was published
        // under.
        assertEquals("pt-rBR", LanguageResourceUtils.getStringBean().getLang());
        assertEquals("Voltar", text(1));

        server.stop();
        LanguageResourceUtils.setDefaultResource();
        // With the server stopped, this read can only come from the database copy saved during the
        // download, and it is checked without waiting.
        LanguageResourceUtils.requestResource(md5, "pt");
        assertEquals(md5, LanguageResourceUtils.getStringBean().getMd5());
        assertEquals("Voltar", text(1));
    }

    /** A bare "zh" splits by device country; the Chinese codes set split locales; "en" reads the unqualified folder; a missing asset keeps the table. */
    @Test
    public void languageCodesMapToFolders() throws Exception {
        // Two tables under md5 "m1"; each entry's content names its folder, so text(0) shows which
        // one was picked.
        for (String lang : new String[]{"zh-rCN", "zh-rTW"}) {
            CGDBInstance.getInstance().addStringBean(new StringValuesBean("m1", lang,
                    new JSONArray().put(new JSONObject().put("name", "fp__ok").put("content", lang))));
        }
        // Example: a device locale of zh-SG turns "zh" into zh-rTW, and zh-CN turns it into
        // zh-rCN.
        Locale.setDefault(new Locale("zh", "SG"));
        LanguageResourceUtils.requestResource("m1", "zh");
        assertEquals("zh-rTW", text(0));
        Locale.setDefault(Locale.CHINA);
        LanguageResourceUtils.requestResource("m1", "zh");
        assertEquals("zh-rCN", text(0));

        LanguageResourceUtils.setGameLanguage(CGLanguage.TraditionalChinese);
        assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().locale);
        LanguageResourceUtils.setDefaultResource();
        // text(0) is still "zh-rCN", the table loaded by the previous requestResource.
        assertEquals("zh-rCN", text(0));

        LanguageResourceUtils.setGameLanguageCode("en");
        LanguageResourceUtils.setDefaultResource();
        // "en" reads the default folder, whose fp__cancel is "Cancel".
        assertEquals("Cancel", text(1));
    }

    /** A changed md5 forces a new download; a language the CDN lacks leaves the table in use. */
    @Test
    public void changedMd5DownloadsAgainAndFailureKeepsTable() throws Exception {
        server.putStringTable("sandbox", "values-pt-rBR", PT);
        String first = server.resourceMd5("sandbox");
        LanguageResourceUtils.setGameLanguageCode("pt");
        LanguageResourceUtils.requestResourceMd5();
        assertTrue(TestLoopers.await(() -> loaded(first), 10));

        // Changing one string gives the server a new md5, different from the one stored.
        server.putStringTable("sandbox", "values-pt-rBR", PT.replace("Voltar", "Sair"));
        String second = server.resourceMd5("sandbox");
        assertFalse(first.equals(second));
        LanguageResourceUtils.requestResourceMd5();
        assertTrue(TestLoopers.await(() -> loaded(second), 10));
        assertEquals(second, LocalStorageUtils.retrieve(activity, "resource_md5", null));
        assertEquals("Sair", text(1));
        // The first download stays in the database under its own md5.
        assertTrue(CGDBInstance.getInstance().languageStrHasExist(first, "pt-rBR"));

        LanguageResourceUtils.setGameLanguageCode("fr");
        LanguageResourceUtils.requestResourceMd5();
        // Waits the full time on purpose, so the failing request has finished before the checks.
        TestLoopers.await(() -> false, 10);
        assertEquals("Sair", text(1));
        // Nothing is saved for "fr" under the current md5.
        assertFalse(CGDBInstance.getInstance().languageStrHasExist(second, "fr"));
    }
}

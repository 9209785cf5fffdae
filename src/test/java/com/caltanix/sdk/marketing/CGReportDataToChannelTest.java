/*
 * Checks the paid-order reporting flow against a stub server. For one order, or for everything
 * pending at login, report data is fetched from the configured host, handed to the channel
 * callback, and the result is posted back. setConfig sets the host, the paths and small delays.
 * Queued handler messages on the singleton are removed before each test, so polls from an earlier
 * test can't run. retryIndex shows how far the retry back-off has gone.
 */
package com.caltanix.sdk.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.TestLoopers;
import com.caltanix.sdk.marketing.reportdata.CGReportDataToChannel;
import com.caltanix.sdk.marketing.reportdata.SendData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class CGReportDataToChannelTest {
    private VendorServer server;
    private final List<SendData> sent = new CopyOnWriteArrayList<>();
    private final CGReportDataToChannel report = CGReportDataToChannel.getInstance();

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "1001", "key");
        ContextConstantUtils.getCurrentUser().setUid("p1");
        server = new VendorServer("key");
        report.removeAllHandleMessages();
        // Delays of 1 keep each poll short enough to finish inside the await limits.
        report.setConfig("{\"android_report_host\":\"" + server.url() + "\",\"android_get_report_data\":\"/get_report_data\","
                + "\"android_report_result\":\"/report_result\",\"android_report_initial_delay\":1,\"android_report_basic_delay\":1}");
        report.setCGReportDataToChannelCallback(sent::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paidOrderReachesTheChannelAfterItsDelayAndIsConfirmed() throws Exception {
        // The order's last argument, 3, is expected back as the posted result under report id r1.
        server.addPaidOrder("p1", "o1", 499, 3);
        report.startExecuteGetReportData("o1");
        assertTrue(TestLoopers.await(() -> server.reportResults.size() == 1, 20));
        assertEquals(1, sent.size());
        assertEquals(499, sent.get(0).getAmount());
        assertEquals("3", server.reportResults.get("r1"));
    }

    @Test
    public void payCallRetriesWithBackoffUntilTheOrderIsThere() throws Exception {
        report.startExecuteGetReportData("o2");
        // Before the order exists each poll fails and retryIndex rises. Once the order is added,
        // the next poll succeeds and retryIndex returns to 0.
        assertTrue(TestLoopers.await(() -> report.retryIndex.get() > 0, 10));
        server.addPaidOrder("p1", "o2", 100, 0);
        assertTrue(TestLoopers.await(() -> sent.size() == 1, 20));
        assertEquals(0, report.retryIndex.get());
    }

    @Test
    public void payCallGivesUpWhenTheOrderStaysUndelivered() throws Exception {
        // This config sets a retry count of 1 and has no report_result path.
        report.setConfig("{\"android_report_host\":\"" + server.url() + "\",\"android_get_report_data\":\"/get_report_data\","
                + "\"android_report_initial_delay\":1,\"android_report_basic_delay\":1,\"android_report_retry_count\":1}");
        server.addUndeliveredOrder("p1", "o5");
        report.startExecuteGetReportData("o5");
        // the first poll retries once, the second one is over the budget and stops
        assertTrue(TestLoopers.await(() -> report.retryIndex.get() == 2, 10));
    }

    @Test
    public void loginCallAsksForEverythingPendingButNeedsAUser() throws Exception {
        server.addPaidOrder("p1", "o3", 10, 0);
        server.addPaidOrder("p1", "o4", 20, 0);
        // With an empty uid the login fetch delivers nothing. Two simulated seconds pass to give
        // any delivery time to show up.
        ContextConstantUtils.getCurrentUser().setUid("");
        report.startLoginGetReportData();
        TestLoopers.await(() -> false, 2);
        assertEquals(0, sent.size());

        ContextConstantUtils.getCurrentUser().setUid("p1");
        report.startLoginGetReportData();
        // With a user set, one login fetch delivers both pending orders.
        assertTrue(TestLoopers.await(() -> sent.size() == 2, 10));
    }
}

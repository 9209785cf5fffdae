package com.caltanix.sdk.domain;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks which of a module's domains answers. The checks run one after another on a worker
 * thread, and the callback is called on that thread.
 */
public class CGDomainConnectivityChecker {
    private static final String LOG_TAG = "CGDomainConnectivityChecker";
    private static final int TIMEOUT_MS = 5000;

    private static final CGDomainConnectivityChecker instance = new CGDomainConnectivityChecker();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, LOG_TAG);
        thread.setDaemon(true);
        return thread;
    });

    private CGDomainConnectivityChecker() {
    }

    public static CGDomainConnectivityChecker getInstance() {
        return instance;
    }

    /**
     * Tries the domains in order. The first one that gives any HTTP answer is reported with the
     * address its host resolved to; when none does, DomainUnreachable with the list as extra.
     */
    public void registerDomainConnectivityInfo(final CGDomainConnectivityInfo info) {
        worker.execute(() -> {
            for (String domain : info.getDomains()) {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(domain);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.getResponseCode();
                    String address = InetAddress.getByName(url.getHost()).getHostAddress();
                    info.getCallback().domainConnectivityCheckCallback(null, domain, address);
                    return;
                } catch (Exception e) {
                    LogUtil.terminal(LogUtil.LogType.w, null, LOG_TAG, info.getModule() + ": " + domain + " unreachable: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            info.getCallback().domainConnectivityCheckCallback(
                    CGError.DomainUnreachable.setExtra(info.getDomains().toString()), null, null);
        });
    }
}

// Stand-in for Firebase Dynamic Links, the Google service that turns an app's long link into a
// short one on the app's link domain and tells the app which long link a short one stands for.
// In-process: it keeps the links it shortened; answers arrive on the main looper, as the
// service's would.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseDynamicLinks {

    public interface Callback {
        /** error is null on success; link may then be null when there is nothing to give. */
        void onResult(Uri link, String error);
    }

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();
    private static final String TOKEN_CHARS = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final Map<String, Uri> shortLinks = new HashMap<>();
    private final Set<String> domains = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    /**
     * The long link is the link domain with the deep link in its "link" parameter; the short link
     * is that domain plus a new token.
     */
    public synchronized void shorten(Uri longLink, Callback callback) {
        if (longLink == null || longLink.getQueryParameter("link") == null) {
            answer(callback, null, "long link without a link parameter: " + longLink);
            return;
        }
        Uri domain = longLink.buildUpon().clearQuery().fragment(null).build();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            token.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
        }
        Uri shortLink = domain.buildUpon().appendPath(token.toString()).build();
        shortLinks.put(shortLink.toString(), longLink);
        domains.add(domain.toString());
        answer(callback, shortLink, null);
    }

    /**
     * Gives the deep link of a short link this service made. A link on another domain (or none) is
     * not a dynamic link and gives null; an unknown token on a served domain is an error.
     */
    public synchronized void resolve(Uri link, Callback callback) {
        Uri longLink = link == null ? null : shortLinks.get(link.toString());
        if (longLink != null) {
            answer(callback, Uri.parse(longLink.getQueryParameter("link")), null);
        } else if (link != null && link.getLastPathSegment() != null && domains.contains(
                link.toString().substring(0, link.toString().lastIndexOf('/')))) {
            answer(callback, null, "unknown short link: " + link);
        } else {
            answer(callback, null, null);
        }
    }

    private static void answer(Callback callback, Uri link, String error) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(link, error));
    }
}

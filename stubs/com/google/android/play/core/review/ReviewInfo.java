// Stand-in for Play in-app review's ReviewInfo (com.google.android.play.core.review): the ticket a
// review request hands back, which a later review flow of the same app takes.
package com.google.android.play.core.review;

public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}

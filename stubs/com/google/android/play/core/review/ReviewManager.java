// Stand-in for Play in-app review's ReviewManager (com.google.android.play.core.review), the Play
// store's review service, in process: a request hands back a ReviewInfo for the calling app, and a
// flow launched with it completes; a ticket of another app fails.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Task<ReviewInfo> task = new Task<>();
        task.complete(new ReviewInfo(context.getPackageName()), null);
        return task;
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Task<Void> task = new Task<>();
        if (!activity.getPackageName().equals(reviewInfo.packageName)) {
            task.complete(null, new IllegalArgumentException("ReviewInfo of another app: " + reviewInfo.packageName));
        } else {
            task.complete(null, null);
        }
        return task;
    }
}

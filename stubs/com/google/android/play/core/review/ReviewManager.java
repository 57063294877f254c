// Stand-in for Play Core's ReviewManager (there is no store on this device): requestReviewFlow
// fails unless a test's own call to setReviewAvailable(true) says a review may be asked for;
// launchReviewFlow logs under the tag "Review" and completes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    private static boolean reviewAvailable = false;

    public static void setReviewAvailable(boolean available) {
        reviewAvailable = available;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return reviewAvailable ? new Task<>(new ReviewInfo(), true) : new Task<>(null, false);
    }

    /**
     * Always completes successfully, as the real flow does whether or not a dialog appeared; here
     * nothing appears.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("Review", "review flow launched from " + activity.getLocalClassName());
        return new Task<>(null, true);
    }
}

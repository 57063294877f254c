// Stand-in for Play Core's ReviewInfo: what requestReviewFlow hands to launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
}

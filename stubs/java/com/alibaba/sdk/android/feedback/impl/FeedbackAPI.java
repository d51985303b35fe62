/* Stand-in for the Alibaba feedback SDK's FeedbackAPI (no registry serves it). */
package com.alibaba.sdk.android.feedback.impl;

/**
 * The feedback service is not here, so opening its page opens nothing.
 */
public class FeedbackAPI {

	public static void openFeedbackActivity() {
	}
}

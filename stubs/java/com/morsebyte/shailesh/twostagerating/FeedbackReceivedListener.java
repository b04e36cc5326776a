/* Stand-in for the two-stage rating prompt library (com.morsebyte.shailesh.twostagerating): receives
 * the text of the feedback dialog. Not the real library. */
package com.morsebyte.shailesh.twostagerating;

public interface FeedbackReceivedListener {
    void onFeedbackReceived(String feedback);
}

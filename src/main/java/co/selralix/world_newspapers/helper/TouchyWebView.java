/*
 * A WebView that tells its WebViewActivity to hide or show the floating button as the page
 * scrolls. Until setWebViewActivity is called, scrolling notifies nothing.
 */
package co.selralix.world_newspapers.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import co.selralix.world_newspapers.WebViewActivity;

/**
 * The reader's WebView: scrolling down hides the activity's FAB, scrolling up shows it again.
 */
public class TouchyWebView extends WebView {
    private WebViewActivity mWebViewActivity;

    public TouchyWebView(Context context) {
        super(context);
    }

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWebViewActivity(WebViewActivity webViewActivity) {
        this.mWebViewActivity = webViewActivity;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mWebViewActivity == null) {
            return;
        }
        // t is the new vertical scroll offset. A value above oldt means the user scrolled down the
        // page. Equal values, as in a purely horizontal scroll, change nothing.
        if (t > oldt) {
            mWebViewActivity.hideFab();
        } else if (t < oldt) {
            mWebViewActivity.showFab();
        }
    }
}

/*
 * Keeps a row of tab views in step with a ViewPager. setViewPager builds one tab per adapter page
 * from the ids given to setCustomTabView, and an internal listener re-marks the selected tab
 * whenever the pager changes page. TabStrip, the only child of this scroll view, draws the bar
 * under the tab at its mSelectedPosition. setCustomTabView has to come before setViewPager,
 * because the ids are read while the tabs are inflated.
 */
package co.selralix.world_newspapers.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip with one tab per page of a ViewPager. A tab shows the page title, a tap
 * selects its page, and the selected tab is underlined and scrolled into view. Page events are
 * passed on to the listener given with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip mTabStrip;
    /**
     * Both ids stay 0 until setCustomTabView sets them, and 0 names no layout resource to inflate.
     */
    private int mTabViewLayoutId, mTabViewTextViewId;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private final InternalViewPagerListener mInternalListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so a few tabs fill the row instead of
        // bunching at the left.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used; with no arguments the bar falls back to white.
        mTabStrip.mIndicatorPaint.setColor(colors.length > 0 ? colors[0] : Color.WHITE);
        mTabStrip.invalidate();
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed and the listener is detached from any earlier pager first. That
        // way, calling this again leaves neither duplicate tabs nor double callbacks.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }
        mViewPager = viewPager;
        // With no pager or no adapter, the strip stays empty and no listener is attached.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(mInternalListener);
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tabTitleView = tabView.findViewById(mTabViewTextViewId);
            tabTitleView.setText(adapter.getPageTitle(i));
            // An anonymous class may only capture effectively final locals, so each listener gets
            // its own copy of i.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Marks the current page right away, because the listener added above only reports page
        // changes made after it was attached.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // Exactly one tab gets the selected state, which state lists in the tab layout can
            // react to. A position outside 0 to count-1 deselects every tab.
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.mSelectedPosition = position;
        mTabStrip.invalidate();
        final View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            // The scroll is posted so it runs after the next layout pass, when a freshly inflated
            // tab has its real left edge rather than 0.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(selected.getLeft(), 0);
                }
            });
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; draws the underline below the selected one.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private int mSelectedPosition;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw by default; this turns drawing back
            // on so the bar appears.
            setWillNotDraw(false);
            mIndicatorPaint.setColor(Color.WHITE);
            // This is 3 dp in pixels; at density 3.0 the bar is 9 px tall.
            mIndicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(mSelectedPosition);
            if (selected != null) {
                // The bar spans the selected tab from left to right and fills the bottom
                // mIndicatorHeight pixels of the strip. No bar is drawn while mSelectedPosition
                // names no child.
                canvas.drawRect(selected.getLeft(), getHeight() - mIndicatorHeight, selected.getRight(), getHeight(), mIndicatorPaint);
            }
        }
    }
}

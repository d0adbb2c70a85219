/*
 * Builds a horizontal row of seven clickable title tabs and draws an underline indicator beneath
 * the selected one. An internal pager listener records the current page index and scroll fraction
 * in selectedPosition and selectionOffset. It then re-centres the strip and redraws, so
 * dispatchDraw can slide the indicator between two tabs as the pager moves. A tab click only calls
 * setCurrentItem, so highlighting still comes back through the listener. setViewPager must be
 * called before clicks have any effect.
 */
package view.containers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for the library pager. The pager adapter has no page titles, so the titles of the
 * seven pages are fixed here. Page changes of the pager are forwarded to the listener set with
 * setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The array order is the tab order; tab i switches the pager to page i, so it must match the
     * pager's page order.
     */
    private static final String[] TITLES = {"Songs", "Albums", "Artists", "Genres", "Playlists", "Folders", "Radio"};

    private LinearLayout tabStrip;
    private Paint indicatorPaint;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Index of the tab the indicator starts from; children past the end give no tab, and then
     * nothing is drawn or scrolled.
     */
    private int selectedPosition;
    /**
     * Fraction from 0 to just under 1 of the way from the selected tab toward the next one, as
     * reported by the pager.
     */
    private float selectionOffset;

    /**
     * Single listener instance, so setViewPager can remove exactly what it added when the pager
     * changes.
     */
    private final ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            scrollToTab();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // A settled selection has no partial offset, so the indicator snaps fully under the
            // new tab.
            selectionOffset = 0;
            scrollToTab();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingTabLayout(Context context) {
        super(context);
        init();
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        // With fillViewport the strip is at least as wide as this view, so the weight-1 tabs share
        // any spare width instead of bunching at the left.
        setFillViewport(true);
        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.WHITE);
        tabStrip = new LinearLayout(getContext());
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 14dp converted to pixels for the current screen density and used on all four sides of
        // every tab.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (int i = 0; i < TITLES.length; i++) {
            // Copied into a final local so each click listener keeps its own tab index rather than
            // the loop variable.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(TITLES[i]);
            tab.setAllCaps(true);
            tab.setTextColor(Color.WHITE);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Called on every resume; the pager listener is added only once per pager.
     */
    public void setViewPager(ViewPager pager) {
        // Re-adding on every call would make the internal listener fire several times per event,
        // so it is only moved when a different pager arrives; pager must not be null.
        if (viewPager != pager) {
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(internalListener);
            }
            viewPager = pager;
            viewPager.addOnPageChangeListener(internalListener);
        }
        // Syncs the indicator with the pager's page even when the pager is unchanged, since its
        // page may have moved meanwhile.
        selectedPosition = viewPager.getCurrentItem();
        selectionOffset = 0;
        scrollToTab();
    }

    /**
     * Only one outside listener is kept; a new call replaces the old one, and null turns
     * forwarding off.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used, so at least one must be passed.
        indicatorPaint.setColor(colors[0]);
        invalidate();
    }

    private void scrollToTab() {
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab != null) {
            int offset = (int) (selectionOffset * tab.getWidth());
            // Centres the tab, shifted by the scroll fraction: for tab left 300, width 200, offset
            // 0.5 and view width 600, it scrolls to 300 + 100 - 200 = 200; HorizontalScrollView
            // clamps out-of-range values.
            scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the indicator bar lands on top of the tab text and
        // backgrounds.
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab != null) {
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = tabStrip.getChildAt(selectedPosition + 1);
            // While the pager scrolls, the indicator moves toward the next tab by the same fraction.
            if (next != null && selectionOffset > 0f) {
                // Linear blend of both edges: left 0, next left 200 and offset 0.25 give a left
                // edge of 50.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            float thickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            // A 3dp bar flush with the bottom edge of this view, spanning the blended tab edges.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), indicatorPaint);
        }
    }
}

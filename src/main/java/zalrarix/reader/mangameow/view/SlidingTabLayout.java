/*
 * A horizontally scrolling row of TextView tabs bound to a ViewPager. setViewPager rebuilds one
 * tab per adapter page inside the inner TabStrip and registers one page-change listener. That
 * listener passes the pager's position and fractional offset to TabStrip.setSelection, which
 * redraws the indicator, and to scrollToTab, which scrolls the row. Tab clicks go the other way
 * and set the pager's current item. The listener's scrollState records whether the pager is
 * moving, so onPageSelected leaves placement to onPageScrolled during a swipe, and the return to
 * idle snaps everything onto the current page.
 */
package zalrarix.reader.mangameow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs for a ViewPager, one tab per page title. Tapping a tab selects its page; the
 * strip follows the pager: an indicator bar under the selected tab moves with swipes, and the
 * strip scrolls so that the selected tab stays in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the indicator bar under the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;
    private static final int INDICATOR_HEIGHT_DIPS = 3;
    /**
     * Gap kept between the left edge and the tab scrolled to, except for the first tab at rest,
     * which sits flush at zero.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

    private final TabStrip tabStrip;
    private final int titleOffset;
    /**
     * One instance for the layout's whole life, so setViewPager can remove exactly this object
     * from the previous pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();
    private ViewPager viewPager;
    private TabColorizer tabColorizer;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the tabs share the width when they are narrower than the strip.
        setFillViewport(true);
        // Converted to pixels once here; at density 2.0 the 24 dips become 48 pixels.
        titleOffset = dipsToPixels(TITLE_OFFSET_DIPS);
        tabStrip = new TabStrip(context);
        // HorizontalScrollView takes a single direct child, so the strip holds every tab and the
        // scroll view scrolls the strip.
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        // Forces a redraw so the next onDraw asks the new colorizer; passing null brings back the
        // default colour through getIndicatorColor.
        tabStrip.invalidate();
    }

    /**
     * Builds the tabs from the pager's adapter and follows the pager from now on. Call it again
     * after giving the pager a new adapter: the tabs are built anew each time.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first, so passing null detaches from the old pager and leaves an
        // empty strip.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs, and the indicator then draws nothing because
        // onDraw finds no child at the selected position.
        if (adapter == null) {
            return;
        }
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves every tab: the tab's index in the strip is its page number,
                // and a view no longer in the strip gives -1 and is ignored.
                int index = tabStrip.indexOfChild(v);
                if (index >= 0) {
                    viewPager.setCurrentItem(index);
                }
            }
        };
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView();
            tab.setText(adapter.getPageTitle(i));
            tab.setSelected(i == current);
            tab.setOnClickListener(tabClickListener);
            // Weight 1 on a WRAP_CONTENT width, together with fillViewport, shares any spare width
            // equally among the tabs. When the tabs are wider than the view, they keep their
            // natural widths and the row scrolls.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the indicator and the scroll on the pager's current page at once, without waiting
        // for a page event.
        tabStrip.setSelection(current, 0f);
        scrollToTab(current, 0);
    }

    private TextView createTabView() {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = dipsToPixels(TAB_PADDING_DIPS);
        tab.setPadding(padding, padding, padding, padding);
        TypedValue background = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                background, true);
        tab.setBackgroundResource(background.resourceId);
        return tab;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Scrolls back to the pager's current tab each time the view is attached again.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so that the tab, moved on by offsetPixels, starts a little after the left edge.
     */
    private void scrollToTab(int tabIndex, int offsetPixels) {
        // Guards against positions outside the built tabs, for example when the adapter has more
        // pages than tabs, or none.
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        int target = tabStrip.getChildAt(tabIndex).getLeft() + offsetPixels;
        // Only the first tab at rest keeps target 0. With titleOffset 48, tab 2 at left 300
        // scrolls to 252, and tab 0 moved on by 30 pixels gives -18.
        if (tabIndex > 0 || offsetPixels > 0) {
            target -= titleOffset;
        }
        // HorizontalScrollView clamps scrollTo to its content range, so the -18 above ends at 0.
        scrollTo(target, 0);
    }

    private int dipsToPixels(int dips) {
        // The cast truncates toward zero: 3 dips at density 1.5 give 4.5, which becomes 4 pixels.
        return (int) (dips * getResources().getDisplayMetrics().density);
    }

    private int getIndicatorColor(int position) {
        if (tabColorizer != null) {
            return tabColorizer.getIndicatorColor(position);
        }
        return DEFAULT_INDICATOR_COLOR;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts idle, so a page selected before any drag is placed immediately by onPageSelected.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < 0 || position >= tabStrip.getChildCount()) {
                return;
            }
            // position is the page on the left of the current scroll, and positionOffset runs from
            // 0 up to just under 1 toward the next page.
            tabStrip.setSelection(position, positionOffset);
            // With position 1, offset 0.5 and tab 1 200 pixels wide, offsetPixels is 100, so the
            // strip scrolls to tab 1's left edge plus 100 minus titleOffset.
            int offsetPixels = (int) (positionOffset * tabStrip.getChildAt(position).getWidth());
            scrollToTab(position, offsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            // While the pager moves, onPageScrolled places the indicator.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setSelection(position, 0f);
                scrollToTab(position, 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before the idle check so onPageSelected sees the current state; reaching idle
            // snaps to the current item with offset 0, which clears any fraction left over from
            // the last scroll event.
            scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
                tabStrip.setSelection(viewPager.getCurrentItem(), 0f);
                scrollToTab(viewPager.getCurrentItem(), 0);
            }
        }
    }

    /**
     * The row of tabs; draws the indicator bar under the selected tab, part of the way to the
     * next tab while the pager is between them.
     */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // ViewGroups skip onDraw by default; without this line the indicator would never be
            // drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorHeight = dipsToPixels(INDICATOR_HEIGHT_DIPS);
        }

        void setSelection(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            // Nothing is drawn until a valid position is set; this also covers an empty strip.
            if (selectedPosition < 0 || selectedPosition >= count) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // The last tab has no next tab, so it keeps its own edges whatever the offset.
            if (selectionOffset > 0f && selectedPosition < count - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Linear blend between the two tabs: with offset 0.25, left 0 and right 200, and a
                // next tab at 200 to 350, the bar runs from 50 to 237.5.
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            // The colour follows selectedPosition, so during a swipe it changes only when the
            // position moves on to the next page.
            indicatorPaint.setColor(getIndicatorColor(selectedPosition));
            int height = getHeight();
            // The bar sits along the strip's bottom edge and is indicatorHeight pixels tall.
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }
    }
}

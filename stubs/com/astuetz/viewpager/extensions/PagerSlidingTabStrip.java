/*
 * Replacement for the PagerSlidingTabStrip library view: the served release lacks
 * setTabSelectTextColor and updateTabTextColor. One tab per page of the pager, titled by the
 * adapter's getPageTitle; a tap selects the page; the selected tab's text takes the select colour
 * and the indicator is drawn under it.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Extends LinearLayout, unlike the library class, which extends HorizontalScrollView, so tabs
 * wider than the strip are never scrolled into view.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    private ViewPager pager;
    private boolean shouldExpand;
    private int textColor = 0xFF666666;
    private int selectTextColor = 0xFF000000;
    private int textSize;
    /**
     * Eight raw pixels here; the library converts its default of 8 from dp.
     */
    private int indicatorHeight = 8;
    private int dividerPadding;
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    /**
     * The strip's own XML attributes are not read, unlike the library, which takes its colours and
     * sizes from them.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFF666666);
        dividerPaint.setColor(0x1A000000);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabTextColor();
            }
        });
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setTabSelectTextColor(int color) {
        selectTextColor = color;
        updateTabTextColor();
    }

    public void setTextSize(int px) {
        textSize = px;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setDividerPadding(int px) {
        dividerPadding = px;
        invalidate();
    }

    /**
     * The selected page's tab in the select colour, the others in the text colour.
     */
    public void updateTabTextColor() {
        int selected = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? selectTextColor : textColor);
        }
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setLayoutParams(shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            if (textSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        updateTabTextColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || getChildCount() == 0) {
            return;
        }
        // The indicator jumps to the current tab; the library slides it with the page scroll
        // offset.
        View tab = getChildAt(Math.min(pager.getCurrentItem(), getChildCount() - 1));
        canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(),
                indicatorPaint);
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            canvas.drawLine(child.getRight(), dividerPadding, child.getRight(),
                    getHeight() - dividerPadding, dividerPaint);
        }
    }
}

// Stands in for com.viewpagerindicator.CirclePageIndicator (ViewPagerIndicator 2.4.1, which only targets the old
// support-library ViewPager): a dot a page of an androidx ViewPager, the current one filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private float radius;
    private int current;

    public CirclePageIndicator(Context context) { this(context, null); }
    public CirclePageIndicator(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = 3 * getResources().getDisplayMetrics().density;
        fill.setColor(Color.WHITE);
        stroke.setColor(Color.WHITE);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(radius / 3);
    }

    /**
     * This stub accepts a pager with no adapter and then draws no dots, whereas the library's
     * CirclePageIndicator throws IllegalStateException for such a pager.
     */
    public void setViewPager(ViewPager view) {
        pager = view;
        pager.addOnPageChangeListener(this);
        current = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float r) { radius = r; stroke.setStrokeWidth(r / 3); requestLayout(); invalidate(); }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) { listener = l; }

    private int count() { return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount(); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int n = count();
        int w = (int) (getPaddingLeft() + getPaddingRight() + n * 2 * radius + Math.max(0, n - 1) * radius + 1);
        int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        float step = 3 * radius, cy = getHeight() / 2f;
        float x = (getWidth() - (n * 2 * radius + Math.max(0, n - 1) * radius)) / 2f + radius;
        for (int i = 0; i < n; i++, x += step) canvas.drawCircle(x, cy, radius, i == current ? fill : stroke);
    }

    /**
     * This stub only passes the scroll on, so the filled dot jumps at onPageSelected, whereas the
     * library's dot slides with the offset.
     */
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}

// Stand-in for PageIndicatorView (com.rd), which no registry serves here: a row of dots, one per
// page of a ViewPager, with the selected dot following the pager as it scrolls.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float padding;
    private int count;
    // The selected page, with the fraction the pager has scrolled towards the next one.
    private float selection;

    /**
     * The attributes are only passed to View: the radius, the gap and both colours stay at these
     * fixed values, whereas the library reads them, and its animation settings, from the layout's
     * attributes.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 6 * density;
        padding = 8 * density;
        unselectedPaint.setColor(Color.parseColor("#33ffffff"));
        selectedPaint.setColor(Color.WHITE);
    }

    public void setViewPager(final ViewPager pager) {
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    setCount(pager.getAdapter().getCount());
                }
            });
            setCount(pager.getAdapter().getCount());
        }
        selection = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                selection = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selection = position;
                invalidate();
            }
        });
        invalidate();
    }

    /**
     * This is private here, while the library's setCount is public, so in this stub the count only
     * follows the pager's adapter.
     */
    private void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count > 0 ? Math.round(count * 2 * radius + (count - 1) * padding) : 0;
        int height = Math.round(2 * radius);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) return;
        float rowWidth = count * 2 * radius + (count - 1) * padding;
        float startX = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * (2 * radius + padding), y, radius, unselectedPaint);
        }
        float selected = Math.max(0, Math.min(count - 1, selection));
        canvas.drawCircle(startX + selected * (2 * radius + padding), y, radius, selectedPaint);
    }
}

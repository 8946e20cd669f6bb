/*
 * Draws one coloured bar, a tab's width wide, at the left of its canvas, and moves it by scrolling
 * the view's content with a Scroller. smoothScrollTo starts the animation and computeScroll
 * applies it frame by frame. The tab count comes from getTabCount(), which subclasses override.
 */
package com.beltevan.chezuobiao_yh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.beltevan.chezuobiao_yh.R;

/**
 * Underline below a strip of 3 tabs, each a third of the screen wide. Callers move it with
 * smoothScrollTo(-index * screenWidth / 3, 0).
 */
public class SlidingView extends View {
    private final Scroller scroller;
    private final Paint paint = new Paint();

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setColor(getResources().getColor(R.color.deepcook));
    }

    protected int getTabCount() {
        return 3;
    }

    public void smoothScrollTo(int x, int y) {
        // A negative scrollX draws content further right; on a 1080 px screen with 3 tabs, x =
        // -720 puts the bar at 720..1080, under the third tab.
        scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar's width comes from the screen width, not the view's own width.
        int tabWidth = getResources().getDisplayMetrics().widthPixels / getTabCount();
        canvas.drawRect(0, 0, tabWidth, getHeight(), paint);
    }
}

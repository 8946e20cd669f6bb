/*
 * Holds two full-size pages stacked vertically and switches between them by scrolling the layout
 * itself. scrollY is 0 on the first page and one layout height on the second. A down event records
 * where the gesture started. Once a move passes the touch slop vertically and the page under the
 * finger cannot scroll that way any more, onInterceptTouchEvent takes the gesture and onTouchEvent
 * drags the scroll. On release, settle() picks a page using the 80 dp threshold and animates there
 * with the Scroller, and computeScroll applies each step. The touch methods and settle() share the
 * down*, dragging and page fields.
 */
package com.beltevan.chezuobiao_yh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two pages stacked vertically (its first and second child), each as large as the layout. Pulling
 * up past the end of the first page shows the second one and calls onDragNext(); pulling down at
 * the top of the second page goes back.
 */
public class DragLayout extends ViewGroup {

    public interface ShowNextPageNotifier {
        void onDragNext();
    }

    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Distance a pull must cover to change page: 80 dp, for example 160 px at density 2.
     */
    private final int threshold;
    private ShowNextPageNotifier nextPageListener;
    /**
     * The page scrollY rests on, 0 or 1; onLayout also uses it to restore the scroll.
     */
    private int page;
    private float downX;
    private float downY;
    /**
     * scrollY when the drag began; finger movement is measured from this base.
     */
    private int downScroll;
    private boolean dragging;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (80 * getResources().getDisplayMetrics().density);
    }

    public void setNextPageListener(ShowNextPageNotifier nextPageListener) {
        this.nextPageListener = nextPageListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets exactly the layout's own size, so a page fills the view whatever
            // its layout params ask.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i*height to (i+1)*height; with height 1000 the second page lies at
            // 1000..2000.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // Restores the page's scroll after a layout pass, but not while settle() is animating,
        // which would cut the animation short.
        if (scroller.isFinished()) {
            scrollTo(0, page * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the child, once checkDrag has
        // decided the pull belongs to the layout.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                // Claiming the down event keeps the move and up events coming when no child
                // consumed them.
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (dragging) {
                    // A finger moving down by d lowers scrollY by d from the drag's base, clamped
                    // to 0..height so neither end can be overpulled. With height 1000 on page 0, a
                    // finger moving up 300 px gives scrollY 300.
                    int y = downScroll - (int) (ev.getY() - downY);
                    scrollTo(0, Math.max(0, Math.min(getHeight(), y)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // How far the scroll has left its resting page; positive means towards the
                    // second page. Page 1 at height 1000 dragged to scrollY 800 gives -200, which
                    // beats a 160 px threshold and returns to page 0. A smaller pull snaps back
                    // through settle(page).
                    int moved = getScrollY() - page * getHeight();
                    if (page == 0 && moved > threshold) {
                        settle(1);
                    } else if (page == 1 && -moved > threshold) {
                        settle(0);
                    } else {
                        settle(page);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Runs while drawing: each frame applies the Scroller's current position and asks for
        // another frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        // A finger landing mid-settle stops the page where it is, and downScroll then takes that
        // position as its base.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        downScroll = getScrollY();
    }

    private void checkDrag(MotionEvent ev) {
        if (!dragging && shouldDrag(ev)) {
            dragging = true;
            // Re-basing at the moment the slop is passed keeps the page from jumping by the slop
            // distance when the drag starts.
            downY = ev.getY();
            downScroll = getScrollY();
        }
    }

    /** Pulling up on page 1 that cannot scroll further down, or down on page 2 at its top. */
    private boolean shouldDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        // Rejects moves shorter than the slop, moves more horizontal than vertical, and any move
        // when there is no second page.
        if (Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX) || getChildCount() < 2) {
            return false;
        }
        View child = getChildAt(page);
        float x = downX - child.getLeft();
        // Maps the down point into the current page's coordinates: add the layout's scroll,
        // subtract the page's top. For example, downY 50 on page 1 with scroll 1000 and top 1000
        // gives y 50.
        float y = downY + downScroll - child.getTop();
        if (page == 0 && dy < 0) {
            // On the first page, a pull up changes page only when nothing under the finger can
            // scroll further down.
            return !canScroll(child, 1, x, y);
        }
        if (page == 1 && dy > 0) {
            return !canScroll(child, -1, x, y);
        }
        return false;
    }

    /** Whether v, or a descendant under (x, y) in v's coordinates, can scroll in direction dir. */
    private boolean canScroll(View v, int dir, float x, float y) {
        // Tries the view itself, then its visible children that contain the point, from last to
        // first so the child drawn on top goes first. Each child's point adds the group's scroll
        // and subtracts the child's position.
        if (v.canScrollVertically(dir)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View c = group.getChildAt(i);
                float cx = x + group.getScrollX() - c.getLeft();
                float cy = y + group.getScrollY() - c.getTop();
                if (c.getVisibility() == VISIBLE && cx >= 0 && cx < c.getWidth() && cy >= 0 && cy < c.getHeight()
                        && canScroll(c, dir, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void settle(int newPage) {
        int target = newPage * getHeight();
        // 400 ms animation from the current scroll to the target page; invalidate() starts the
        // computeScroll loop.
        scroller.startScroll(0, getScrollY(), 0, target - getScrollY(), 400);
        invalidate();
        // Checked before page is updated, so onDragNext fires only on a move from the first page
        // to the second. It fires as the animation starts, not on snap-backs.
        if (newPage == 1 && page == 0 && nextPageListener != null) {
            nextPageListener.onDragNext();
        }
        page = newPage;
    }
}

/*
 * Draws the current item itself and slides to the next on a timer. startScroll swaps in the
 * pending items and schedules the next runnable. That runnable animates offset from 0 to 1,
 * advances position when the slide ends, and reposts itself. onDraw draws the current item shifted
 * up by offset and, during a slide, the next item one line below it. stopScroll, called on restart
 * and on detach, removes the runnable and cancels any slide.
 */
package com.beltevan.chezuobiao_yh.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line vertical ticker: shows its items in turn, each sliding up out of view as the next
 * slides in. Text size and colour come from the TextView attributes of the layout.
 */
public class ScrollTextView extends TextView {
    /**
     * Time an item rests before sliding; together with SLIDE_TIME it gives a 3.5 s cycle.
     */
    private static final long SHOW_TIME = 3000;
    private static final long SLIDE_TIME = 500;

    private String[] items = new String[0];
    /**
     * Set by setItems and copied into items only at startScroll.
     */
    private String[] pendingItems = new String[0];
    private int position;
    /**
     * Slide progress from 0 to 1; the shown item moves up by offset times the view height.
     */
    private float offset;
    private ValueAnimator animator;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With fewer than two items nothing slides and the runnable stops reposting itself.
            if (items.length < 2) {
                return;
            }
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(SLIDE_TIME);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offset = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    offset = 0f;
                    // Advances after each slide and wraps, so with 3 items index 2 goes back to 0.
                    position = (position + 1) % items.length;
                    invalidate();
                }
            });
            animator.start();
            // Reposts itself every 3500 ms: one slide plus one rest.
            postDelayed(this, SHOW_TIME + SLIDE_TIME);
        }
    };

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The items shown from the next startScroll(). */
    public void setItems(String[] items) {
        this.pendingItems = items == null ? new String[0] : items;
    }

    /**
     * (Re)starts the ticker from the first item.
     */
    public void startScroll() {
        // Stopping first keeps a restart from running two cycles. Cancelling a slide calls its end
        // callback, which advances position, so position is reset only after the stop.
        stopScroll();
        items = pendingItems;
        position = 0;
        offset = 0f;
        invalidate();
        // The first item rests a full SHOW_TIME before the first slide.
        postDelayed(next, SHOW_TIME);
    }

    /**
     * Index of the item now shown.
     */
    public int getCurrentPosition() {
        return position;
    }

    private void stopScroll() {
        removeCallbacks(next);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.length == 0) {
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        int height = getHeight();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Baseline that centres one line, raised by offset·height. With height 60 at offset 0.5 it
        // rises 30 px, and the next item, drawn 60 px lower, is half in view.
        float baseline = (height - paint.descent() - paint.ascent()) / 2f - offset * height;
        drawItem(canvas, paint, position, width, baseline);
        if (offset > 0f) {
            drawItem(canvas, paint, (position + 1) % items.length, width, baseline + height);
        }
    }

    private void drawItem(Canvas canvas, TextPaint paint, int index, float width, float baseline) {
        // A null item draws as empty, and text wider than the padded width is cut with an
        // ellipsis.
        String text = items[index] == null ? "" : items[index];
        CharSequence shown = TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END);
        canvas.drawText(shown, 0, shown.length(), getPaddingLeft(), baseline, paint);
    }
}

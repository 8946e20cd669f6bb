/*
 * Draws six sectors in alternating colours and a pointer at the top, turning the whole wheel by
 * the rotation field. loadLabels fills the sector texts once, at construction, from the saved
 * prize list. luckyStart records the target sector and runs an endless linear spin. luckyEnd then
 * replaces that spin with a slowing run that stops with the target under the pointer, so
 * luckyStart must run first to set target. Both animations write rotation and invalidate, and
 * onDraw reads it. animator holds whichever animation is running and is null when the wheel is
 * still.
 */
package com.beltevan.chezuobiao_yh.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Jiang;
import com.beltevan.chezuobiao_yh.util.SharedPreferenceHelper;

import java.util.List;

/**
 * Lottery wheel of six sectors under a pointer at 12 o'clock. Sector i shows the prize of reward
 * id i + 1 from the saved prize list (prefs "jiang"), the last one defaults to "谢谢参与".
 * luckyStart(index) spins fast towards sector index % 6; luckyEnd() slows it down to stop there
 * (about 2 s).
 */
public class LuckyPanView extends View {
    private static final int COUNT = 6;
    /**
     * 60 degrees per sector.
     */
    private static final float SWEEP = 360f / COUNT;

    private final String[] labels = new String[COUNT];
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path arc = new Path();
    private final int[] colors;

    private float rotation;
    /**
     * Sector 0..5 that luckyEnd stops on, set by luckyStart.
     */
    private int target;
    private ValueAnimator animator;

    public LuckyPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = new int[]{getResources().getColor(R.color.yellow), getResources().getColor(R.color.white)};
        textPaint.setColor(getResources().getColor(R.color.red));
        textPaint.setTextAlign(Paint.Align.CENTER);
        loadLabels(context);
    }

    private void loadLabels(Context context) {
        // The last sector keeps this text unless a prize with id 6 replaces it.
        labels[COUNT - 1] = "谢谢参与";
        String saved = new SharedPreferenceHelper(context, "jiang").getString("jiang");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        List<Jiang> prizes = JSONArray.parseArray(saved, Jiang.class);
        for (int i = 0; prizes != null && i < prizes.size(); i++) {
            int sector = i;
            try {
                // Ids are 1-based, so id 3 goes to sector 2; a non-numeric id falls back to the
                // prize's list position.
                sector = Integer.parseInt(prizes.get(i).getId()) - 1;
            } catch (NumberFormatException e) {
                // keep the list order
            }
            String prize = prizes.get(i).getPrize();
            // Out-of-range sectors and null prizes are skipped, and a later entry for the same
            // sector overwrites an earlier one.
            if (sector >= 0 && sector < COUNT && prize != null) {
                // A purely numeric prize such as 50 is shown as 50车币.
                labels[sector] = prize.matches("[0-9]+") ? prize + "车币" : prize;
            }
        }
    }

    /** Starts spinning; the wheel will stop on sector index (1..6, 6 being sector 0). */
    public void luckyStart(int index) {
        // Index 6 gives target 0; indexes 1..5 keep their value.
        target = index % COUNT;
        cancel();
        // One full turn every 400 ms without end; each value is added to the starting rotation, so
        // the spin continues from the current angle.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        final float start = rotation;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (start + (Float) animation.getAnimatedValue()) % 360f;
                invalidate();
            }
        });
        animator.start();
    }

    /** Slows the wheel down so that it stops with the chosen sector under the pointer. */
    public void luckyEnd() {
        cancel();
        float from = rotation;
        // Extra angle in 0..360 that brings rotation to -target*60 mod 360, where sector target is
        // centred under the pointer. Java's float % keeps the dividend's sign, hence the +360 and
        // the second %. Example: target 2, from 100 gives -220 % 360 = -220, then 140; the end
        // angle is 100+1080+140 = 1320, and 1320 % 360 = 240, which equals -120.
        float delta = ((-target * SWEEP - from) % 360f + 360f) % 360f;
        // Three whole turns come before the stop, spread over 2 s on a slowing curve.
        animator = ValueAnimator.ofFloat(from, from + 3 * 360f + delta);
        animator.setDuration(2000);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue() % 360f;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Marks the wheel as still, so isStart() turns false.
                animator = null;
            }
        });
        animator.start();
    }

    /** True while the wheel turns. */
    public boolean isStart() {
        return animator != null;
    }

    private void cancel() {
        if (animator != null) {
            // The field is cleared and the listeners removed before cancelling, so the cancelled
            // run's end callback does not run and isStart() is false at once.
            ValueAnimator running = animator;
            animator = null;
            running.removeAllListeners();
            running.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless spin when the view leaves the window.
        cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A square of the smaller measured side; when that side is 0, the larger side is used.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Only the left padding is taken off the radius.
        float radius = size / 2f - getPaddingLeft();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Room a label may use: three quarters of one sector's arc, for example 2π·300·0.75/6 ≈
        // 236 px at radius 300.
        float arcLength = (float) (Math.PI * 2 * radius * 0.75f / COUNT);
        for (int i = 0; i < COUNT; i++) {
            // sector i is centred at rotation + i * SWEEP, clockwise from 12 o'clock
            float startAngle = -90f + rotation + i * SWEEP - SWEEP / 2f;
            // Sectors alternate between the two colours by index.
            sectorPaint.setColor(colors[i % 2]);
            canvas.drawArc(oval, startAngle, SWEEP, true, sectorPaint);
            if (labels[i] != null) {
                textPaint.setTextSize(radius / 7f);
                float textWidth = textPaint.measureText(labels[i]);
                // A label that is too wide shrinks in proportion to fit 90% of that room. At
                // radius 300 the size starts near 42.9 px, and a text 300 px wide drops to
                // 42.9·212/300 ≈ 30.3 px.
                if (textWidth > arcLength * 0.9f) {
                    textPaint.setTextSize(radius / 7f * arcLength * 0.9f / textWidth);
                }
                arc.reset();
                arc.addArc(oval, startAngle, SWEEP);
                // The horizontal offset π·r/6 is half the sector's arc, so centred text sits
                // mid-sector; the r/4 vertical offset moves it from the rim towards the centre.
                canvas.drawTextOnPath(labels[i], arc, (float) (Math.PI * radius / COUNT), radius / 4f, textPaint);
            }
        }
        sectorPaint.setColor(textPaint.getColor());
        arc.reset();
        // Pointer triangle in the text colour, with a base r/6 wide on the circle's top edge and
        // its tip r/6 below.
        arc.moveTo(cx - radius / 12f, cy - radius);
        arc.lineTo(cx + radius / 12f, cy - radius);
        arc.lineTo(cx, cy - radius + radius / 6f);
        arc.close();
        canvas.drawPath(arc, sectorPaint);
    }
}

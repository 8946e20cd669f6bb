/*
 * Draws the normal horizontal progress bar, then writes the whole-number percentage centred on it
 * in 12 sp black text.
 */
package com.beltevan.chezuobiao_yh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with the percentage written in its middle.
 */
public class MyProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyProgressBar(Context context, AttributeSet attrs) {
        // The platform's horizontal style is passed as the default, so the bar is horizontal
        // without a style in the layout.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rounds down: 37 of 200 gives 18; a max of 0 shows 0 instead of dividing by zero.
        int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;
        // Centres the text vertically; ascent is negative, so subtracting the mean of descent and
        // ascent lowers the baseline from the middle.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(percent + "%", getWidth() / 2f, y, paint);
    }
}

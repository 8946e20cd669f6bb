package com.beltevan.chezuobiao_yh.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SlidingView for a strip of 4 tabs (underline a quarter of the screen wide).
 */
public class SlidingView2 extends SlidingView {

    public SlidingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getTabCount() {
        return 4;
    }
}

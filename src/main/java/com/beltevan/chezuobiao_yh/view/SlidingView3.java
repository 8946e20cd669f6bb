package com.beltevan.chezuobiao_yh.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SlidingView for a strip of 5 tabs (underline a fifth of the screen wide).
 */
public class SlidingView3 extends SlidingView {

    public SlidingView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getTabCount() {
        return 5;
    }
}

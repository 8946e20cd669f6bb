package com.beltevan.chezuobiao_yh.main.fragment;

import android.view.View;

import com.beltevan.chezuobiao_yh.adapteer.ImagpagerAdapter;

import java.util.List;

/**
 * The home banner carousel; same adapter as {@link ImagpagerAdapter}.
 */
public class MyPageAdapter extends ImagpagerAdapter {

    public MyPageAdapter(List<View> views) {
        super(views);
    }
}

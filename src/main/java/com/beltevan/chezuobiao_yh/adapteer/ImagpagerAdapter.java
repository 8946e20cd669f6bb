/*
 * Serves a fixed list of prepared views as pager pages, adding a view to the container when its
 * page is created and removing it when the page is destroyed.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播: pages over a list of ready-made views.
 */
public class ImagpagerAdapter extends PagerAdapter {

    private List<View> views;

    public ImagpagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a page matches only its own
        // view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

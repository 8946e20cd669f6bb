package com.beltevan.chezuobiao_yh.adapteer;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 引导页: a tap on the last page fires {@link OnJoin#join()}.
 */
public class GuideAdapter extends PagerAdapter {

    public interface OnJoin {
        void join();
    }

    private List<View> views;
    private OnJoin onJoin;

    public GuideAdapter(List<View> views, Activity activity, LinearLayout bottomLayout, OnJoin onJoin) {
        this.views = views;
        this.onJoin = onJoin;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        if (position == views.size() - 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onJoin.join();
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

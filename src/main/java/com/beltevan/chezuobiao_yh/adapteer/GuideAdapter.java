/*
 * Pages through the guide views as ImagpagerAdapter does, adding a click handler to the last page
 * only. Tapping that page stores isFirst as false in preferences and then calls the OnJoin
 * callback.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;

import java.util.List;

/**
 * 引导页: a tap on the last page marks the guide as seen ("isFirst", read by LaunchActivity) and fires
 * {@link OnJoin#join()}.
 */
public class GuideAdapter extends ImagpagerAdapter {

    public interface OnJoin {
        void join();
    }

    private Activity activity;
    private OnJoin onJoin;

    public GuideAdapter(List<View> views, Activity activity, LinearLayout bottomLayout, OnJoin onJoin) {
        super(views);
        this.activity = activity;
        this.onJoin = onJoin;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = (View) super.instantiateItem(container, position);
        // Only the last page, count minus one, reacts to taps; with three views that is position
        // 2.
        if (position == getCount() - 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved before join() runs, so it is stored even if join closes
                    // the activity.
                    DBSharedPreferences.getPreferences().init(activity).SaveResultBoolean("isFirst", false);
                    onJoin.join();
                }
            });
        }
        return view;
    }
}

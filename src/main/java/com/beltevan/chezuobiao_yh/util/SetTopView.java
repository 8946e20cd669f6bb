/*
 * Fills in a shared title bar found inside parentView: it sets the title text and either shows a
 * back icon that finishes the given activity or removes that icon.
 */
package com.beltevan.chezuobiao_yh.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;

/**
 * 标题栏：parentView中的R.id.title里有返回键R.id.back_img和标题R.id.title_text
 */
public class SetTopView {

    public SetTopView(final Activity activity, View parentView, int titleRes, boolean showBack) {
        // parentView must contain R.id.title with both child ids. findViewById returns null when
        // an id is missing, and the calls below would then throw.
        View title = parentView.findViewById(R.id.title);
        ((TextView) title.findViewById(R.id.title_text)).setText(titleRes);
        View back = title.findViewById(R.id.back_img);
        if (showBack) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This finishes the activity passed in, which the caller must make the one
                    // that owns the bar.
                    activity.finish();
                }
            });
        } else {
            // GONE, not INVISIBLE, so the hidden icon takes no space in the bar.
            back.setVisibility(View.GONE);
        }
    }
}

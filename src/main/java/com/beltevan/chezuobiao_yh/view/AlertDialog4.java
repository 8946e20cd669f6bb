package com.beltevan.chezuobiao_yh.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;

/**
 * Parking warning dialog (no-parking spot): the red-digit message, the days left on the user's
 * parking cover, a "nearby" link and the leave/park buttons.
 */
public class AlertDialog4 extends BaseAlertDialog<AlertDialog4> {

    public AlertDialog4(Context context) {
        super(context);
    }

    /**
     * Shows the days left (when restDay is set) and a link that runs nearbyListener.
     */
    public AlertDialog4 setText(String restDay, View.OnClickListener nearbyListener) {
        if (!TextUtils.isEmpty(restDay) && !restDay.equals("null")) {
            TextView days = text(14, 0xFF666666);
            days.setText("违停险剩余" + restDay + "天");
            addContent(days);
        }
        TextView nearby = text(14, context.getResources().getColor(R.color.deepcook));
        nearby.setText("附近停车 >");
        nearby.setPadding(0, dp(6), 0, 0);
        nearby.setOnClickListener(nearbyListener);
        addContent(nearby);
        return this;
    }
}

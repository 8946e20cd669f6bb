package com.beltevan.chezuobiao_yh.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.xinban.WeiTingBaobiao;

/**
 * Parking confirmation dialog ("确定停车" / "驾离此处"): image or background picture, message, the
 * days left on the parking cover or a link to buy one, and an optional close icon.
 */
public class AlertDialog2 extends BaseAlertDialog<AlertDialog2> {
    private LinearLayout parkButton;

    public AlertDialog2(Context context) {
        super(context);
    }

    /** Uses a drawable as the dialog's background. */
    public AlertDialog2 setllay(int drawableRes) {
        card.setBackgroundResource(drawableRes);
        return this;
    }

    /** 1 shows a close icon; closing makes the park button clickable again. */
    public AlertDialog2 setImag2(int show) {
        if (show == 1) {
            addCloseIcon(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parkButton != null) {
                        parkButton.setClickable(true);
                    }
                }
            });
        }
        return this;
    }

    /**
     * Shows the days left on the parking cover; without one, a link opens the purchase screen
     * (WeiTingBaobiao, request code 2) for this spot.
     */
    public AlertDialog2 setText(final String lat, final String lng, final String address, final String city,
            final String area, LinearLayout parkButton, String restDay, final String recordType) {
        this.parkButton = parkButton;
        TextView line = text(14, context.getResources().getColor(R.color.deepcook));
        if (!TextUtils.isEmpty(restDay) && !restDay.equals("null")) {
            line.setText("违停险剩余" + restDay + "天");
        } else {
            line.setText("购买违停险 >");
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AlertDialog2.this.parkButton != null) {
                        AlertDialog2.this.parkButton.setClickable(true);
                    }
                    Intent it = new Intent(context, WeiTingBaobiao.class);
                    it.putExtra("area", area);
                    it.putExtra("city", city);
                    it.putExtra("lat", lat);
                    it.putExtra("lng", lng);
                    it.putExtra("location", address);
                    it.putExtra("recordType", recordType);
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(it, 2);
                    } else {
                        context.startActivity(it);
                    }
                    dismiss();
                }
            });
        }
        addContent(line);
        return this;
    }
}

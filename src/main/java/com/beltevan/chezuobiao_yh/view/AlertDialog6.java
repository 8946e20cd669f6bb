package com.beltevan.chezuobiao_yh.view;

import android.content.Context;

/**
 * Fixed "not enough car coins" notice.
 */
public class AlertDialog6 extends BaseAlertDialog<AlertDialog6> {

    public AlertDialog6(Context context) {
        super(context);
    }

    /** Adds the single button that closes the dialog. */
    public AlertDialog6 setbat() {
        return setPositiveButton("知道了", null);
    }

    /** Sets the fixed title and message. */
    public AlertDialog6 setText() {
        return setTitle("提示").setMsg("您的车币不足");
    }
}

package com.beltevan.chezuobiao_yh.view;

import android.content.Context;

/**
 * Short notice after a report is submitted; setTitle(1) is the success title.
 */
public class AlertDialog5 extends BaseAlertDialog<AlertDialog5> {

    public AlertDialog5(Context context) {
        super(context);
    }

    public AlertDialog5 setTitle(int type) {
        return setTitle(type == 1 ? "提交成功" : "提交失败");
    }
}

package com.beltevan.chezuobiao_yh.view;

import android.content.Context;
import android.view.View;

/**
 * Result pop-up with an image, a message and a close icon; it closes only through the icon.
 */
public class AlertDialog3 extends BaseAlertDialog<AlertDialog3> {

    public AlertDialog3(Context context) {
        super(context);
        setCancelable(false);
    }

    public AlertDialog3 setimgebtn(View.OnClickListener listener) {
        addCloseIcon(listener);
        return this;
    }
}

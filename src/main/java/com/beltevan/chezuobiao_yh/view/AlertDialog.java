package com.beltevan.chezuobiao_yh.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * The app's builder-style dialog with an optional input field (coupon redeem code).
 */
public class AlertDialog extends BaseAlertDialog<AlertDialog> {
    private final EditText edit;

    public AlertDialog(Context context) {
        super(context);
        edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setVisibility(View.GONE);
        addContent(edit);
    }

    /** Shows the input field. */
    public AlertDialog setvisitiy3() {
        edit.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog sethint1(String hint) {
        edit.setHint(hint);
        return this;
    }

    /** The text typed in the input field. */
    public String getedict1() {
        return edit.getText().toString().trim();
    }
}

/*
 * Builds the whole pad in code: a top bar with a close icon and title, a bordered row of six
 * boxes, and a 4×3 keypad. Each key's click goes through press(), which edits the password buffer
 * and then redraws the boxes with showDots(). The sixth digit also calls the listener set through
 * setOnFinishInput. Callers read the digits with getStrPassword(), clear them with
 * Oncleannumber(), and attach their own close handling to getCancelImageView().
 */
package com.beltevan.chezuobiao_yh.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.util.AppInfoUtil;

/**
 * Six-digit pay-password pad: a close icon, a title, six boxes that show a dot per digit typed and
 * a number keypad. inputFinish() fires when the sixth digit is typed.
 */
public class PasswordView extends LinearLayout {
    private static final int LENGTH = 6;

    /**
     * Digits typed so far, never more than six.
     */
    private final StringBuilder password = new StringBuilder();
    private final TextView[] boxes = new TextView[LENGTH];
    private final ImageView cancel;
    /**
     * May be null; then reaching six digits only shows the dots.
     */
    private OnPasswordInputFinish onFinish;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        FrameLayout top = new FrameLayout(context);
        cancel = new ImageView(context);
        cancel.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        cancel.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cancel.setPadding(dp(12), dp(12), dp(12), dp(12));
        top.addView(cancel, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.LEFT | Gravity.CENTER_VERTICAL));
        TextView title = text(context, "请输入支付密码", 17, 0xFF333333);
        top.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        LinearLayout row = new LinearLayout(context);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(1, 0xFFCCCCCC);
        row.setBackground(border);
        // One pixel of padding keeps the border stroke from being covered by the boxes.
        row.setPadding(1, 1, 1, 1);
        // A plain ColorDrawable has no intrinsic size, so SizedColorDrawable supplies one for
        // these hairline dividers between boxes.
        row.setDividerDrawable(new SizedColorDrawable(0xFFCCCCCC));
        row.setShowDividers(SHOW_DIVIDER_MIDDLE);
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = text(context, "", 20, 0xFF333333);
            row.addView(boxes[i], new LayoutParams(dp(44), dp(44)));
        }
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER_HORIZONTAL;
        rowParams.topMargin = dp(24);
        rowParams.bottomMargin = dp(24);
        addView(row, rowParams);

        LinearLayout keypad = new LinearLayout(context);
        keypad.setOrientation(VERTICAL);
        // This grey shows through the 1 px top margins and dividers as the keypad's grid lines.
        keypad.setBackgroundColor(0xFFD5D5D5);
        // Read row by row as keys[r * 3 + c]; the empty entry is a blank cell left of 0, and 删除
        // deletes the last digit.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        for (int r = 0; r < 4; r++) {
            LinearLayout keyRow = new LinearLayout(context);
            keyRow.setDividerDrawable(new SizedColorDrawable(0xFFD5D5D5));
            keyRow.setShowDividers(SHOW_DIVIDER_MIDDLE);
            for (int c = 0; c < 3; c++) {
                // Zero width with weight 1 splits each row into three equal keys.
                keyRow.addView(key(context, keys[r * 3 + c]), new LayoutParams(0, dp(54), 1));
            }
            LayoutParams keyRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            keyRowParams.topMargin = 1;
            keypad.addView(keyRow, keyRowParams);
        }
        addView(keypad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinish) {
        this.onFinish = onFinish;
    }

    public String getStrPassword() {
        return password.toString();
    }

    public ImageView getCancelImageView() {
        return cancel;
    }

    /**
     * Clears the digits typed so far.
     */
    public void Oncleannumber() {
        // Empties the buffer and blanks every box.
        password.setLength(0);
        showDots();
    }

    private void press(String key) {
        // Deleting from an empty buffer does nothing.
        if (key.equals("删除")) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (password.length() < LENGTH) {
            password.append(key);
            if (password.length() == LENGTH && onFinish != null) {
                // The six dots are shown before the listener runs, and the method returns straight
                // after it, so nothing redraws after the callback.
                showDots();
                onFinish.inputFinish();
                return;
            }
        }
        showDots();
    }

    private void showDots() {
        for (int i = 0; i < LENGTH; i++) {
            boxes[i].setText(i < password.length() ? "●" : "");
        }
    }

    private View key(Context context, final String label) {
        // Single-character labels, the digits, get 24 sp; the other labels get 16 sp.
        TextView key = text(context, label, label.length() == 1 ? 24 : 16, 0xFF333333);
        // The blank cell gets flat grey and no click handler.
        if (label.length() == 0) {
            key.setBackgroundColor(0xFFEFEFEF);
            return key;
        }
        StateListDrawable background = new StateListDrawable();
        // Pressed shows light grey; the empty state set matches every state, so it has to be added
        // last.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFDDDDDD));
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        key.setBackground(background);
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                press(label);
            }
        });
        return key;
    }

    private TextView text(Context context, String s, int sp, int color) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    private int dp(int value) {
        // Converts dp to pixels for this view's context.
        return AppInfoUtil.dip2px(getContext(), value);
    }

    /** A 1 px divider for LinearLayout.setDividerDrawable. */
    static class SizedColorDrawable extends ColorDrawable {
        SizedColorDrawable(int color) {
            super(color);
        }

        /**
         * LinearLayout sizes dividers from the intrinsic width and height, so 1 gives a one-pixel
         * line in either orientation.
         */
        @Override
        public int getIntrinsicWidth() {
            return 1;
        }

        @Override
        public int getIntrinsicHeight() {
            return 1;
        }
    }
}

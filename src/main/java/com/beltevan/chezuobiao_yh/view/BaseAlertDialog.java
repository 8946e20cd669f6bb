/*
 * Builds the dialog's views in code: a transparent Dialog window holds a FrameLayout root, and on
 * it sits a white rounded card of stacked views. The image, title, message and button row start
 * hidden and appear only when a setter fills them. Subclasses add rows through addContent and a
 * corner icon through addCloseIcon. The self-typed generic parameter lets each chained setter
 * return the concrete subclass, so calls such as setTitle(...).setPositiveButton(...) keep the
 * subclass type.
 */
package com.beltevan.chezuobiao_yh.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.util.AppInfoUtil;

/**
 * Shared body of the app's AlertDialog..AlertDialog6: a rounded card with an optional image, title,
 * message, extra content and a negative/positive button row, built in code. A button click runs
 * its listener and then closes the dialog.
 */
abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> {
    protected final Context context;
    protected final Dialog dialog;
    /**
     * A FrameLayout lets the close icon sit over the card's top-right corner.
     */
    protected final FrameLayout root;
    protected final LinearLayout card;
    private final ImageView image;
    protected final TextView title;
    protected final TextView msg;
    /**
     * Holds the rows added through addContent, in order, between the message and the button row.
     */
    private final LinearLayout content;
    /**
     * This one-pixel divider above the buttons is shown only once the first button is created.
     */
    private final View buttonLine;
    private final LinearLayout buttons;
    /**
     * Each button is created on first use and then reused, so setting a button twice only changes
     * its text and listener.
     */
    private TextView negative;
    private TextView positive;

    BaseAlertDialog(Context context) {
        this.context = context;
        // The card is 80% of the screen width, so a 1080 px wide screen gives an 864 px card.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);

        root = new FrameLayout(context);
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        card.setBackground(background);
        card.setPadding(0, dp(16), 0, 0);
        root.addView(card, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));

        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setVisibility(View.GONE);
        card.addView(image, centred(LinearLayout.LayoutParams.WRAP_CONTENT));
        title = text(18, 0xFF333333);
        title.getPaint().setFakeBoldText(true);
        title.setVisibility(View.GONE);
        card.addView(title, centred(LinearLayout.LayoutParams.MATCH_PARENT));
        msg = text(15, 0xFF333333);
        msg.setVisibility(View.GONE);
        card.addView(msg, centred(LinearLayout.LayoutParams.MATCH_PARENT));
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        card.addView(content, centred(LinearLayout.LayoutParams.MATCH_PARENT));

        buttonLine = new View(context);
        buttonLine.setBackgroundColor(0xFFE5E5E5);
        buttonLine.setVisibility(View.GONE);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams.topMargin = dp(16);
        card.addView(buttonLine, lineParams);
        buttons = new LinearLayout(context);
        buttons.setVisibility(View.GONE);
        card.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(46)));

        dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The window background is made transparent so that only the rounded card shows, not a
        // square frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        // The unchecked cast holds because every subclass passes itself as T, for example
        // AlertDialog2 extends BaseAlertDialog<AlertDialog2>.
        return (T) this;
    }

    public T builder() {
        return self();
    }

    public T setTitle(String text) {
        title.setText(text);
        // A null or empty title hides the view, so the card leaves no blank gap.
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return self();
    }

    public T setMsg(CharSequence text) {
        msg.setText(text);
        msg.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return self();
    }

    public T setMsghtml(CharSequence text) {
        // Passes any CharSequence, styled text included, straight to setMsg.
        return setMsg(text);
    }

    public T setImag(int drawableRes) {
        image.setImageResource(drawableRes);
        image.setVisibility(View.VISIBLE);
        return self();
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    public T setNegativeButton(String text, final View.OnClickListener listener) {
        if (negative == null) {
            negative = button(0xFF666666);
            // Index 0 keeps the negative button on the left even when the positive button was
            // added first. A weight of 1 gives each button an equal share of the width.
            buttons.addView(negative, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        bind(negative, text, listener);
        return self();
    }

    public T setPositiveButton(String text, final View.OnClickListener listener) {
        if (positive == null) {
            positive = button(context.getResources().getColor(R.color.deepcook));
            buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        bind(positive, text, listener);
        return self();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Adds a view between the message and the buttons. */
    protected void addContent(View view) {
        content.addView(view);
    }

    /** Shows a close icon at the card's top right that runs listener (if any) and closes the dialog. */
    protected void addCloseIcon(final View.OnClickListener listener) {
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setPadding(dp(8), dp(8), dp(8), dp(8));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        // The icon is added to root after the card, so it is drawn on top of the card, in a 40dp
        // square at the top right.
        root.addView(close, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.TOP | Gravity.RIGHT));
    }

    protected TextView text(int sp, int color) {
        TextView t = new TextView(context);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    protected int dp(int value) {
        return AppInfoUtil.dip2px(context, value);
    }

    /**
     * Used for every built-in row: 16dp side margins, 8dp top margin, centred horizontally.
     */
    private LinearLayout.LayoutParams centred(int width) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = dp(16);
        params.rightMargin = dp(16);
        params.topMargin = dp(8);
        return params;
    }

    private TextView button(int color) {
        TextView b = text(16, color);
        // The divider is turned on only when a second button is being added. The child count is
        // read before the new button joins the row.
        if (buttons.getChildCount() > 0) {
            buttons.setDividerDrawable(new PasswordView.SizedColorDrawable(0xFFE5E5E5));
            buttons.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
        buttonLine.setVisibility(View.VISIBLE);
        buttons.setVisibility(View.VISIBLE);
        return b;
    }

    private void bind(TextView b, String text, final View.OnClickListener listener) {
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes, and a null listener makes the button
                // only close the dialog. Binding again replaces the earlier listener.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }
}

/*
 * Order payment screen that only wires up views: the back arrow closes it, and three of the
 * payment checkboxes behave like a radio group. Views and both listeners are bound through xUtils
 * annotations by ViewUtils.inject, so neither handler is registered until inject runs.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

public class OrderDetailActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.order_detail_cb_zhifubao)
    private CheckBox mCbZhifubao;
    @ViewInject(R.id.order_detail_cb_weixin)
    private CheckBox mCbWeixin;
    @ViewInject(R.id.order_detail_cb_hongbao)
    private CheckBox mCbHongbao;
    @ViewInject(R.id.order_detail_cb_yue)
    private CheckBox mCbYue;
    @ViewInject(R.id.order_detail_cb_yizhifu)
    private CheckBox mCbYizhifu;

    @ViewInject(R.id.order_detail_tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.order_detail_tv_num)
    private TextView mTvNum;
    @ViewInject(R.id.order_detail_tv_hongbao)
    private TextView mTvHongbao;
    @ViewInject(R.id.order_detail_tv_yue)
    private TextView mTvYue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_detail);
        // inject must follow setContentView, since it looks the annotated ids up in the inflated
        // layout and binds both handlers to them.
        ViewUtils.inject(this);
    }

    /**
     * Four ids are bound, but only the back arrow is handled; taps on the red-packet text and the
     * two payment rows reach default and do nothing.
     */
    @Override
    @OnClick({R.id.order_detail_iv_back, R.id.order_detail_tv_hongbao,
            R.id.order_detail_rl_zhifubao, R.id.order_detail_rl_weixin})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Checking yizhifu, zhifubao or weixin unchecks the other two. For example, checking weixin
     * while zhifubao is checked fires zhifubao's callback with false, whose else branch sets it
     * false again and stops there. yue and hongbao reach default and can be combined freely.
     */
    @Override
    @OnCompoundButtonCheckedChange({R.id.order_detail_cb_yizhifu,
            R.id.order_detail_cb_zhifubao, R.id.order_detail_cb_weixin,
            R.id.order_detail_cb_yue, R.id.order_detail_cb_hongbao})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.order_detail_cb_yizhifu:
                if (isChecked) {
                    mCbWeixin.setChecked(false);
                    mCbZhifubao.setChecked(false);
                } else {
                    // Unchecking only repeats the false state, so all three can end up unchecked.
                    mCbYizhifu.setChecked(false);
                }
                break;
            case R.id.order_detail_cb_zhifubao:
                if (isChecked) {
                    mCbWeixin.setChecked(false);
                    mCbYizhifu.setChecked(false);
                } else {
                    mCbZhifubao.setChecked(false);
                }
                break;
            case R.id.order_detail_cb_weixin:
                if (isChecked) {
                    mCbYizhifu.setChecked(false);
                    mCbZhifubao.setChecked(false);
                } else {
                    mCbWeixin.setChecked(false);
                }
                break;

            default:
                break;
        }
    }
}

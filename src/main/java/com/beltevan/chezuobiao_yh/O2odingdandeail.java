/*
 * Shows the details of one service order passed in through the intent extra "tuikuan". The single
 * action button becomes pay, refund, review or a plain status label, depending on the order's
 * status code. onCreate fills the labels, builds a one-dimensional barcode from the stored uid and
 * the order sn, and prepares a payment-password popup through init2. onClick then routes by the
 * button's current text, so the text chosen in onCreate decides which screen opens next. The popup
 * checks the typed password against a stored hash before pay_for posts the payment and updates the
 * button and status labels.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.adapteer.PingjiaAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.entity.Adrestos;
import com.beltevan.chezuobiao_yh.entity.O2o_item;
import com.beltevan.chezuobiao_yh.entity.Shangpin;
import com.beltevan.chezuobiao_yh.util.EncodingHandler;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.beltevan.chezuobiao_yh.view.OnPasswordInputFinish;
import com.beltevan.chezuobiao_yh.view.PasswordView;
import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class O2odingdandeail extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.astate)
    private TextView state;
    @ViewInject(R.id.ge_youxio)
    private RelativeLayout yx_layout;
    @ViewInject(R.id.imagok)
    private ImageView tiaoxingma;
    @ViewInject(R.id.hb_ji)
    private RelativeLayout hb_layout;
    @ViewInject(R.id.hbshiy)
    private TextView hbtext;
    @ViewInject(R.id.shopping_car_iv_back)
    private ImageView back;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.shopm)
    private TextView shopm;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.fukk)
    private TextView money;
    @ViewInject(R.id.shopping_car_tv_price)
    private TextView mTvPrice;
    @ViewInject(R.id.dtime)
    private TextView time;
    @ViewInject(R.id.dstate)
    private TextView biaohao;
    @ViewInject(R.id.youxiaoqi)
    private TextView youxiao;
    @ViewInject(R.id.textsn)
    private TextView snid;
    @ViewInject(R.id.usertime)
    private TextView usertime;
    /**
     * Holds the one-dimensional barcode built in onCreate from CreateOneDCode, not a QR code.
     */
    Bitmap qrCodeBitmap;

    String moneys, ids, names, contents, uid;
    private String times, states;
    List<Shangpin> lists;
    List<String> pj_list;
    Adrestos adrestos;
    O2o_item item;
    private LinearLayout ll_popup;
    private View parentView;
    private PopupWindow pop;
    PasswordView pwdView;
    /**
     * MD5 hash of the pay password, read from preferences in onCreate; inputFinish compares the
     * hash of the wrapped typed password against it.
     */
    private String newpwd;
    @ViewInject(R.id.dd_ll_sex)
    private LinearLayout dd_ll_sex;
    /**
     * Only written to the log in pay_for.
     */
    private String dingid;
    /**
     * Sent as the order id in the pay_for request.
     */
    private String bianhaos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        parentView = getLayoutInflater().inflate(R.layout.o2odeail, null);
        setContentView(parentView);
        // Empty string when no uid is stored; the value becomes the first part of the barcode
        // content.
        uid = DBSharedPreferences.getPreferences().init(this).GetResultString("uid", "");
        // init2 only touches views from its own inflated popup layout, so it can run before the
        // injected fields are bound.
        init2();
        newpwd = DBSharedPreferences.getPreferences().init(this).GetResultString("pay_password", "");
        // Every line below dereferences item, so the caller must put a serialized O2o_item under
        // "tuikuan" or onCreate throws a NullPointerException.
        item = (O2o_item) getIntent().getSerializableExtra("tuikuan");
        // Injection must come before any injected field is used; name, shopm, money and the rest
        // are null until this call.
        ViewUtils.inject(this);
        states=item.getStatus();
        Log.e("33333",states );
        name.setText(item.getName());
        shopm.setText("所属店铺：" + item.getTitle());
        // Tapping the shop row opens the shop details with the order's shop id and serve id.
        dd_ll_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent itr = new Intent(O2odingdandeail.this, Shopsdeails.class);
                itr.putExtra("shopid", item.getShop_id());
                itr.putExtra("id", item.getServe_id());
                startActivity(itr);
            }
        });
        money.setText(item.getPrice());
        back.setOnClickListener(this);
        // tuikuan and mTvJiesuan are injected from the same view id, so this registers the action
        // button with onClick, which also handles back.
        tuikuan.setOnClickListener(this);

        content.setText(item.getContent());
        // add_time is a numeric string; Long.valueOf throws NumberFormatException on anything
        // else, and TimeUtil.getTime formats the number for display.
        long time2 = Long.valueOf(item.getAdd_time());
        time.setText(TimeUtil.getTime(time2));
        snid.setText(item.getSn());
        biaohao.setText(item.getSn());

        long time3 = Long.valueOf(item.getEnd_time());

        youxiao.setText(TimeUtil.getTime(time3));
        // An affirm_time of "0" means the order has not been used yet; any other value is parsed
        // as a timestamp.
        if (!item.getAffirm_time().equals("0")) {
            long time = Long.valueOf(item.getAffirm_time());

            usertime.setText(TimeUtil.getTime(time));
        } else {
            usertime.setText("还未使用");
        }
        // Maps the status to a label and button text, e.g. "1" gives "未使用" with "申请退款", which
        // onClick sends to the refund screen; statuses other than 0, 1, 2, 3 and 6 keep the
        // layout's default texts.
        if (states.equals("0")) {
            // The static PingjiaAdapter.ispj flag is set to true only for status "2" and to false
            // in the other mapped branches.
            PingjiaAdapter.ispj=false;
            state.setText("未支付");
            mTvJiesuan.setText("马上支付");
            tiaoxingma.setVisibility(View.GONE);
            snid.setVisibility(View.GONE);

            usertime.setText("还未支付");
            // The discount row appears only when discount_price is not exactly "0.00", e.g. "5.00"
            // shows "5.00券".
            if (!item.getDiscount_price().equals("0.00")) {
                hb_layout.setVisibility(View.VISIBLE);
                hbtext.setText(item.getDiscount_price() + "券");
            }
        } else if (states.equals("1")) {
            PingjiaAdapter.ispj=false;
            state.setText("未使用");
            mTvJiesuan.setText("申请退款");
        } else if (states.equals("2")) {
            // The validity section is hidden for statuses 2, 3 and 6.
            yx_layout.setVisibility(View.GONE);
            PingjiaAdapter.ispj=true;
            state.setText("未评价");
            mTvJiesuan.setText("去评价");
        } else if (states.equals("3")) {
            yx_layout.setVisibility(View.GONE);
            PingjiaAdapter.ispj=false;
            state.setText("已完成");
            mTvJiesuan.setText("已完成");
        } else if (states.equals("6")) {
            yx_layout.setVisibility(View.GONE);
            PingjiaAdapter.ispj=false;
            state.setText("退款中");
            mTvJiesuan.setText("退款中");
        }
        // The barcode is built for every status, even when its view is hidden; uid "12" with sn
        // "A1" encodes "12,A1". On WriterException the image stays unset.
        try {
            // 条形码内容为 uid,订单号
            qrCodeBitmap = EncodingHandler.CreateOneDCode(uid + "," + item.getSn());
            tiaoxingma.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    @ViewInject(R.id.shopping_car_tv_jiesuan)
    private TextView mTvJiesuan;
    @ViewInject(R.id.shopping_car_tv_jiesuan)
    private TextView tuikuan;

    public static int index = 0;

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs before this activity's own dispatch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shopping_car_iv_back:
                finish();
                break;
            case R.id.shopping_car_tv_jiesuan:
                // Dispatch compares the button text, so labels such as "已完成", "退款中" or "已支付" (set
                // by pay_for) match no branch and the click does nothing.
                if (mTvJiesuan.getText().toString().equals("申请退款")) {
                    Intent it = new Intent(this, O2o_tuikuan.class);
                    it.putExtra("tuikuan", item);
                    startActivity(it);
                    // finish() closes this detail screen, so pressing back from the refund screen
                    // does not return here.
                    finish();


                } else if (mTvJiesuan.getText().toString().equals("马上支付")) {

                    Intent it = new Intent(this, Order_o2o.class);
                    // The order's own id is sent under "shopid", not its shop id; price, quantity
                    // and sn go as strings, with type 2 and the discount.
                    it.putExtra("shopid", item.getId());
                    it.putExtra("money", item.getPrice() + "" );
                    it.putExtra("num", item.getNum() + "");
                    it.putExtra("sn", item.getSn()+"");
                    it.putExtra("type", 2);
                    it.putExtra("hb", item.getDiscount_price());

                    startActivity(it);
                    finish();


                } else if (mTvJiesuan.getText().toString().equals("去评价")) {
                    Intent it = new Intent(this, MyPingjia.class);
                   // The review screen receives the order sn under "id".
                   it.putExtra("id",item.getSn());
                    it.putExtra("shopid",item.getShop_id());
                    it.putExtra("serid",item.getServe_id());
                    it.putExtra("type", 2);
                    startActivity(it);
                    finish();

                }
                break;
            default:
                break;
        }
    }


    /**
     * Posts the token and ids to the order-details endpoint. On code 0 it shows the server message
     * and sets the static O2oDingdan.one to 1; other codes and network failures produce nothing.
     */
    private void getdeail() {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));
        params.put("id", ids);

        AsyncHttpClient client = new AsyncHttpClient();

        client.post("https://api.service.example/api.php?s=/User/serve_order_details", params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));
                String s = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // The response's "status" field is read as a string and parsed again as its
                    // own object holding code and msg; a missing field raises the caught
                    // JSONException.
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject2.getInt("code");

                    if (code == 0) {

                        showToast(jsonObject2.getString("msg"));
                        O2oDingdan.one = 1;

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Builds the payment popup once: a full-width password pad whose root area, cancel icon and
     * finished-input callback all act on pop and ll_popup.
     */
    private void init2() {
        // 3.新建一个popwindow
        pop = new PopupWindow(O2odingdandeail.this);
        // 加载进来一个布局 相当于一个界面

        View view = getLayoutInflater().inflate(R.layout.pop_layout_zhifu, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        // 3.1设置popwidonw中view的宽高

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);


        // 3.2 给popwindow设置一个背景图片
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 3.3 让popwindow获取点击事件
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // The popup needs the soft keyboard, and the window resizes around it instead of being
        // covered.
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // 6.设置popwindow消失的监听

        pop.setOnDismissListener(new poponDismissListener());

        pop.setContentView(view);

        // 9、点击屏幕任意地方让窗口消失（这里是点击布局文件的根布局）的时候点击事件

        RelativeLayout parent = (RelativeLayout) view
                .findViewById(R.id.parent);

        // The popup layout's root fills the area around the pad, so tapping it closes the popup.
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // 10.给一些点击事件添加监听
        pwdView = (PasswordView) view.findViewById(R.id.pwd_view);
        pwdView.getCancelImageView().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        ll_popup.clearAnimation();
                    }
                }
        );

        // 监听密码输入完毕的按钮
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                // The typed password is wrapped in the same fixed text on both sides before
                // hashing; the stored pay_password must be the MD5 of exactly this wrapped form
                // for any comparison to match.
                String str = "fuck" + pwdView.getStrPassword() + "fuck";
                //MD5 加密

                str = MD5Encryption.toMD5(str);
                //调用验证支付密码的方法
                if (str.equals(newpwd)) {

                    // The raw typed password, not its hash, is what pay_for sends to the server.
                    pay_for(pwdView.getStrPassword());
                } else {
                    showToast("密码不一致");
                }


            }
        });
    }

    // 消失的监听
    class poponDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Does nothing; each closing path clears ll_popup's animation itself.
         */
        @Override
        public void onDismiss() {
        }
    }

    /**
     * Posts the raw password, bianhaos as the id and the token to the pay endpoint. Code 0 sets
     * the button to "已支付" and the state to "未收货"; code 10000 shows the server message; other codes
     * are silent.
     */
    private void pay_for(final String password) {
        Log.e("pay_password", "id" + dingid);
        RequestParams params = new RequestParams();
        params.put("pay_password", password);
        params.put("id", bianhaos);
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.service.example/api.php/Order/Pay", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));
                String s = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject2.getInt("code");
                    if (code == 0) {
                        showToast("支付成功");
                        mTvJiesuan.setText("已支付");
                        state.setText("未收货");


                    } else if (code == 10000) {
                        showToast(jsonObject2.getString("msg"));
                    }
                    // The popup is dismissed after any parsed response; a JSON error or a network
                    // failure leaves it open.
                    pop.dismiss();
                    ll_popup.clearAnimation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

    }
}

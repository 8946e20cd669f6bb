/*
 * Lets the user withdraw balance to a bank card. On create it checks for a stored pay password,
 * then fetches the card list and the current balance from the server. It picks the first card as
 * the default, storing its account in zhanhao and its bank index in type, and a card chosen in
 * BindBankActivity replaces those two fields. The confirm button opens a bottom popup with a
 * PasswordView. When input finishes, the salted MD5 of the entry is compared with the stored hash,
 * and on a match Tixian posts card, amount, password, type and token. Requests run on
 * AsyncHttpClient and their callbacks update the views directly.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.entity.Bank;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.view.OnPasswordInputFinish;
import com.beltevan.chezuobiao_yh.view.PasswordView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TiXianActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tixian_et_balance)
    private EditText mEtBalance;
    @ViewInject(R.id.tixian_tv_zhanghao)
    private TextView mTvZahnghao;
    @ViewInject(R.id.right_imgx)
    private TextView tixian;

    private PopupWindow pop;
    private LinearLayout ll_popup;
    private View parentView;
    /**
     * Account number of the selected card; it stays empty until a card list arrives or a card is
     * picked, and while it is empty the confirm button does nothing.
     */
    private String zhanhao = "";
    /**
     * Cards parsed from the banklists response; only the first entry is read, as the default card.
     */
    private List<Bank> mlist;
    /**
     * Stored salted MD5 of the pay password; an empty value means no password has been set.
     */
    private String newpwd;
    /**
     * Fixed bank names, refilled on each successful banklists response; a matching entry's index
     * decides type.
     */
    List<String> list;
    /**
     * Bank index sent with the withdrawal; it stays 0 until some name in list contains the
     * selected card's type.
     */
    private int type;
    private String chanpinid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        parentView = getLayoutInflater().inflate(R.layout.activity_ti_xian, null);
        setContentView(parentView);

        // Binds the @ViewInject fields and the @OnClick handler; every use of mEtBalance,
        // mTvZahnghao and tixian below depends on this having run first.
        ViewUtils.inject(this);

        // Created before getAdrlist and onActivityResult, which both read or fill it.
        list = new ArrayList<>();
        mEtBalance.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Builds the password popup once; onClick and the withdrawal callbacks reuse pop and
        // ll_popup.
        init();
        mlist = new ArrayList<>();
        newpwd = DBSharedPreferences.getPreferences().init(this).GetResultString("pay_password", "");

        // Checked only in onCreate, so the prompt appears once per creation of this screen; the
        // stored hash is read again when a password is entered.
        if (newpwd.equals("")){
            AlertDialog.Builder builder  = new AlertDialog.Builder(this);
            builder.setTitle("提示") ;
            builder.setMessage("你还未设置支付密码") ;
            builder.setPositiveButton("现在去设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(TiXianActivity.this, SetPayPwdActivity.class));
                        }
                    });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }
        getAdrlist();
        getMoney();
    }
    @Override
    protected void onResume() {
        super.onResume();
       final User user=UserSharedPrefrerences.getUser(this);
        // Runs on every resume, so the binding is checked again after returning from
        // BindPhoneActivity; a null flag or any value other than "1" counts as unbound.
        if (user.getBindphone() == null || !user.getBindphone().equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("你还未绑定手机");
            builder.setPositiveButton("现在去绑定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(TiXianActivity.this, BindPhoneActivity.class));
                        }
                    });
            // Declining to bind closes the withdrawal screen altogether.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.create().show();
        }
    }
    @Override
    @OnClick({R.id.tixian_iv_back, R.id.right_imgx, R.id.charkbank, R.id.tixian_btn_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tixian_iv_back:
                finish();
                break;
            case R.id.right_imgx:
                startActivity(new Intent(TiXianActivity.this, TXmingxiActivity.class));
                break;
            case R.id.charkbank:
                Intent it = new Intent(this, BindBankActivity.class);
                it.putExtra("tixian", 1);
                // Request code 22 tells onActivityResult to read the chosen card from the result.
                startActivityForResult(it,22);
                break;
            case R.id.tixian_btn_confirm:
                // Without a selected account the popup is not shown and the tap is ignored.
                if (!zhanhao.equals("")){
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(TiXianActivity.this, R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
                break;
        }
    }

    private void init() {
        pop = new PopupWindow(TiXianActivity.this);

        View view = getLayoutInflater().inflate(R.layout.pop_layout_zhifu, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, with outside-touchable on, a tap outside the popup
        // dismisses it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // Focus plus INPUT_METHOD_NEEDED lets the soft keyboard open for the password, and
        // ADJUST_RESIZE keeps the popup above the keyboard.
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setOnDismissListener(new poponDismissListener());

        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);

        // Tapping the popup's root layout closes it; clearAnimation drops the slide-in animation
        // so it can start again on the next show.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        final PasswordView pwdView = (PasswordView) view.findViewById(R.id.pwd_view);

        pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Runs once the PasswordView holds a full entry; the hash is read again here so a password
        // set in SetPayPwdActivity after this screen opened still matches.
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                // the stored pay password is the MD5 of the salted input
                newpwd = DBSharedPreferences.getPreferences().init(TiXianActivity.this).GetResultString("pay_password", "");
                // The entry is wrapped in a fixed prefix and suffix before hashing, so it must
                // match the way the stored hash was built.
                String str="fuck"+pwdView.getStrPassword()+"fuck";
                 str=MD5Encryption.toMD5(str);
                if (str.equals(newpwd)){
                    // The server receives the password as typed, not its hash.
                    Tixian(pwdView.getStrPassword());
                    Log.e("22222", "1111");

                }else{
                    // On a mismatch the popup stays open, so the user can try again.
                    showToast("密码不一致");
                }

            }
        });
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22 is the card chooser; any other request code, such as 23 from AddBankActivity, reloads
        // the card list from the server whatever resultCode is.
        if (requestCode == 22) {
            if (data != null && data.hasExtra("data")) {
                // A serializable extra whose toString is empty counts as no selection.
                if (!data.getSerializableExtra("data").toString().equals("")) {
                    Bank bank = (Bank) data.getSerializableExtra("data");
                    zhanhao = bank.getBank();
                    // type is the 1-based position of the card's bank in list
                    for(int i=0;i<list.size();i++){
                        // contains tests whether the listed name includes the card's type. When
                        // several names match, the last index wins; when none match, or list is
                        // still empty, type keeps its earlier value.
                        if(list.get(i).contains(bank.getType())){
                            type=i+1;
                        }
                    }
                    // Shows the type followed by the last four characters of the account, so the
                    // account string must be at least four characters long.
                    mTvZahnghao.setText(bank.getType() + "尾号" + bank.getBank().substring(bank.getBank().length() - 4, bank.getBank().length()));
                }
            }
        } else {
            getAdrlist();
        }
    }
    private void getAdrlist() {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(TiXianActivity.this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carapp.example/api.php/User/banklists", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                Log.e("33333", new String(arg2));

                try {
                    JSONObject jsonObject = new JSONObject(new String(arg2));
                    String status = jsonObject.getString("status");


                    // The status field is itself a JSON string, so it is parsed a second time to
                    // read code; 0 means success.
                    int stcode = new JSONObject(status).getInt("code");
                    if (stcode == 0) {


                        // Both lists are cleared first so a reload after AddBankActivity does not
                        // append duplicates.
                        list.clear();
                        mlist.clear();
                        list.add("中国工商银行");
                        list.add("中国农业银行");
                        list.add("中国建设银行");
                        list.add("中国银行");
                        list.add("招商银行");
                        list.add("中国光大银行");
                        list.add("中信银行");

                        list.add("广发银行");

                        list.add("交通银行");
                        list.add("兴业银行");
                        list.add("上海浦东发展银行");
                        list.add("中国民生银行");
                        list.add("华夏银行");

                        list.add("平安银行");

                        list.add("中国邮政储蓄银行");

                        // An empty array means no card is bound, so delete() offers to add one
                        // instead of picking a default.
                        if (jsonObject.getString("data").equals("[]")) {
                            delete();

                        } else {
                            String data1 = jsonObject.getString("data");
                            List<Bank> lists = JSONArray.parseArray(data1, Bank.class);
                            for (int i = 0; i < lists.size(); i++) {
                                Bank adrestos = new Bank();
                                adrestos.setId(lists.get(i).getId());
                                adrestos.setBank(lists.get(i).getBank());
                                adrestos.setType(lists.get(i).getType());
                                adrestos.setUid(lists.get(i).getUid());
                                adrestos.setGenre(lists.get(i).getGenre());
                                mlist.add(adrestos);

                            }
                            // The first card returned becomes the default selection, just as if it
                            // had been chosen in BindBankActivity.
                            zhanhao = mlist.get(0).getBank();
                            mTvZahnghao.setText(mlist.get(0).getType() + "尾号" + mlist.get(0).getBank().substring(mlist.get(0).getBank().length() - 4, mlist.get(0).getBank().length()));
                            for(int i=0;i<list.size();i++){
                                if(list.get(i).contains(mlist.get(0).getType())){
                                    Log.e("3333",mlist.get(0).getType() );
                                    type=i+1;
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged, and the current selection is kept.
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {


            }
        });
    }

    /**
     * Shows a full-screen modal prompt to add a card. Confirm opens AddBankActivity with request
     * code 23, and its return reloads the list through the else branch of onActivityResult.
     */
    private void delete() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_delete_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.tran));
        TextView names = (TextView) view.findViewById(R.id.names);
        names.setText("你还没有添加银行卡，马上添加吗？");
        TextView cancel = (TextView) view.findViewById(R.id.popupwindow_tv_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.popupwindow_tv_confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(TiXianActivity.this, AddBankActivity.class);
                it.putExtra("tixian", 1);
                startActivityForResult(it, 23);
                popupWindow.dismiss();

            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
                0, 0);

    }

    /**
     * Posts the withdrawal; str is the password as typed in the PasswordView, and money is the raw
     * text of the amount field.
     */
    private void Tixian(String str) {
        RequestParams params = new RequestParams();
        params.put("bank", zhanhao);
        params.put("money",mEtBalance.getText().toString());
        params.put("pwd", str);
        params.put("type",  type);
        params.put("token", Constants.gettoken(TiXianActivity.this));
        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("bank",zhanhao);
        Log.e("money",mEtBalance.getText().toString());
        Log.e("type",type+"");

        client.post("https://api.carapp.example/api.php/User/withdraw_deposit", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                Log.e("33333", new String(arg2));

                try {
                    JSONObject jsonObject = new JSONObject(new String(arg2));
                    String status = jsonObject.getString("status");


                    JSONObject jsonObject2 = new JSONObject(status);

                    int stcode = jsonObject2.getInt("code");

                    // On success the screen closes. Any other code shows the server's msg, or a
                    // default text when msg is absent, and closes the popup so the amount can be
                    // edited and the withdrawal retried.
                    if (stcode == 0) {
                        showToast("提现成功，等待系统处理");
                        finish();

                    } else {
                        String resultData = jsonObject2.optString("msg", "提现失败");
                        showToast(resultData);
                        pop.dismiss();
                        ll_popup.clearAnimation();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // A network failure also closes the popup, leaving the amount and the card as they
                // were.
                showToast("网络异常，提现失败");
                pop.dismiss();
                ll_popup.clearAnimation();


            }
        });
    }

    /**
     * Fetches the balance and shows it as the amount field's hint, so the field stays empty for
     * input while still showing the available amount.
     */
    private void getMoney() {

        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(TiXianActivity.this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carapp.example/api.php/User/balance", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                Log.e("33333", new String(arg2));

                try {
                    JSONObject jsonObject = new JSONObject(new String(arg2));
                    String status = jsonObject.getString("status");


                    int stcode = new JSONObject(status).getInt("code");
                    if (stcode == 0) {

                        String data = jsonObject.getString("data");
                        mEtBalance.setHint(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {


            }
        });

    }

}

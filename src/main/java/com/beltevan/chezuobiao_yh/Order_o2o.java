/*
 * Runs an order confirmation screen. It reads the item id, unit price, quantity and, for type 2,
 * an existing order sn and a used coupon from the launching Intent, then loads the cash balance
 * and the first available red packet from the server in the background. The int field payment
 * holds the chosen method: 1 is Alipay, 2 is WeChat, 3 is the yizhifu box, 4 is balance, and 5
 * means a red packet covers the whole amount. The checkbox listener, the dialogs and both network
 * calls all read or set it. On confirm, tijiao creates an order and hands the returned sn to
 * pay_for, while type 2 goes straight to pay_for with the passed sn. Balance payment first opens a
 * password popup whose hashed input must match the stored pay_password preference; pay_for's reply
 * then starts Alipay, sends a WeChat PayReq, or moves on to the order list.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.MD5;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.entity.Cards;
import com.beltevan.chezuobiao_yh.util.AliPayUtils;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.beltevan.chezuobiao_yh.view.OnPasswordInputFinish;
import com.beltevan.chezuobiao_yh.view.PasswordView;
import com.beltevan.chezuobiao_yh.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单界面
 */
public class Order_o2o extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	@ViewInject(R.id.item_shoppingcar_iv_jian2)
	private ImageView jian;
	@ViewInject(R.id.item_shoppingcar_iv_add2)
	private ImageView jia;
	@ViewInject(R.id.item_shoppingcar_tv_num)
	private TextView nums;
	@ViewInject(R.id.xianjinhb)
	private LinearLayout hongbao;
	@ViewInject(R.id.chongzhi_cb_weixin)
	private CheckBox mCbWeixin;// 微信按钮
	@ViewInject(R.id.chongzhi_cb_zhifubao)
	private CheckBox mCbZhifubao;// 支付宝
	@ViewInject(R.id.dingdan_yuee)
	private CheckBox check_ye;// 余额
	@ViewInject(R.id.yuee)
	private TextView text_yue;
	@ViewInject(R.id.hongb)
	private TextView text_hb;
	@ViewInject(R.id.dingdan_hongbao)
	private CheckBox check_hb;// 红包
	@ViewInject(R.id.chongzhi_cb_yizhifu)
	private CheckBox mCbYizhifu;// 一指付
	@ViewInject(R.id.chongzhi_btn_confirm)
	private Button btn;

	/**
	 * Root of the inflated layout, also used as the anchor when the password popup is shown at the
	 * bottom.
	 */
	private View parentView;
	private String dingid;
	
	/**
	 * card is the red packet applied to the order, and tijiao sends its s_id when it is non-null;
	 * card2 keeps the last fetched or chosen packet so that re-checking the box can restore card
	 * after it was cleared.
	 */
	Cards card =null;
	Cards card2 =null;
	/**
	 * Quantity, starting at 1; the minus button never takes it below 1.
	 */
	int num = 1;
	String num2;
	/**
	 * money is the raw unit price string from the Intent; Prize is the total as a string, starting
	 * equal to money and rewritten as unitPrice*num with two decimals by the quantity buttons; the
	 * balance check compares against Prize.
	 */
	String money;
	String Prize;
	float unitPrice;
	String id;
	/**
	 * type 2 means paying an already created order identified by sn: the quantity buttons are
	 * hidden and confirm skips order creation.
	 */
	int type;
	/**
	 * Defaults to 1, the same code the Alipay box sets, so an untouched selection pays by Alipay.
	 */
	int payment = 1;
	String sn;
	/**
	 * True once the user accepts a red packet that covers the full amount; it forces the other
	 * method boxes off and skips the method check on confirm.
	 */
	boolean isok = false;
	String hui_url = "https://api.shop.example/api.php/ServeOrder/notifyurl_serve";
	/**
	 * Balance string filled by getXianjin; it stays null until a successful reply, and balance
	 * payment is refused while it is null.
	 */
	String xjye;
	
	/**
	 * Coupon text passed in for type 2 orders; when it is empty, the red packet list is fetched
	 * instead.
	 */
	String hbq ="";
	private PopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_order, null);
		setContentView(parentView);
		ViewUtils.inject(this);
		SetTopView sTop = new SetTopView(this, parentView, R.string.suerdingd,
				true);
		
		// Read before the popup is built, because the password callback in init compares the
		// hashed input against this value.
		newpwd =  DBSharedPreferences.getPreferences().init(Order_o2o.this).GetResultString("pay_password", "");
		
		id = getIntent().getStringExtra("shopid");
		money = getIntent().getStringExtra("money");
		Prize = money;
		// An empty "num" extra falls back to quantity 1; for example, "3" sets num to 3 and shows
		// 3.
		num2 = getIntent().getStringExtra("num");
		if (!num2.equals("")) {
			num = Integer.valueOf(num2);
			nums.setText(num2);
		} else {
			nums.setText("1");
		}
		// Every total is computed from this parsed value times num.
		unitPrice = Float.valueOf(money);
		type = getIntent().getIntExtra("type", 0);
		sn = getIntent().getStringExtra("sn");
		if (type == 2) {
			jian.setVisibility(View.GONE);
			jia.setVisibility(View.GONE);
			hbq = getIntent().getStringExtra("hb");
		}
		// init has to run here, because confirm with balance payment uses pop and ll_popup, which
		// only init creates.
		init();
		// A coupon already used on the order disables the red packet row and shows the
		// undiscounted unit price; otherwise available packets are requested.
		if(!hbq.equals("")){
			text_hb.setText("已使用" + hbq + "券");
			check_hb.setVisibility(View.GONE);
			hongbao.setClickable(false);
			btn.setText("订单合计" + unitPrice
						+ "元，马上支付");
		}else{
			getHongbao();
		}
		// Fetched on every launch. Until its reply arrives, balance confirm only shows a "please
		// wait" toast.
		getXianjin();
	}

	@OnClick({ R.id.chongzhi_btn_confirm, R.id.item_shoppingcar_iv_jian2,
			R.id.item_shoppingcar_iv_add2, R.id.xianjinhb })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chongzhi_btn_confirm:
			// Balance path: for example, a balance of "50.00" and a Prize of "45.00" slides in the
			// password popup, while a balance of "40.00" shows the insufficient-balance toast; the
			// password callback then places or pays the order.
			if (payment == 4) {
				if (xjye == null) {
					showToast("余额获取中，请稍后再试");
					break;
				}
				float xjye2 = Float.valueOf(xjye);
				float moneys = Float.valueOf(Prize);
				if (xjye2 >= moneys) {
						ll_popup.startAnimation(AnimationUtils.loadAnimation(
								Order_o2o.this, R.anim.activity_translate_in));
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}else{
					showToast("余额不足请先充值或换支付方式");
				}
			} else {
				// Existing orders are paid with whatever payment code is current, without checking
				// the boxes.
				if (type == 2) {
					pay_for(sn);
				} else {
					// Unless a red packet covers everything, one of the WeChat, Alipay or balance
					// boxes must be ticked; the yizhifu box is not part of this check. The
					// password argument only goes to the server when payment is 4, so the text
					// passed here is not sent.
					if (!isok) {
						if (!mCbWeixin.isChecked() && !mCbZhifubao.isChecked()
								&& !check_ye.isChecked()) {
							showToast("必须选择一项支付方式");
						} else {
							tijiao("无密码");
						}
					} else {
						tijiao("无密码");
					}
				}
			}
			break;
		case R.id.item_shoppingcar_iv_jian2:
			// With payment 5 the total is fixed at 0, so the quantity cannot change.
			if (payment == 5) {
				showToast("只用红包支付的订单不能选择数量");
			} else {
				// Example: with unitPrice 12.5 and num going from 3 to 2, the total is 25.0 and
				// the pattern "##0.00" formats it as "25.00"; 0.5 would become "0.50".
				if (num > 1) {
					num--;
					nums.setText(num + "");
					float yuan = unitPrice * num;
					DecimalFormat fnum = new DecimalFormat("##0.00");
					String dd = fnum.format(yuan);
					Prize = dd;
					btn.setText("订单合计" + dd
							+ "元，提交订单");
				} else {
					showToast("至少选择一件");
				}
			}
			break;
		case R.id.item_shoppingcar_iv_add2:
			if (payment == 5) {
				showToast("只用红包支付的订单不能选择数量");
			} else {
				// The plus button has no upper limit; Prize and the button text follow the new
				// quantity.
				num++;
				nums.setText(num + "");
				float yuan = unitPrice * num;
				DecimalFormat fnum = new DecimalFormat("##0.00");
				String dd = fnum.format(yuan);
				Prize = dd;
				btn.setText("订单合计" + dd + "元，提交订单");
			}
			break;
		case R.id.xianjinhb:
			// Opens the red packet picker for this item, passing the item id under "roll"; the
			// chosen card comes back in onActivityResult under request code 11.
			Intent intent = new Intent(Order_o2o.this, MoneyHb.class);
			intent.putExtra("roll", id);
			startActivityForResult(intent, 11);
			break;
		}
	}
	
	/**
	 * 获取现金余额
	 */
	private void getXianjin() {
		// Posts the token; on status code 0 the "data" string is stored in xjye and shown. Request
		// failures and JSON errors change nothing, so xjye stays null.
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(Order_o2o.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/User/balance", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String jsonStr = new String(responseBody);
						try {
							JSONObject jO = new JSONObject(new String(
									responseBody));
							// Replies nest the result under "status", which carries code and msg,
							// and put the payload under "data".
							JSONObject jSta = new JSONObject(
									jO.getString("status"));
							int code = jSta.getInt("code");
							if (code == 0) {
								String sjxjye = jO.getString("data");
								text_yue.setText("￥" + sjxjye);
								xjye = sjxjye;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}
				});
	}
	/**
	 * 获取现金红包
	 */
	private void getHongbao() {
		// Asks for the red packets usable on this item id; on code 0 the packets are read from
		// data.list.
		RequestParams params = new RequestParams();
		params.put("id",id);
		params.put("token", Constants.gettoken(Order_o2o.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/User/get_packet", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						showToast("请求失败");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						Log.e("红包卷", new String(responseBody));
						String jsonStr = new String(responseBody);
						try {
							JSONObject jO = new JSONObject(new String(
									responseBody));
							JSONObject jSta = new JSONObject(
									jO.getString("status"));
							int code = jSta.getInt("code");
							if (code == 0) {
								String data = jO.getString("data");
								JSONObject jB = new JSONObject(data);
								String json = jB.getString("list");
								final float price = Float.valueOf(money);
								// A list of "[]" means no packets: the checkbox is hidden and the
								// full unit price is shown.
								if (!json.equals("[]")) {
									check_hb.setVisibility(View.VISIBLE);
									List<Cards> myCz = JSONArray.parseArray(
											json, Cards.class);
									// Only the first packet in the list is used, and it is stored
									// in both card and card2.
									card = myCz.get(0);
									card2 = myCz.get(0);
									text_hb.setText("￥"+card.getMoney());
									float hb = Float.valueOf(card.getMoney());
									// Strict comparison: a 50 packet on a 30 price opens the
									// full-cover dialog, while a 30 packet on a 30 price takes the
									// else branch.
									if((hb-price)>0){
										AlertDialog.Builder builder = new AlertDialog.Builder(Order_o2o.this);
										builder.setTitle("提示");
										builder.setMessage("该订单满足用红包抵扣全额现金，确定这样操作吗");
										builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Accepting switches to payment 5 and unchecks
												// Alipay. Checking check_hb re-enters
												// onCheckedChanged, which, with isok now true, keeps
												// the box checked and shows a toast.
												isok = true;
												payment = 5;
												if(type == 2){
													btn.setText("订单合计" + 0
															+ "元，马上支付");
												}else{
													btn.setText("订单合计" + 0
															+ "元，提交订单");
												}
												check_hb.setChecked(true);
												mCbZhifubao.setChecked(false);
											}
										});
										builder.setNegativeButton("不用了", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Declining clears card so no s_id is sent, returns
												// to Alipay, and hides the whole red packet row.
												isok = false;
												card = null;
												payment = 1;
												if(type == 2){
													btn.setText("订单合计" + price
															+ "元，马上支付");
												}else{
													btn.setText("订单合计" + price
															+ "元，提交订单");
												}
												hongbao.setVisibility(View.GONE);
												check_hb.setChecked(false);
											}
										});
										builder.create().show();
									}else{
										// A packet worth less than the price leaves card set, so
										// its s_id still goes with the order, while the button
										// shows the undiscounted price.
										isok = false;
										if(type == 2){
											btn.setText("订单合计" + price
													+ "元，马上支付");
										}else{
											btn.setText("订单合计" + price
													+ "元，提交订单");
										}
									}
								}else{
									check_hb.setVisibility(View.GONE);
									if(type == 2){
										btn.setText("订单合计" + price
												+ "元，马上支付");
									}else{
										btn.setText("订单合计" + price
												+ "元，提交订单");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void init(){
		// Builds the balance password popup once. It is made focusable with an input method so the
		// PasswordView can receive typing, and a background drawable is set so outside touches can
		// dismiss it.
		pop = new PopupWindow(Order_o2o.this);
		View view = getLayoutInflater().inflate(R.layout.pop_layout_zhifu, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setOnDismissListener(new poponDismissListener());
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		// Tapping the dimmed backdrop or the cancel icon closes the popup and clears the slide-in
		// animation started by confirm.
		parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
               // The entered digits are wrapped in fixed text on both sides, MD5-hashed and
               // compared with newpwd. On a match, a new order is placed with the raw password,
               // which tijiao sends because payment is 4; type 2 instead pays the existing sn.
               String md5 = "fuck"+pwdView.getStrPassword()+"fuck";
               md5 =MD5Encryption.toMD5(md5);
               if(md5.equals(newpwd)){
            	   if(type != 2){
            		   tijiao(pwdView.getStrPassword());
           		}else{
           			pay_for(sn);
           		}
               }else{
            	   showToast("密码不一致");
               }
            }
        });
	}
	/**
	 * Dismiss callback with an empty body; closing the popup leaves all order state as it was.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
		}
	}
	
	private String newpwd;
	/**
	 * Panel inside the popup that receives the slide-in animation; it is assigned in init.
	 */
	private LinearLayout ll_popup; 
	
	
	/**
	 * Creates the order from id, num, token, payment and, when set, the packet's s_id;
	 * pay_password is added only for balance payment. The progress dialog is closed on every
	 * outcome, and on code 0 the returned data.sn goes straight to pay_for.
	 */
	private void tijiao(final String mima) {
		createDialog("生成订单中...");
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("num", num);
		params.put("token", Constants.gettoken(Order_o2o.this));
		if (card != null) {
			Log.e("55555", "55555");
			params.put("s_id", card.getS_id());
		}
		params.put("payment", payment);
		if (payment == 4) {
			params.put("pay_password", mima);
		}
		
		Log.e("payment", ""+payment);
		Log.e("id", ""+id);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/User/serve_order", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						Log.e("tijiao", new String(responseBody));
						String jsonStr = new String(responseBody);
						try {
							JSONObject jO = new JSONObject(new String(
									responseBody));
							JSONObject jSta = new JSONObject(
									jO.getString("status"));
							int code = jSta.getInt("code");
							if (code == 0) {
								disDialog();
								String data = jO.getString("data");
								JSONObject jB = new JSONObject(data);
								String sn = jB.getString("sn");
								pay_for(sn);
							} else {
								disDialog();
								String msg = jSta.getString("msg");
								showToast(msg);
							}
						} catch (JSONException e) {
							disDialog();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						disDialog();
						showToast("请求失败");
					}
				});
	}
	
	/**
	 * Pays order sn with the current payment code and acts on the reply according to that code; a
	 * non-zero status shows the server's msg.
	 */
	private void pay_for(String sn) {
		RequestParams params = new RequestParams();
		Log.e("ssss", sn + "----" + payment);
		params.put("sn", sn);
		params.put("payment", payment);
		params.put("token", Constants.gettoken(Order_o2o.this));
		
		Log.e("sssss", payment + "---" + sn);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php?s=/User/serve_pay", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String jsonStr = new String(responseBody);
						try {
							JSONObject jO = new JSONObject(new String(
									responseBody));
							JSONObject jSta = new JSONObject(
									jO.getString("status"));
							int code = jSta.getInt("code");
							if (code == 0) {
								// For existing orders, the static O2oDingdan.one flag is set to 1
								// before any payment branch runs.
								if (type == 2) {
									O2oDingdan.one = 1;
								}
								// Alipay: the server returns the sn and amount, and these go to
								// AliPayUtils together with hui_url as the notify address.
								if (payment == 1) {
									JSONObject jB = new JSONObject(
											jO.getString("data"));
									String sn = jB.getString("sn");
									String price = jB.getString("money");
									showToast("调起支付宝链接");
									new AliPayUtils(Order_o2o.this, sn, price,
											hui_url, "示例商城购买服务", 1).payV2();
								} else if (payment == 2) {
									// WeChat: WXPayEntryActivity.ok is set before launching. The
									// server's appid, mch_id, prepay_id and nonce_str go to
									// postPay, where mch_id becomes partnerId.
									WXPayEntryActivity.ok = 1;
									showToast("正在调起微信支付...");
									com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject
											.parseObject(jO.getString("data"));
									postPay(json.getString("appid"),
											json.getString("mch_id"),
											json.getString("prepay_id"),
											"",
											json.getString("nonce_str"));
								} else if (payment == 4) {
									// For balance and full red packet payment, a code 0 reply
									// means the order is already paid, so the screen moves to
									// O2oDingdan and finishes.
									showToast("现金余额支付成功！");
									pop.dismiss();
									ll_popup.clearAnimation();
									startActivity(new Intent(Order_o2o.this,
											O2oDingdan.class));
									finish();
								} else if(payment == 5){
									showToast("红包支付成功");
									startActivity(new Intent(Order_o2o.this,
											O2oDingdan.class));
									finish();
								} else if (payment == 3) {
									// Code 3 only shows a toast; no payment starts.
									showToast("开发中，请选择其他支付方式");
								}
							} else {
								String msg = jSta.getString("msg");
								showToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						showToast("请求失败");
					}
				});
	}

	/**
	 * Keeps the method boxes mutually exclusive: ticking one sets payment and unchecks the others,
	 * and each of those setChecked calls re-enters here with isChecked false, which only unchecks
	 * again. setChecked with the state a box already has does not call the listener, so this does
	 * not loop. Unticking a box leaves payment at its last value; while isok is true, every method
	 * box is forced back off.
	 */
	@OnCompoundButtonCheckedChange({ R.id.chongzhi_cb_yizhifu,
			R.id.chongzhi_cb_zhifubao, R.id.chongzhi_cb_weixin,
			R.id.dingdan_hongbao, R.id.dingdan_yuee })
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chongzhi_cb_weixin:
			if (isok) {
				mCbWeixin.setChecked(false);
			} else {
				if (isChecked) {
					payment = 2;
					mCbYizhifu.setChecked(false);
					mCbZhifubao.setChecked(false);
					check_ye.setChecked(false);
				} else {
					mCbWeixin.setChecked(false);
				}
			}
			break;
		case R.id.chongzhi_cb_zhifubao:
			if (isok) {
				mCbZhifubao.setChecked(false);
			} else {
				if (isChecked) {
					payment = 1;
					mCbWeixin.setChecked(false);
					mCbYizhifu.setChecked(false);
					check_ye.setChecked(false);
				} else {
					mCbZhifubao.setChecked(false);
				}
			}
			break;
		case R.id.chongzhi_cb_yizhifu:
			if (isok) {
				mCbYizhifu.setChecked(false);
			} else {
				if (isChecked) {
					payment = 3;
					mCbWeixin.setChecked(false);
					check_ye.setChecked(false);
					mCbZhifubao.setChecked(false);
				} else {
					mCbYizhifu.setChecked(false);
				}
			}
			break;
		case R.id.dingdan_yuee:
			 if (isok) {
					check_ye.setChecked(false);
				} else {
					if (isChecked) {
						payment = 4;
						mCbWeixin.setChecked(false);
						mCbYizhifu.setChecked(false);
						mCbZhifubao.setChecked(false);
					} else {
						check_ye.setChecked(false);
					}
				}
			break;
		case R.id.dingdan_hongbao:
			// The red packet text reads "没有现金券" only when there is no packet, and in that case
			// nothing changes.
			String string = text_hb.getText().toString();
			if(string.equals("没有现金券")){
				showToast("你没有券哦");
			}else{
				if (isok) {
					check_hb.setChecked(true);
					showToast("你已选择红包抵扣了");
				} else {
					if (isChecked) {
						// Restores the last fetched packet and shows the discounted total; for
						// example, 20 × 2 − 5 shows "35.00".
						check_hb.setChecked(true);
						card = card2;
						String hb = new DecimalFormat("##0.00").format(unitPrice * num - Float.valueOf(card.getMoney()));
						btn.setText("订单合计" + hb
								+ "元，提交订单");
					} else {
						showToast("不使用红包券");
						// Unchecking drops the packet, which clears card, and falls back to
						// Alipay; ticking Alipay also re-enters this method and sets payment to 1
						// again.
						payment = 1;
						check_hb.setChecked(false);
						mCbZhifubao.setChecked(true);
						mCbWeixin.setChecked(false);
						check_ye.setChecked(false);
						mCbYizhifu.setChecked(false);
						if(card != null){
							card = null;
						}
						btn.setText("订单合计" + unitPrice
								+ "元，提交订单");
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result from the picker leaves the current packet untouched.
		if (requestCode == 11) {
			if (data != null) {
				card = (Cards) data
						.getSerializableExtra("card");
				card2 = (Cards) data
						.getSerializableExtra("card");
				// The chosen card replaces both card and card2, so later re-checks restore this
				// packet rather than the fetched one.
				text_hb.setText(card.getMoney());
				float hb = Float.valueOf(card.getMoney());
				// Here an equal amount also qualifies, and the packet is compared with unitPrice,
				// the price of one item, not with unitPrice*num.
				if((hb-unitPrice)>=0){
					AlertDialog.Builder builder = new AlertDialog.Builder(Order_o2o.this);
					builder.setTitle("提示");
					builder.setMessage("该订单满足用红包抵扣全额现金，确定这样操作吗");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isok = true;
							payment = 5;
							if(type == 2){
								btn.setText("订单合计" + 0
										+ "元，马上支付");
							}else{
								btn.setText("订单合计" + 0
										+ "元，提交订单");
							}
							check_hb.setChecked(true);
							mCbZhifubao.setChecked(false);
						}
					});
					builder.setNegativeButton("不用了", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining clears card, returns to Alipay, shows the single-unit
							// price and hides the red packet row.
							isok = false;
							payment = 1;
							card = null;
							if(type == 2){
								btn.setText("订单合计" + unitPrice
										+ "元，马上支付");
							}else{
								btn.setText("订单合计" + unitPrice
										+ "元，提交订单");
							}
							hongbao.setVisibility(View.GONE);
							check_hb.setChecked(false);
						}
					});
					builder.create().show();
				}else{
					isok = false;
					// Shows the total minus the packet; for example, 20 × 3 − 5 shows "55.00".
					String hb1 = new DecimalFormat("##0.00").format(unitPrice * num - Float.valueOf(card.getMoney()));
					btn.setText("订单合计" + hb1
							+ "元，提交订单");
				}
			}
		}
	}

	/**
	 * Sends a WeChat pay request built from the server's prepay data. The timestamp is in seconds,
	 * and the package value is fixed.
	 */
	public void postPay(String appId, String partnerId, String prepayId,
			String appKey, String genNonceStr) {
		IWXAPI msgApi = WXAPIFactory
				.createWXAPI(Order_o2o.this, "YOUR_WX_APP_ID");
		msgApi.registerApp(appId);
		final PayReq payreq = new PayReq();
		payreq.appId = appId;
		payreq.partnerId = partnerId;
		payreq.prepayId = prepayId;
		payreq.packageValue = "Sign=WXPay";
		payreq.nonceStr = genNonceStr;
		payreq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 生成签名
		final Map<String, String> signParams = new LinkedHashMap<String, String>();
		signParams.put("appid", payreq.appId);
		signParams.put("noncestr", payreq.nonceStr);
		signParams.put("package", payreq.packageValue);
		signParams.put("partnerid", payreq.partnerId);
		signParams.put("prepayid", payreq.prepayId);
		signParams.put("timestamp", payreq.timeStamp);
		payreq.sign = getSign(signParams, appKey);
		msgApi.sendReq(payreq);
	}

	/**
	 * Joins the pairs as "name=value&" in map order and appends "key=" plus the key, giving for
	 * example "appid=A&noncestr=N&…&timestamp=T&key=K". The result is then hashed by
	 * MD5.getMessageDigest and upper-cased.
	 */
	private String getSign(Map<String, String> signParams, String key) {
		StringBuffer sb = new StringBuffer();
		for (String s : signParams.keySet()) {
			sb.append(s + "=" + signParams.get(s) + "&");
		}
		sb.append("key=" + key);
		return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
	}

}

/*
 * Shows one order's details and goods, and moves the order through payment, receipt confirmation
 * and review submission. onCreate reads the order time, state code, order number, address and
 * goods list from the launching Intent, and the state code sets the status text and the action
 * button label. After that, the button's label text acts as the order step: onClick branches on
 * it, and the server callbacks in pay_for, surehuo and tijiao rewrite it on success so the next
 * tap does the next step. Payment uses a bottom popup password pad, checked against a locally
 * stored hash before the password is posted. Per-item reviews come back from MyPingjia into
 * pj_list, and the static PingjiaAdapter.ispj switches the list adapter into or out of review
 * mode.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.adapteer.PingjiaAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.Dbhelper_pj;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.entity.Adrestos;
import com.beltevan.chezuobiao_yh.entity.Shangpin;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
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

public class PingjialiebianActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Bottom popup holding the payment password pad; it is built once in init2 and shown again on
	 * each pay tap.
	 */
	private PopupWindow pop;
	// 弹出框界面布局
	private LinearLayout ll_popup;
	PasswordView pwdView;
	private View parentView;
	/**
	 * Salted MD5 hash of the pay password from shared preferences, read in onCreate and read again
	 * before each payment prompt; inputFinish compares the hash of the typed digits with it.
	 */
	private String newpwd;
	/**
	 * Only getdress assigns this, from the address id in its response.
	 */
	String dizhiid;
	Adrestos adrestos;
	@ViewInject(R.id.shopping_car_lv)
	private ListView mListView;
	// 收货人姓名
	@ViewInject(R.id.confirm_shoppingcar_tv_xingming)
	private TextView mTvXingming;
	// 收货人电话
	@ViewInject(R.id.confirm_shoppingcar_tv_dianhua)
	private TextView mTvDianhua;
	// 收货人地址
	@ViewInject(R.id.confirm_shoppingcar_tv_dizhi)
	private TextView mTvDizhi;
	@ViewInject(R.id.shopping_car_tv_jiesuan)
	private TextView mTvJiesuan;
	@ViewInject(R.id.shopping_car_tv_price)
	private TextView mTvPrice;
	private PingjiaAdapter mConfirmShoppingCarAdapter;
	/**
	 * Replaced in initData by the goods list from the Intent; its positions line up one-to-one
	 * with pj_list.
	 */
	List<Shangpin> lists;
	private String dingid;
	private String times;
	private String states;
	/**
	 * Order number from the Intent; it is the id sent to the pay, confirm-receipt and evaluate
	 * requests.
	 */
	private String bianhaos;
	@ViewInject(R.id.dtime)
	private TextView time;
	@ViewInject(R.id.dbianhao)
	private TextView biaohao;
	@ViewInject(R.id.dstate)
	private TextView state;
	@ViewInject(R.id.confirm_shoppingcar_ll_dizhi)
	private LinearLayout dzl;
	public static int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(R.layout.pingjialiebiao, null);
		setContentView(parentView);
		// Fills the @ViewInject fields, so it must run after setContentView and before anything
		// touches dzl, state, time or the other injected views.
		ViewUtils.inject(this);
		init2();
		newpwd = DBSharedPreferences.getPreferences().init(this)
				.GetResultString("pay_password", "");
		dizhiid = "";
		times = getIntent().getStringExtra("time");
		states = getIntent().getStringExtra("state");
		bianhaos = getIntent().getStringExtra("bianhao");
		adrestos = new Adrestos();
		// Null when the Intent carries no "adress" extra; in that case the whole address block is
		// hidden rather than shown empty.
		adrestos = (Adrestos) getIntent().getSerializableExtra("adress");
		if (adrestos == null) {
			dzl.setVisibility(View.GONE);
		} else {
			mTvXingming.setText(adrestos.getName());
			mTvDianhua.setText(adrestos.getPhone());
			mTvDizhi.setText(adrestos.getDetail());
		}
		// The Intent must carry "state", or this call throws NullPointerException; codes 0 to 3
		// mean unpaid, awaiting receipt, awaiting review and finished, and any other value leaves
		// the layout's default texts.
		if (states.equals("0")) {
			PingjiaAdapter.ispj = false;
			state.setText("未支付");
			mTvJiesuan.setText("立即支付");
		} else if (states.equals("1")) {
			PingjiaAdapter.ispj = false;
			state.setText("未收货");
			mTvJiesuan.setText("确认收货");

		} else if (states.equals("2")) {
			// ispj is a static flag read by PingjiaAdapter, and it is set true only in the review
			// state; dbhelper_pj is created only in this branch and stays null otherwise.
			PingjiaAdapter.ispj = true;
			state.setText("未评价");
			mTvJiesuan.setText("提交评价");
			dbhelper_pj = new Dbhelper_pj(this);
			dbhelper_pj.deleteNoteById();

		} else if (states.equals("3")) {
			PingjiaAdapter.ispj = false;
			state.setText("已完成");
			mTvJiesuan.setText("已完成");

		}
		// The "time" extra must be a numeric string; a missing or non-numeric value makes
		// Long.valueOf throw.
		long time2 = Long.valueOf(times);
		time.setText(TimeUtil.getTime(time2));
		biaohao.setText(bianhaos);
		lists = new ArrayList<Shangpin>();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (index != 0) {
		}
	}

	private void init2() {
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.pop_layout_zhifu,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);

		// A non-null background, even an empty BitmapDrawable, is what lets outside touches and
		// the back key dismiss a PopupWindow on older Android releases.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED); // 设置
																	// PopupWindow的弹窗类型为软键盘弹窗
																	// ，确保不会被软键盘挡住
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setOnDismissListener(new poponDismissListener());

		// 设置布局
		pop.setContentView(view);
		// 点击旁边收起
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		// The popup root fills the width, so a tap anywhere around the pad dismisses it and stops
		// the slide-in animation started in onClick.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();

			}
		});
		pwdView = (PasswordView) view.findViewById(R.id.pwd_view);
		pwdView.getCancelImageView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
		// Runs when the pad is full; the digits get the same fixed prefix and suffix and MD5 as in
		// PlsSetPswActivity, and only a matching hash sends the plain password to pay_for.
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// 输入完毕后处理
				String str = "fuck" + pwdView.getStrPassword() + "fuck";
				str = MD5Encryption.toMD5(str);
				if (str.equals(newpwd)) {
					pay_for(pwdView.getStrPassword());
				} else {
					showToast("密码不一致");
				}
			}
		});
	}

	/**
	 * Asks the server for the default address; status code 0 fills name, phone, detail and
	 * dizhiid, any other code blanks the fields and shows a prompt, and a network failure changes
	 * nothing.
	 */
	private void getdress() {

		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/User/DefaultAddress",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String str = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							// The response nests "status" (code, msg) and "data" as JSON strings,
							// so each is parsed again into its own JSONObject.
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) {
								JSONObject jsonObject3 = new JSONObject(jsonObject
										.getString("data"));
								String name = jsonObject3.getString("name");
								String phone = jsonObject3.getString("phone");
								String detail = jsonObject3.getString("detail");
								dizhiid = jsonObject3.getString("id");
								mTvXingming.setText(name);
								mTvDianhua.setText(phone);
								mTvDizhi.setText(detail);
							} else {
								
								mTvXingming.setText("");
								mTvDianhua.setText("");
								mTvDizhi.setText("点击设置默认地址");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});

	}

	private void initData() {
		// Holds one entry per goods item, and an empty string marks an item not yet reviewed; e.g.
		// 3 items start as ["", "", ""] and become ["", json, ""] after item 1 is reviewed.
		pj_list = new ArrayList<String>();
		// The "id" extra must be a serialized List<Shangpin>; if it is absent, lists.size()
		// throws.
		lists = (List<Shangpin>) getIntent().getSerializableExtra("id");
		for (int i = 0; i < lists.size(); i++) {
			pj_list.add("");
		}
		Log.e("id", "" + lists.size());
		mConfirmShoppingCarAdapter = new PingjiaAdapter(this, lists, pj_list);
		mListView.setAdapter(mConfirmShoppingCarAdapter);
		mConfirmShoppingCarAdapter
				.setOnClickListener(new PingjiaAdapter.OnClickListener() {

					@Override
					public void onPlayClick(BaseAdapter adapter, View view,
							int position) {
						// Opens the review screen with request code 3 and passes the position as
						// "poz", so the result can be written back to the matching pj_list slot.
						Intent it = new Intent(PingjialiebianActivity.this,
								MyPingjia.class);
						it.putExtra("id", lists.get(position).getId());
						it.putExtra("poz", position);
						startActivityForResult(it, 3);
					}
				});
	}

	@Override
	@OnClick({ 2131624157, 2131624158, 2131624159, 2131624160, 2131624168 })
	public void onClick(View v) {
		// Only the back and action-button ids are handled; the other annotated ids fall through
		// and do nothing.
		switch (v.getId()) {
		case R.id.shopping_car_iv_back:
			// Leaving asks for confirmation only while reviews are pending; both exit paths also
			// set the static CheBiDingdan.one to 1.
			if (mTvJiesuan.getText().toString().equals("提交评价")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("确定没做评价就退出吗");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								finish();
								CheBiDingdan.one = 1;
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}else{
				finish();
				CheBiDingdan.one = 1;
			}
			
			break;
		case R.id.shopping_car_tv_jiesuan:
			// The label text is the order step here; a label matching no branch, such as the paid
			// label set by pay_for, makes the tap do nothing.
			if (mTvJiesuan.getText().toString().equals("确认收货")) {
				surehuo();
			} else {
				if (mTvJiesuan.getText().toString().equals("立即支付")) {
					newpwd = DBSharedPreferences.getPreferences().init(this)
							.GetResultString("pay_password", "");
					// Only a stored value equal to the text "null" leads to the set-password
					// dialog; any other value, including the empty default, opens the pad.
					if (newpwd.equals("null")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle("提示");
						builder.setMessage("你还未设置支付密码");
						builder.setPositiveButton("现在去设置",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												PingjialiebianActivity.this,
												SetPayPwdActivity.class);
										startActivity(intent);
									}
								});
						builder.setNegativeButton("取消", null);
						builder.create().show();
					} else {
						// Clears digits left from an earlier attempt, and starts the slide-in
						// animation before the popup is shown.
						pwdView.Oncleannumber();
						ll_popup.startAnimation(AnimationUtils.loadAnimation(
								this, R.anim.activity_translate_in));
						// 设置好参数之后再show
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

					}
				} else if (mTvJiesuan.getText().toString().equals("提交评价")) {
					boolean isok = true;
					// Stops at the first unreviewed item and shows one dialog; with an empty goods
					// list the loop never runs and tijiao is called at once.
					for (int i = 0; i < pj_list.size(); i++) {
						if (pj_list.get(i).equals("")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setTitle("提示");
							builder.setMessage("检测到有些商品没做评价？");
							builder.setPositiveButton("现在去评价",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											showToast("请单击没有评价的商品去评价");
										}
									});
							builder.setNegativeButton("取消", null);
							builder.create().show();
							isok = false;
							break;
						}
					}
					if (isok) {
						tijiao();
					}

				}
			}
			break;
		}
	}

	/**
	 * Posts the plain password with the order number and token; code 0 moves the screen to
	 * awaiting receipt, 10000 shows the server's msg, and every outcome, including parse and
	 * network errors, dismisses the pad.
	 */
	private void pay_for(String str) {
		Log.e("pay_password", "id" + dingid);
		RequestParams params = new RequestParams();
		params.put("pay_password", str);
		params.put("id", bianhaos);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/Order/Pay",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String str = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) {

								showToast("支付成功");
								mTvJiesuan.setText("已支付");
								state.setText("未收货");

							} else if (code == 10000) {
								showToast(jsonObject2.getString("msg"));
							}
							pop.dismiss();
							ll_popup.clearAnimation();
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("支付状态未知，请稍后查看订单");
							pop.dismiss();
							ll_popup.clearAnimation();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("网络错误，支付未完成");
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});

	}

	/**
	 * Status code 0 switches to review mode by changing the label, setting ispj and redrawing the
	 * list; any other code shows the already-received toast, and a network failure is ignored.
	 */
	private void surehuo() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("id", bianhaos);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/Order/confirmReceipt",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String str = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) {
								showToast("已收货");
								mTvJiesuan.setText("提交评价");
								PingjiaAdapter.ispj = true;
								mConfirmShoppingCarAdapter.notifyDataSetChanged();
								state.setText("未评价");
							} else {
								showToast("你已经收货了");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});

	}

	Dbhelper_pj dbhelper_pj;

	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {

		}

	}

	List<String> pj_list;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by resultCode 3, not requestCode, so MyPingjia must finish with
		// result 3 and return "poz" and "json"; a missing "poz" writes to slot 0.
		if (resultCode == 3) {
			int poz = data.getIntExtra("poz", 0);
			String str = data.getStringExtra("json");
			Log.e("str", str);
			pj_list.set(poz, str);
			mConfirmShoppingCarAdapter.notifyDataSetChanged();
		}
	}

	String ids;
	String cart_id;

	/**
	 * json_id is List.toString(), i.e. entries joined by ", " inside brackets; e.g. ["{a}", "{b}"]
	 * is sent as "[{a}, {b}]", which is only valid JSON if every entry is.
	 */
	private void tijiao() {
		Log.e("json_id", pj_list.toString());
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("json_id", pj_list.toString());
		params.put("order_id", bianhaos);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/Order/evaluate",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String str = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) {
							showToast("提交成功");
								mTvJiesuan.setText("已完成");
								state.setText("已完成");
								PingjiaAdapter.ispj = false;
								mConfirmShoppingCarAdapter.notifyDataSetChanged();
							} else {
								showToast("评论失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("评论失败");
					}
				});

	}
}

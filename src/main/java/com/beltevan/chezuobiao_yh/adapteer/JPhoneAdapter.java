/*
 * Shows a list of the user's cars, where each row lets the user edit a licence plate and a phone
 * number, ask for a verification code, and send an edit or add request to the server. When there
 * are fewer than three cars, the list ends with an extra row that opens AddMyCarActivity. getView
 * binds every row and attaches listeners, and those listeners append what the user types to the
 * shared lists lists, list2 and list3. surehuo and surehuo2 build their requests from the last
 * element of each of these lists, not from the row's own fields. A single Timer, mTime counter and
 * handler drive a countdown on the code button. A successful submit stops that countdown and
 * starts a pull-to-refresh.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.beltevan.chezuobiao_yh.AddMyCarActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Car;
import com.beltevan.chezuobiao_yh.picker.AddressPicker;
import com.beltevan.chezuobiao_yh.picker.Area;
import com.beltevan.chezuobiao_yh.picker.City;
import com.beltevan.chezuobiao_yh.picker.County;
import com.beltevan.chezuobiao_yh.picker.Province;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JPhoneAdapter extends BaseAdapter {

	/**
	 * Cars to show, one row per car; getView and the submit methods index it by row position.
	 */
	private List<Car> list;
	private Activity context;
	myWatcher mWatcher;
	String str;
	/**
	 * Province that the address picker starts on; nothing in this class reassigns it.
	 */
	String provinceName = "北京";
	/**
	 * Verification codes typed into editText3, in order. Each bind of a car row first appends
	 * "111", so the list is never empty when a submit reads its last element.
	 */
	List<String> lists = new ArrayList<>();
	/**
	 * Plate numbers without their first character, appended on bind and on every edit of
	 * editText1; submits read the last entry.
	 */
	List<String> list2 = new ArrayList<>();
	/**
	 * Phone numbers appended on bind and on every edit of editText2; submits and the code button
	 * use the last entry.
	 */
	List<String> list3 = new ArrayList<>();
	/**
	 * Phone stored on each Car when its row was bound, keyed by position; Moncim compares against
	 * it to tell whether the number changed.
	 */
	HashMap<Integer, String> map = new HashMap<>();
	PullToRefreshListView mPullRefreshListView;

	public JPhoneAdapter(Activity context, List<Car> list,
			PullToRefreshListView pullToRefreshListView) {
		this.context = context;
		this.list = list;
		mPullRefreshListView = pullToRefreshListView;
	}

	@Override
	public int getCount() {
		// Adds one row for the add button while there are fewer than three cars. For example, 2
		// cars give 3 rows with the add row at position 2, and 3 or more cars give no add row.
		return list.size() < 3 ? list.size() + 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_jphone, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions past the end of list belong to the add row, so no Car is read for them.
		if (position >= list.size()) {
			holder.tianjia.setVisibility(View.VISIBLE);
			holder.tianjia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, AddMyCarActivity.class);
					context.startActivity(it);
				}
			});
		} else {
			holder.tianjia.setVisibility(View.GONE);
			Car car = list.get(position);
			// Only the first three positions get a label, and the label depends on whether the
			// car's licence is empty.
			if (position == 0) {
				if (!car.getLicense().equals("")) {
					holder.tnum.setText("已绑定车辆一");
				} else {
					holder.tnum.setText("未绑定车辆一");
				}
			}
			if (position == 1) {
				if (!car.getLicense().equals("")) {
					holder.tnum.setText("已绑定车辆二");
				} else {
					holder.tnum.setText("未绑定车辆二");
				}
			}
			if (position == 2) {
				if (!car.getLicense().equals("")) {
					holder.tnum.setText("已绑定车辆三");
				} else {
					holder.tnum.setText("未绑定车辆三");
				}

			}
			// Tapping the prefix view opens the picker, which writes the chosen prefix back into
			// that same TextView.
			holder.lsprefixs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView VS = (TextView) v;
					showAddressPicker(VS);
				}
			});
			lists.add("111");
			map.put(position, list.get(position).getMove_phone());
			// The first character of a non-empty licence goes into the prefix view and the rest
			// into editText1. For example, a 7-character licence gives 1 + 6 characters.
			if (!list.get(position).getLicense().equals("")) {
				list2.add(list.get(position).getLicense()
						.substring(1, list.get(position).getLicense().length()));
				list3.add(list.get(position).getMove_phone());
				holder.lsprefixs.setText(list.get(position).getLicense()
						.substring(0, 1));
				holder.editText1
						.setText(list
								.get(position)
								.getLicense()
								.substring(1,
										list.get(position).getLicense().length()));
				holder.genxin.setText("更新");
			} else {
				holder.genxin.setText("添加");
			}
			holder.editText2.setText(list.get(position).getMove_phone());
			// The submit button starts unclickable; myWatcher enables it after the phone field
			// changes.
			holder.genxin.setTag(position);
			holder.genxin.setOnClickListener(new MONlicenr(holder, position));
			holder.genxin.setClickable(false);
			// Records the row whose plate field was last released after a touch; returning false
			// leaves normal focus and cursor handling in place.
			holder.editText1.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = position;
					}
					return false;
				}
			});
			// Binds the code button to the phone as it was at bind time; myWatcher replaces this
			// listener with the latest typed phone.
			holder.btn.setOnClickListener(new Moncim(holder.btn, list.get(position)
					.getMove_phone(), position));
			holder.editText2.addTextChangedListener(new myWatcher(position,
					holder));
			holder.editText1.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Appends the full current text on every change, so the last entry is always
					// the most recent plate edit from any row.
					list2.add(s.toString());
				}
			});
			holder.editText3.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					lists.add(s.toString());
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout tianjia;
		private TextView lsprefixs;
		private TextView tnum;
		private ImageView imageView;
		EditText editText1;
		EditText editText2;
		EditText editText3;
		Button btn;
		private TextView genxin;

		public ViewHolder(View view) {
			genxin = (TextView) view.findViewById(R.id.txt2);
			editText1 = (EditText) view.findViewById(R.id.editText1);
			editText2 = (EditText) view.findViewById(R.id.editText2);
			editText3 = (EditText) view.findViewById(R.id.editText3);
			tianjia = (LinearLayout) view.findViewById(R.id.tianjia);
			lsprefixs = (TextView) view.findViewById(R.id.lsprefixs);
			tnum = (TextView) view.findViewById(R.id.tnum);
			btn = (Button) view.findViewById(R.id.getma);
		}
	}

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Posts the phone number to request a verification code. When the response's status code is
	 * "0", it starts a one-second countdown on btn. A second request cancels the earlier task but
	 * keeps counting down the shared mTime.
	 */
	private void getcode(String phone, final Button btn) {
		Log.e("phone", phone + "123");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", 3);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.sample-service.example/api.php/user/getcode", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// the response carries the verification code, so it is not logged
						Log.e("login", "version1GetGroupUserById");
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("status"));
							String code = jsonObject2.getString("code");
							Log.e("code", code);
							if (code.equals("10000")) {
							}
							JSONObject jsonObject3 = new JSONObject(
									jsonObject.getString("data"));
							String str = jsonObject3.getString("code"); 
							// Only the "0" status starts the countdown; any other code, and any
							// JSON error, leaves the button as it was.
							if (code.equals("0")) {
								if (timerTask != null) {
									timerTask.cancel();
								}
								timer = new Timer();
								timerTask = new TimerTask() {
									public void run() {
										mTime--;
										Message message = Message.obtain();
										message.obj = btn;
										message.what = mTime;
										handler.sendMessage(message);
									}
								};
								// A zero delay makes the first tick run at once, so the button
								// shows 59 right away and reaches 0 after about 59 more seconds.
								timer.schedule(timerTask, 0, 1000);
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

	/**
	 * Seconds left in the countdown. All rows share it, and handler sets it back to 60 when it
	 * reaches 0.
	 */
	private int mTime = 60;
	/**
	 * Applies countdown ticks to the button carried in msg.obj, where msg.what is the remaining
	 * seconds. A value of 0 restores the label, re-enables the button, cancels the timer and
	 * resets mTime. The submit methods send 0 to end the countdown early.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Button btn = (Button) msg.obj;
			if (msg.what == 0) {
				btn.setText("获取验证码");
				btn.setClickable(true);
				timer.cancel();
				mTime = 60;
			} else {
				btn.setText(msg.what + "");
				btn.setClickable(false);
			}
		}
	};
	int index;

	/**
	 * Builds the picker from province JSON cached in SharedPreferences and hides the county
	 * column. It reads the prefix from the picked city if there is one, otherwise from the
	 * province. Any exception, such as missing JSON, returns without showing the picker.
	 */
	public void showAddressPicker(final TextView v) {
		try {
			ArrayList<Province> data = new ArrayList<Province>();
			String json = context.getSharedPreferences("sprefix_list",
					0).getString("list", null);

			data.addAll(JSON.parseArray(json, Province.class));

			AddressPicker picker = new AddressPicker(context, data);

			picker.setShadowVisible(true);
			picker.setTextSizeAutoFit(true);
			picker.setUseWeight(true);
			picker.setHideCounty(true);

			picker.setSelectedItem(provinceName, "", "");

			picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
				@Override
				public void onAddressPicked(Province province, City city,
						County county) {
					Area area = (city == null ? province : city);
					Log.e("str", area.getLsprefix());
					v.setText(area.getLsprefix());
				}
			});

			picker.show();
		} catch (Exception e1) {
			return;
		}
	}
	/**
	 * Click handler for a row's submit button. It edits the car if the car has a licence and adds
	 * one if the licence is empty.
	 */
	class MONlicenr implements View.OnClickListener {
		ViewHolder holder;
		int id;

		MONlicenr(ViewHolder holder, int i) {
			this.holder = holder;
			id = i;
		}

		@Override
		public void onClick(View v) {
			if (!list.get(id).getLicense().equals("")) {
				surehuo(holder, id);
			} else {
				surehuo2(holder, id);
			}
		}
	}

	/**
	 * Requests a code only when the phone differs from the one stored in map for this row; an
	 * unchanged number shows a toast instead.
	 */
	class Moncim implements View.OnClickListener {
		Button btn;
		String phone;
		int poz;

		Moncim(Button btn, String string, int pok) {
			this.btn = btn;
			poz = pok;
			phone = string;
		}

		@Override
		public void onClick(View v) {
			Log.e("php", map.get(poz) + "--" + phone);
			if (!map.get(poz).equals(phone)) {
				getcode(phone, btn);
			} else {
				Toast.makeText(context, "两次号码一样并没有修改", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Watches a row's phone field. Each change appends the text to list3, rebinds the code button
	 * to that newest phone, and makes the submit button clickable.
	 */
	class myWatcher implements TextWatcher {
		int poz;
		ViewHolder h;

		myWatcher(int poz, ViewHolder h) {
			this.poz = poz;
			this.h = h;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			list3.add(s.toString());
			h.btn.setOnClickListener(new Moncim(h.btn,
					list3.get(list3.size() - 1), poz));
			h.editText3.setClickable(true);
			h.genxin.setClickable(true);
		}

	}

	/**
	 * Sends an edit for the car at poz. The licence is the prefix text plus the last entry of
	 * list2, and the other car fields come from the Car itself. The phone, code and id come from
	 * the latest list entries and the car. On status code 0 it clears the code field, ends the
	 * countdown and refreshes the list.
	 */
	private void surehuo(ViewHolder holder, int poz) {

		Log.e("ccc", holder.lsprefixs.getText().toString()
				+ list2.get(list2.size() - 1));
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(context));
		params.put("license", holder.lsprefixs.getText().toString()
				+ list2.get(list2.size() - 1));
		params.put("carriage", list.get(poz).getCarriage());
		params.put("car_time", list.get(poz).getCar_time());
		params.put("car_style", list.get(poz).getCar_style());
		params.put("gearbox", list.get(poz).getGearbox());
		params.put("engine", list.get(poz).getEngine());
		params.put("car_img", list.get(poz).getCar_img());
		params.put("steer_img", list.get(poz).getSteer_img());
		params.put("steer_img", list.get(poz).getSteer_img());
		params.put("move_phone", list3.get(list3.size() - 1));
		params.put("code", lists.get(lists.size() - 1));
		params.put("id", list.get(poz).getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.sample-service.example/api.php/Car/edit", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int st, Header[] h, byte[] b) {
						Log.e("cccc", new String(b));
						String str = new String(b);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									b));
							JSONObject jsonObject1 = new JSONObject(
									jsonObject.getString("status"));
							int code = jsonObject1.getInt("code");
							String msg = jsonObject1.getString("msg");
							// Only status code 0 gives feedback to the user; other codes and
							// request failures change nothing on screen.
							if (code == 0) {
								Toast.makeText(context, "更新成功",
										Toast.LENGTH_SHORT).show();
								holder.editText3.setText("");
								holder.editText3.clearFocus();
								Message message = Message.obtain();
								message.obj = holder.btn;
								message.what = 0;
								handler.sendMessage(message);
								holder.genxin.setClickable(false);
								mPullRefreshListView.setRefreshing();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});

	}

	/**
	 * Sends a new car with the same licence, phone and code rules as surehuo. It sends empty car
	 * details and no id, and gives the same success handling.
	 */
	private void surehuo2(ViewHolder holder, int poz) {

		Log.e("ccc", holder.lsprefixs.getText().toString()
				+ list2.get(list2.size() - 1));
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(context));
		params.put("license", holder.lsprefixs.getText().toString()
				+ list2.get(list2.size() - 1));
		params.put("carriage", "");
		params.put("car_time", "");
		params.put("car_style", "");
		params.put("gearbox", "");
		params.put("engine", "");
		params.put("car_img", "");
		params.put("steer_img", "");
		params.put("steer_img", "");
		params.put("move_phone", list3.get(list3.size() - 1));
		params.put("code", lists.get(lists.size() - 1));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.sample-service.example/api.php/Car/add", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int st, Header[] h, byte[] b) {
						Log.e("cccc", new String(b));
						String str = new String(b);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									b));
							JSONObject jsonObject1 = new JSONObject(
									jsonObject.getString("status"));
							int code = jsonObject1.getInt("code");
							String msg = jsonObject1.getString("msg");
							if (code == 0) {
								Toast.makeText(context, "添加成功",
										Toast.LENGTH_SHORT).show();
								holder.editText3.setText("");
								holder.editText3.clearFocus();
								holder.genxin.setClickable(false);
								Message message = Message.obtain();
								message.obj = holder.btn;
								message.what = 0;
								handler.sendMessage(message);
								mPullRefreshListView.setRefreshing();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}

}

/*
 * Lists the user's cars from the server and lets one be set as the default. The "type" extra
 * decides what a row tap does: 1 returns the chosen Car with result code 11, and any other value
 * opens the car's detail screen. The adapter's onPlayClick calls setMoren, which posts the new
 * default and then either asks the user to bind a phone or reloads the list through getMUli. The
 * static ioover flag makes onResume reload the list, and a successful non-empty load clears it.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.MyCarAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Car;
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

/**
 * @description 车型管理
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.my_car_lv)
	private ListView mListView;
	private MyCarAdapter myCarAdapter;
	private AlertDialog bindDialog;
	/**
	 * Public and static, so other classes can set it to true to force a reload on the next resume;
	 * it stays unchanged when the server returns an empty list.
	 */
	public static boolean ioover=false;

	List<Car> mlist;
  /**
   * Read from the "type" extra and 0 when that extra is absent; only 1 switches to pick-and-return
   * mode.
   */
  int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_car);
		ViewUtils.inject(this);
		type=getIntent().getIntExtra("type", 0);
		// initData must run first, because the response handler in getMUli uses mlist and
		// myCarAdapter.
		initData();
		getMUli();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so with ioover true a second request goes out.
		// Each response clears the list first, so the rows come from whichever response arrives
		// last.
		if (ioover) {
			getMUli();
		}
	}

	private void initData() {
		mlist = new ArrayList<Car>();
		myCarAdapter = new MyCarAdapter(this, mlist);
		mListView.setAdapter(myCarAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(type==1){
					Intent it=new Intent();
					it.putExtra("car", mlist.get(position));
					setResult(11, it);
					finish();
				}else{
					Intent it = new Intent(MyCarActivity.this,
							MyCarDeailActivity.class);
					it.putExtra("id", mlist.get(position).getId());
					startActivity(it);
				}
			}
		});
		myCarAdapter.setOnClickListener(new MyCarAdapter.OnClickListener() {
            @Override
            public void onPlayClick(BaseAdapter adapter, View view, int position) {
                // Guards against an empty list, where get(position) would throw.
                if (mlist.size() > 0) {
                    setMoren(mlist.get(position).getId());
                }
            }

        });
	}

	@OnClick({ R.id.my_car_iv_back, R.id.my_car_btn_add })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_car_iv_back: // 返回
			finish();
			break;

		case R.id.my_car_btn_add: // 添加车型
			startActivity(new Intent(this, AddMyCarActivity.class));
			break;

		default:
			break;
		}
	}

	private void getMUli() {
		// 创建一个请求数据的对象
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app.example/api.php/Car/myCar", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Clearing before parsing makes the list hold only the latest response; on
						// a non-zero code or bad JSON it ends up empty.
						mlist.clear();
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject status = new JSONObject(jsonObject
									.getString("status"));
							int code = status.getInt("code");
							if (code == 0) {
								String data = jsonObject.getString("data");
								// Only the exact text "[]" takes the no-data path; an empty array
								// written any other way goes through parsing and adds no rows.
								if (data.equals("[]")) {
									showToast("没有数据");
									myCarAdapter.notifyDataSetChanged();
								} else {
									List<Car> lists = JSONArray.parseArray(
											jsonObject.getString("data"),
											Car.class);
									for (int i = 0; i < lists.size(); i++) {
										Car cc = new Car();
										cc.setId(lists.get(i).getId());
										cc.setCar_img(lists.get(i).getCar_img());
										cc.setBrand(lists.get(i).getBrand());
										cc.setType(lists.get(i).getType());
										cc.setCar_km(lists.get(i).getCar_km());
										cc.setCar_style(lists.get(i)
												.getCar_style());
										cc.setCar_time(lists.get(i)
												.getCar_time());
										cc.setCarriage(lists.get(i)
												.getCarriage());
										cc.setSteer_img(lists.get(i)
												.getSteer_img());
										cc.setLicense(lists.get(i).getLicense());
										cc.setEngine(lists.get(i).getEngine());
										cc.setSelected(lists.get(i)
												.getSelected());
										mlist.add(cc);
									}
									myCarAdapter.notifyDataSetChanged();
									ioover = false;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs on every path, including after an exception, so the list view
							// always matches the cleared or refilled list.
							myCarAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("请求失败");
					}
				});
	}

	private void setMoren(String id) {
		// 创建一个请求数据的对象
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app.example/api.php/Car/setDefaultCar", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject status = new JSONObject(jsonObject.getString("status"));
							// A missing "data" falls back to "{}", so bind_phone becomes null and
							// the code reloads the list instead of prompting.
							JSONObject data = new JSONObject(jsonObject.optString("data","{}"));
							String bindPhone = data.optString("bind_phone",null);
							// Only bind_phone equal to "0" opens the dialog, and its message text
							// comes from the status object's "msg".
							if(bindPhone != null && bindPhone.equals("0")){
								String msg = status.getString("msg");
								AlertDialog.Builder builder = new AlertDialog.Builder(MyCarActivity.this);
								builder.setTitle("提示");
								builder.setMessage(msg);
								builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(MyCarActivity.this, BindPhoneActivity.class));
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								// Any earlier dialog is dismissed first, so repeated taps do not
								// stack dialogs.
								if(bindDialog != null){
									bindDialog.dismiss();
								}
								bindDialog = builder.create();
								bindDialog.show();
							}else{
								// Reloads the list to show the new default; the status code is not
								// checked before doing so.
								getMUli();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("请求失败");
					}
				});
	}
}

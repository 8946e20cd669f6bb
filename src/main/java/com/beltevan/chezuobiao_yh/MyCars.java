/*
 * An Android screen that lists the user's cars from the server and lets the user return one to the
 * caller, open one for editing, make one the default, or delete several at once. getMUli posts the
 * login token, then rebuilds two lists in the same order: mlist holds Car objects and mListAll
 * holds string maps for the adapter. Each map's "checkedType" drives edit mode: "0" means not
 * editing, "1" means unchecked and "2" means checked. The tap handlers and the select-all, delete
 * and cancel buttons only change these flags and refresh the adapter; deleto and setMoren call the
 * server and reload the list with getMUli.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.MyCarsAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Car;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the title bar and bottom bar, and for pull-down and pull-up gestures on
 * the list.
 */
public class MyCars extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	TextView shanchu;
	PullToRefreshListView mPullRefreshListView;
	private boolean mLoadOver = false;
	ImageView back;
	ImageView delete;
	TextView quxian;
	View view;
	private LinearLayout student_bottom;
	ImageView title_shanchu;
	TextView gou_num;
	Button btn;
	/**
	 * Built over mListAll, so every change to those maps has to be followed by
	 * notifyDataSetChanged before it shows on screen.
	 */
	MyCarsAdapter adapter;
	FrameLayout gouwuche;
	TextView qx;
	private ImageView image;
	private LinearLayout qunxuan;
	/**
	 * Gets the "index" of each checked row when delete is confirmed, and is never cleared.
	 */
	List<Integer> list;
	/**
	 * Car objects in the same order as mListAll, so one index refers to the same car in both
	 * lists.
	 */
	List<Car> mlist;
	/**
	 * When true, the next select-all tap checks every row; each tap flips it.
	 */
	private boolean isheh = true; 
	/**
	 * Comma-separated ids of the checked cars, rebuilt on each delete confirmation and sent by
	 * deleto.
	 */
	String ids;
	/**
	 * One string map per car, with the keys the adapter reads plus "checkedType", "index" and
	 * "selected".
	 */
	private List<Map<String, String>> mListAll;
	private Map<Integer,Boolean> mIsSelected;
	/**
	 * Taken from the launching intent; 1 turns a row tap into picking a car, any other value
	 * (default 0) opens the editor.
	 */
	int type;
	private AlertDialog bindDialog;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(ioover){
			getMUli();
		}
	}
	/**
	 * Public and static, so it is shared by every instance and can be set from other classes;
	 * onDestroy clears it.
	 */
	public static boolean ioover=false;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ioover=false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = getLayoutInflater().inflate(R.layout.mycars, null);
		setContentView(view);
		
		list=new ArrayList<>();
		mlist=new ArrayList<>();
		type = getIntent().getIntExtra("type", 0);
		mIsSelected=new HashMap<Integer, Boolean>();
		student_bottom = (LinearLayout) findViewById(R.id.student_bottom);
		image=(ImageView) findViewById(R.id.hehe);
		back=(ImageView) findViewById(R.id.icon_back);
		back.setOnClickListener(this);
		qunxuan=(LinearLayout) findViewById(R.id.quanxuan);
		qunxuan.setOnClickListener(this);
		shanchu=(TextView) findViewById(R.id.student_sure);
		quxian=(TextView) findViewById(R.id.cancel_car_tv_cancel);
		title_shanchu=(ImageView) findViewById(R.id.delete_shoucang);
		btn=(Button) findViewById(R.id.my_car_btn_add);
		btn.setOnClickListener(this);
		quxian.setOnClickListener(this);
		title_shanchu.setOnClickListener(this);
		qx=(TextView) findViewById(R.id.student_select);
		shanchu.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.collect_listview);
		// 设置允许上拉
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mListAll = new ArrayList<>();
		adapter=new MyCarsAdapter(mListAll, getLayoutInflater(),mIsSelected);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		// Positions are shifted by one, so position 0 is treated as a header row and position-1
		// indexes the data lists.
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
				// Picking mode: hands the chosen Car back with result code 11 and closes the
				// screen.
				if(type == 1){
					Intent it = new Intent();
					it.putExtra("car", mlist.get(position-1));
					setResult(11,it);
					finish();
				}else{
					// A hidden bottom bar means the list is not in edit mode, so the tap opens the
					// editor for that car id.
					if(student_bottom.getVisibility()==View.GONE){
						Intent it = new Intent(MyCars.this,BjCaiActivity.class);
						it.putExtra("id", mListAll.get(position-1).get("id"));
						startActivity(it);
					}else{
						Map<String, String> mMap = mListAll.get(position-1);
						// In edit mode a tap toggles the row between unchecked "1" and checked
						// "2".
						if("1".equals(mMap.get("checkedType"))){
							mMap.put("checkedType", "2");
						}else{
							mMap.put("checkedType", "1");
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		adapter.setOnClickListener(new MyCarsAdapter.OnClickListeners() {
			@Override
			public void onPlayClick(BaseAdapter adapter, View view, int position) {
				if(mlist.size()>0){
					if(!mlist.get(position).getLicense().equals(""))
						setMoren(mlist.get(position).getId());
					else
						showToast("请先完善车辆信息");
				}
			}
		});
		
		getMUli();
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.icon_back:
				finish();
				break;
			case R.id.my_car_btn_add:
				Intent intent = new Intent(this, AddMyCarActivity.class);
				startActivity(intent);
				break;
			case R.id.quanxuan:
				// Sets every row to "2" or every row to "1", and swaps the icon to match.
				if(isheh){
					image.setImageResource(R.drawable.chark2);
					isheh =!isheh;
					for (Map<String, String> map : mListAll) {
						map.put("checkedType", "2");
					}
					adapter.notifyDataSetChanged();
				}else{
					image.setImageResource(R.drawable.chark1);
					isheh =!isheh;
					for (Map<String, String> map : mListAll) {
						map.put("checkedType", "1");
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.student_sure:
				// Example: checked rows with ids 5 and 9 build "5,9,"; the trailing comma is then
				// cut off, giving "5,9".
				ids="";
				for (Map<String, String> map : mListAll) {
					if("2".equals(map.get("checkedType"))){
						ids=ids+map.get("id")+",";
						list.add(Integer.valueOf(map.get("index")));
					}
				}
				if(ids.length()>0){
					ids=ids.substring(0, ids.length()-1);
				}
				Log.e("sssss", ids);
				// With nothing checked no request is sent.
				if(ids.length()==0){
					showToast("请选择要删除的车辆");
					break;
				}
				deleto();
				break;
				
			case R.id.delete_shoucang:
				// Enters edit mode. The title delete icon is swapped for the cancel text, every
				// row is set to unchecked, and the bottom bar slides in.
				quxian.setVisibility(View.VISIBLE);
				title_shanchu.setVisibility(View.GONE);
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "1");
				}
				student_bottom.setVisibility(View.VISIBLE);
				student_bottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_in2));
				adapter.notifyDataSetChanged();
				break;
			case R.id.cancel_car_tv_cancel:
				// Leaves edit mode, and every row goes back to "0" so no check marks show.
				student_bottom.setVisibility(View.GONE);
				title_shanchu.setVisibility(View.VISIBLE);
				quxian.setVisibility(View.GONE);
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "0");
				}
				adapter.notifyDataSetChanged();
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Hides both title controls when the list is empty. Otherwise it shows the delete icon only
	 * when the cancel text is hidden, which means the screen is not in edit mode.
	 */
	private void isclose(){
		if(mListAll.size()<=0 ){
			title_shanchu.setVisibility(View.GONE);
			quxian.setVisibility(View.GONE);
		}else{
			if(quxian.getVisibility()==View.GONE){
				title_shanchu.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// Resets the page counter and the end flag, then reloads. getMUli sends only the token, so
		// each load replaces the whole list.
		start = 1;
		mLoadOver = false;
		getMUli();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// Before the end is reached it bumps start and reloads; after that loadOver only ends the
		// spinner and shows a message.
		if (!mLoadOver) {
			start++;
			getMUli();
		} else {
			loadOver();
		}
	}

	/**
	 * Sleeps 400 ms on a worker thread and then posts message 1. mHandler handles it on the thread
	 * that created it, where the toast and onRefreshComplete can touch views.
	 */
	private void loadOver() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
					mHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showToast(R.string.loading_over);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		};
	};
	private int start= 1;
	
	private void delete(){
		Log.e("ssssss", ids);
		Log.e("size", list.size()+"--");
		RequestParams params = new RequestParams();
        params.put("id", ids);
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.app.example/api.php/Shop/collectDel", params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
					int code = jsonObject2.getInt("code");
					if(code==0){
						start=1;
						getMUli();
						student_bottom.setVisibility(View.GONE);
						title_shanchu.setVisibility(View.VISIBLE);
						quxian.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	/**
	 * Sends the comma-separated ids to the car delete endpoint. The "status" field holds JSON text
	 * that is parsed a second time to read its numeric "code", and only code 0 counts as success.
	 */
	private void deleto(){
		RequestParams params = new RequestParams();
		params.put("id", ids);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app.example/api.php/Car/del", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("请求失败");
						
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						Log.e("33333",string );
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
							int code = jsonObject2.getInt("code");
							// On success it reloads from page 1 and leaves edit mode, the same
							// steps as the cancel button but without clearing flags, since the
							// reload rebuilds every row.
							if(code==0){
								showToast("删除成功");
								start=1;
								getMUli();
								student_bottom.setVisibility(View.GONE);
								title_shanchu.setVisibility(View.VISIBLE);
								quxian.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("删除失败");
						}
					}
				});
	}

	private void getMUli() {
		// Clears the end flag so a later pull-up triggers a new load.
		mLoadOver = false;
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("token", Constants.gettoken(this));
		client.post("https://api.app.example/api.php/Car/myCar", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("请求失败");
						mPullRefreshListView.onRefreshComplete();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Both lists are emptied before parsing. A non-zero code or a parse error
						// therefore leaves the list empty, and the final notifyDataSetChanged
						// shows it that way.
						mlist.clear();
						mListAll.clear();
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
							int code = jsonObject2.getInt("code");
							if(code==0){
								// An empty result is found by comparing the raw "data" text with
								// "[]", so a differently formatted empty array would go to the
								// parsing branch, which then adds no rows.
								if (jsonObject.getString("data").equals("[]")) {
									showToast("没有数据");
									isclose();
									adapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
								} else {
									// fastjson turns the "data" array into Car objects. Each one
									// is copied into a new Car for mlist and flattened into a map
									// for the adapter.
									List<Car> lists=JSONArray.parseArray(jsonObject.getString("data"), Car.class);
									for (int i = 0; i < lists.size(); i++) {
										Car car=new Car();
										car.setId(lists.get(i).getId());
										car.setCar_img(lists.get(i).getCar_img());
										car.setBrand(lists.get(i).getBrand());
										car.setType(lists.get(i).getType());
										car.setCar_km(lists.get(i).getCar_km());
										car.setCar_style(lists.get(i).getCar_style());
										car.setCar_time(lists.get(i).getCar_time());
										car.setCarriage(lists.get(i).getCarriage());
										car.setSteer_img(lists.get(i).getSteer_img());
										car.setLicense(lists.get(i).getLicense());
										car.setEngine(lists.get(i).getEngine());
										car.setSelected(lists.get(i).getSelected());
										mlist.add(car);
										Map<String, String> map=new HashMap<String, String>();
										map.put("id", lists.get(i).getId());
										map.put("car_img", lists.get(i).getCar_img());
										map.put("is_roll", lists.get(i).getBrand());
										map.put("license", lists.get(i).getLicense());
										map.put("steer_img", lists.get(i).getSteer_img());
										map.put("id", lists.get(i).getId());
										// Keeps the current mode across a reload: rows come back
										// as "0" outside edit mode and as unchecked "1" inside it,
										// so earlier checks are lost.
										if(student_bottom.getVisibility()==View.GONE){
											map.put("checkedType", "0");
										}else{
											map.put("checkedType", "1");
										}
										// The row's position in this response; confirming a delete
										// copies it into list.
										map.put("index", i+"");
										map.put("selected", lists.get(i).getSelected());
										mListAll.add(map);
									}
									adapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
									isclose();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					}
				});
	}
	
	
	/**
	 * Asks the server to make car id the default. The reply picks one of three outcomes: a dialog
	 * to complete the car's details, a reload, or a dialog to bind a phone number.
	 */
	private void setMoren(final String id){
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", Constants.gettoken(this));
		Log.e("parms", "id=" + id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app.example/api.php/Car/setDefaultCar", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("请求失败");
						
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("ceshi", new String(responseBody));
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							JSONObject js = new JSONObject(jsonObject.getString("status"));
							String bindPhone = null;
							// A missing "data" falls back to "{}", so data is an empty object and
							// bindPhone stays null.
							JSONObject data = new JSONObject(jsonObject.optString("data","{}"));
							bindPhone = data.optString("bind_phone", null);
							// Code "10000" is checked first and opens a dialog whose positive
							// button opens the editor for this car id.
							if(js.getString("code").equals("10000")){
								String  msg= js.getString("msg");
								AlertDialog.Builder builder=new AlertDialog.Builder(MyCars.this);
								builder.setTitle("提示");
								builder.setMessage(msg);
								builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent it = new Intent(MyCars.this, BjCaiActivity.class);
										it.putExtra("id", id);
										startActivity(it);
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								// Any dialog still open is dismissed before the new one is shown,
								// so only one is visible at a time.
								if(bindDialog!=null){
									bindDialog.dismiss();
								}
								bindDialog = builder.create();
								bindDialog.show();
							}else if(bindPhone==null){
								getMUli();
							}else if(bindPhone.equals("0")){
								String  msg= js.getString("msg");
								AlertDialog.Builder builder=new AlertDialog.Builder(MyCars.this);
								builder.setTitle("提示");
								builder.setMessage(msg);
								builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(MyCars.this, BindPhoneActivity.class);
										startActivity(intent);
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								if(bindDialog!=null){
									bindDialog.dismiss();
								}
								bindDialog = builder.create();
								bindDialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
}

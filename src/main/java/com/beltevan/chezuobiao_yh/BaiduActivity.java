/*
 * Shows the device's position on a map and lets the user register a parking spot with a server.
 * The location listener fills the city, area, address and coordinate fields, drops a marker,
 * centres the map and reveals the park button. Pressing that button posts those fields to a check
 * endpoint; the reply opens a dialog and plays one of two voice clips whose URLs getMusic fetched
 * at start-up. Confirming in the dialog, or the timed path after a zero code, posts to an add
 * endpoint, and a zero reply sends message 1 to the handler, which shows the parked time and
 * address for three seconds and then disables the button. These callbacks share state only through
 * the activity fields, which are written on each location fix and read by later requests.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.beltevan.chezuobiao_yh.view.AlertDialog2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduActivity extends BaseActivity{
	private TextView adress;
	private ImageView yd;
	private BaiduMap mBaiduMap;
	private MapView mMapView = null;
	private LocationClient mLocationClient = null;
	private MyLocationListener myListener = new MyLocationListener();
	/**
	 * Stays true until the first marker has been added, so the listener has no earlier marker to
	 * remove on the first fix.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Replaced on every fix; the previous one is removed first so only one marker is on the map.
	 */
	private Marker myLocationMarker ;
	private ImageView  back;		
	private Button button,btn;
	private TextView center,jilu,dizhu,time;
	private RelativeLayout title;	
	/**
	 * Latest fix, used by the locate icon to recentre; it stays null until the first fix arrives.
	 */
	private LatLng cenpt;	
	LinearLayout dibu;
		String id;
		String uid;
		/**
		 * lat and lng stay null until the first fix; both requests send whatever they hold at
		 * click time.
		 */
		Double lng;
		Double lat;
		 /**
		  * city starts as "" from the constructor, and the park button treats "" as no fix yet;
		  * area and adres stay null until a fix.
		  */
		 String city,area,adres;
		 MediaPlayer mediaPlayer;
		 /**
		  * Voice clip URLs from getMusic; while they are null (no reply yet or a non-zero code),
		  * playSound plays nothing.
		  */
		 String music_y,music_n;
		 String statusMsg;
		 /**
		  * Setting city to "" lets the park button call city.equals before any fix without a null
		  * check.
		  */
		 public BaiduActivity(){
			city ="";
			 	
		} 
		
		 /**
		  * Message 1 comes from getOk after a zero reply: it shows the parked time and address
		  * panel, hides the button, then sleeps three seconds on a worker thread and returns to
		  * the UI thread to hide the panel and show the button as disabled.
		  */
		 Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {	
						showToast("停车成功");
						time.setText(TimeUtil.getTime2(System.currentTimeMillis()));
						dizhu.setText(adres);
						dibu.setVisibility(View.VISIBLE);
						button.setVisibility(View.GONE);
						// The sleep runs off the main thread so the screen stays responsive; the
						// view changes afterwards must go through runOnUiThread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											dibu.setVisibility(View.GONE);
											button.setVisibility(View.VISIBLE);
											button.setText("已停车");	
											button.setTextColor(getResources().getColor(R.color.btncar));
											button.setBackgroundResource(R.drawable.toolbar_bg_bmp3);
											// Once parked, the button ignores clicks, so this
											// screen cannot send a second park request.
											button.setClickable(false);	
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				};
			};
		 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The map SDK must be initialised before setContentView, because the layout inflates
			// the MapView.
			SDKInitializer.initialize(this);
			setContentView(R.layout.baidu_localtion);
			initview();	
			// The voice request runs alongside location start-up; a park tap before it answers
			// plays no sound.
			getMusic();
		}
		/**
		 * Posts the token; only on status.code 0 does it read data.voice_end into music_y and
		 * data.voice_start into music_n. Other codes, bad JSON and network failures leave both as
		 * they were.
		 */
		private void getMusic() {
			RequestParams params = new RequestParams();
			params.put("token", Constants.gettoken(this));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.parking-service.example/api.php/User/voice", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.e("33333", new String(responseBody));
					int code = 0;
					String err = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(new String(
								responseBody));
						JSONObject jsonObject2 = new JSONObject(jsonObject
								.getString("status"));
						code = jsonObject2.getInt("code");		
						if (code == 0) {
							JSONObject jsonObject3 = new JSONObject(
									jsonObject.getString("data"));
							music_y = jsonObject3.getString("voice_end");
							music_n = jsonObject3.getString("voice_start");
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
		 * Releases any earlier player before creating a new one, so at most one holds audio
		 * resources. MediaPlayer.create returns null when the source cannot be prepared, hence the
		 * second null check before start.
		 */
		private void playSound(String url) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (url != null) {
				mediaPlayer = MediaPlayer.create(BaiduActivity.this, Uri.parse(url));
			}
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		}
		/**
		 * Asks the server whether parking here is allowed. Code 10000 shows a warning whose digits
		 * are drawn in red and plays music_n; its confirm button then posts getOk("-1"), and its
		 * other button's listener does nothing itself. Code 0 shows the server message, plays
		 * music_y and, after three seconds, posts getOk("1"). Other codes show nothing; a network
		 * failure shows a toast.
		 */
		private void getisok(String city,String area,Double lat,Double lng) {
			Log.e("uid",Constants.getuid(this));
			Log.e("city", city);
			Log.e("area", area);
			Log.e("lat", lat+"");
			Log.e("lng", lng+"");
			RequestParams params = new RequestParams();
			params.put("uid",Constants.getuid(this));
			params.put("city", city);
			params.put("area", area);	
			params.put("lat", lat);
			params.put("lng", lng);			
			params.put("token", Constants.gettoken(this));  
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.parking-service.example/api.php/Coordinate/index", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.e("wwww", new String(responseBody));
					int code = 0;
					String err = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(new String(
								responseBody));
						JSONObject jsonObject2 = new JSONObject(jsonObject
								.getString("status"));
						code = jsonObject2.getInt("code");				
						String msg;
						msg = jsonObject2.getString("msg");
						if (code == 10000) {
							String data = jsonObject.getString("data");
							  char[] strArr=data.toCharArray();
							  SpannableStringBuilder style=new SpannableStringBuilder(data);
							  // Highlight every digit in red
							   for (int i=0;i<strArr.length;i++) {
							    // The bounds '/' and ':' sit just outside '0' and '9', so only
							    // ASCII digits match. For "Wait 15 min" the spans land on indices
							    // 5 and 6.
							    if (i<strArr.length && '/'<strArr[i] && strArr[i]<':') {
							     Log.i("info", "i:  " + i);
							     ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
							     // Each span covers a single character; exclusive-exclusive bounds
							     // keep text inserted at its edges uncoloured.
							     style. setSpan(redSpan, i, i + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
							    
							   }
							  }
							
							AlertDialog2 alertDialog = new AlertDialog2(BaiduActivity.this)
							.builder()
							.setTitle("")
							.setMsghtml(style)						
							.setImag(R.drawable.jintbj)
							.setNegativeButton("驾离此处", new View.OnClickListener() {
								@Override
								public void onClick(View v) {	
									}
							})
							.setPositiveButton("确定停车", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getOk("-1");
								}
							});
							alertDialog.show();
							playSound(music_n);
						} else if(code ==0){
							statusMsg = jsonObject2.getString("msg");
							// Declared final because the worker thread below needs to close it.
							final AlertDialog2 alertDialog = new AlertDialog2(BaiduActivity.this)
							.builder()
							.setTitle("")							
							.setImag(R.drawable.keyt)						
							.setMsg(msg);
							alertDialog.show();
							playSound(music_y);
							// After three seconds the dialog is closed and getOk("1") runs on the
							// UI thread, recording the spot with no user confirmation.
							new Thread(new Runnable() {								
								@Override
								public void run() {
									try {
										Thread.sleep(3000);
										alertDialog.dismiss();
										runOnUiThread(new Runnable() {								
											@Override
											public void run() {
												getOk("1");
												
												}
										});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
								}
							}).start();

						}  
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}


				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					showToast("网络请求失败，请稍后重试");
				}


			});
		}
		/**
		 * Unlike getisok it reads city, area and coordinates from the fields, adds the address as
		 * "location" and the state as "type" ("-1" from the dialog confirm, "1" from the timed
		 * path). Only code 0 triggers the parked display; failures are silent.
		 */
		private void getOk(String state) {
			RequestParams params = new RequestParams();
			params.put("uid",Constants.getuid(this));
			params.put("city", city);
			params.put("area", area);	
			params.put("lat", lat);
			params.put("lng", lng);		
			params.put("token", Constants.gettoken(this));  
			params.put("location", adres); 
			params.put("type", state);  			
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.parking-service.example/api.php/Coordinate/add", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.e("33333", new String(responseBody));
					int code = 0;
					String err = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(new String(
								responseBody));
						JSONObject jsonObject2 = new JSONObject(jsonObject
								.getString("status"));
						code = jsonObject2.getInt("code");		

						if (code == 0) {
							handler.sendEmptyMessage(1);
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
		 * Binds views, wires click listeners, configures the map and location client, then starts
		 * locating. Call order matters: the map and listener must exist before start so the first
		 * fix can draw.
		 */
		private void initview() {
			title=(RelativeLayout) findViewById(R.id.title);
			back=(ImageView) title.findViewById(R.id.back_img);
			button=(Button) findViewById(R.id.btn_tin);
			// Kept hidden until the listener has a fix, so the first tap normally has coordinates.
			button.setVisibility(View.GONE);
			dibu=(LinearLayout) findViewById(R.id.dibu);
			time=(TextView) findViewById(R.id.time_t);
			
			yd=(ImageView) findViewById(R.id.yuandian);
			yd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Recentres on the last fix at zoom 18, the same level the listener uses.
					updateLocationPosition(mBaiduMap,cenpt, 18);
				}
			});
			dizhu=(TextView) findViewById(R.id.adress_t);
			button.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// city is empty until a fix with a city arrives, including fixes where getCity
					// returns null.
					if (!city.equals("")) {
						getisok(city,area,lat,lng);	  
					}else {
						showToast("定位未成功，请稍后");
					} 	
				}
			});
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			jilu=(TextView) title.findViewById(R.id.right_img);
			center=(TextView) title.findViewById(R.id.title_text);
			jilu.setText("停车记录");
			center.setText("贴条预警");
					jilu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the current address, city and area to the record screen; each is null
					// before the first fix.
					Intent it=new Intent(BaiduActivity.this,Stopcar.class);
					it.putExtra("location",adres);
					it.putExtra("city",city);
					it.putExtra("area",area);
					startActivity(it);
				}
			});
			adress=(TextView) findViewById(R.id.adress);
			btn=(Button) findViewById(R.id.btn_tin);
			mMapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);  
			mBaiduMap.setTrafficEnabled(true);  
			mLocationClient = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			// Requests bd09ll latitude/longitude, the coordinate system the map's LatLng uses, so
			// markers line up with tiles.
			option.setCoorType("bd09ll"); 
			option.setOpenGps(true); 
			// Without address data the listener's getCity, getDistrict and street getters would
			// have nothing to return.
			option.setIsNeedAddress(true);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  
			mMapView.showZoomControls(false);  
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.start();
		}
		
		/**
		 * Builds a map status from the target and zoom and applies it to the activity's map.
		 */
		public void updateLocationPosition(BaiduMap baiduMap, LatLng latLng,
				float level) {
			MapStatus mMapStatus = new MapStatus.Builder().target(latLng)
					.zoom(level).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
		/**
		 * The MapView needs the activity's resume and pause forwarded to it.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			mMapView.onResume();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			mMapView.onPause();
		}
		/**
		 * Location updates are stopped before the MapView is destroyed so no late fix draws on a
		 * dead map; the player is released too.
		 */
		@Override
		protected void onDestroy() {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mMapView.onDestroy();
			mMapView = null;
			super.onDestroy();
		}
		/**
		 * For each fix: removes the previous marker, stores the coordinates, rebuilds city, area
		 * and address, adds a marker, recentres at zoom 18, shows the address and reveals the park
		 * button.
		 */
		public class MyLocationListener implements BDLocationListener {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {                             
					if (myLocationMarker != null&& !isFirstLoc) {
						myLocationMarker.remove();
					}
					cenpt = new LatLng(location.getLatitude(),location.getLongitude());
					lat=location.getLatitude();
					lng=location.getLongitude();
					try {                                          
						String addr=location.getAddrStr();
						// A null city becomes "" so the park button's empty check keeps meaning no
						// usable fix.
						city=location.getCity() == null ? "" : location.getCity();
						area=location.getDistrict();
						// The address is city, district, street and street number joined with no
						// separators.
						adres=city+area+location.getStreet()+location.getStreetNumber();
						Log.e("city", city+area);
					} catch (Exception e) { 
					}
					// Drawing is guarded separately, so an address failure above still lets the
					// marker and map update using the previous address fields.
					try {
						LatLng point = new LatLng(cenpt.latitude,cenpt.longitude);
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker);
						OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
						myLocationMarker = (Marker) (mBaiduMap.addOverlay(option));	
						// From now on the next fix removes this marker before adding its own.
						isFirstLoc = false;            
						updateLocationPosition(mBaiduMap, cenpt, 18);
						adress.setText(adres);
						button.setVisibility(View.VISIBLE);
						  } catch (Exception e) {
					e.printStackTrace();
				}


				}
			}
		}


}

/*
 * Shows the device position on a map, then lists nearby car services fetched from the server and
 * opens a shop page when a row is tapped. onCreate wires the views and starts the location client;
 * each location callback centres the map, shows the address and calls nearby(), whose response
 * refills shops and rows together. The two lists stay index-aligned, so a list position picks the
 * matching Seacho2o for the click handler. The lifecycle overrides forward resume, pause and
 * destroy to the map view.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.beltevan.chezuobiao_yh.entity.Seacho2o;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 周边服务：地图定位到当前位置，列出附近的汽车服务（由近到远），点击进入店铺
 */
public class BaiduNearActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private TextView adress;
	/**
	 * Parsed shops and their display strings; shops.get(i) must describe rows.get(i), since the
	 * list shows rows but clicks read shops.
	 */
	private final List<Seacho2o> shops = new ArrayList<Seacho2o>();
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_near);
		findViewById(R.id.near_back).setOnClickListener(this);
		adress = (TextView) findViewById(R.id.near_address);
		mMapView = (MapView) findViewById(R.id.near_map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		ListView list = (ListView) findViewById(R.id.near_lv);
		// The adapter wraps rows itself, so nearby() only has to change that list and call
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(BaiduNearActivity.this, Shopsdeails.class);
				it.putExtra("shopid", shops.get(position).getShop_id());
				it.putExtra("id", shops.get(position).getId());
				startActivity(it);
			}
		});
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored, leaving the map, address and list as they were.
				if (location == null) {
					return;
				}
				LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
				// Each callback adds another marker; markers from earlier fixes are not removed.
				mBaiduMap.addOverlay(new MarkerOptions().position(point)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point)
						.zoom(15).build()));
				adress.setText(location.getAddrStr());
				nearby(location.getLatitude(), location.getLongitude());
			}
		});
		mLocationClient.start();
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener in onCreate.
		finish();
	}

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

	@Override
	protected void onDestroy() {
		// The location client is stopped before the map view is destroyed, so no later fix reaches
		// a destroyed map.
		mLocationClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}

	private void nearby(double lat, double lng) {
		RequestParams params = new RequestParams();
		// 与其它调用一致：lat 传经度，lng 传纬度
		params.put("lat", lng + "");
		params.put("lng", lat + "");
		// Only the first page is requested here; later pages are never loaded.
		params.put("asc", "1");
		params.put("page", "1");
		new AsyncHttpClient().post("https://api.app-service.example/api.php/User/serve_list", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							String data = jsonObject.getString("data");
							// An empty array shows a toast and returns before the lists are
							// cleared, so a list from an earlier fix stays on screen.
							if (data.equals("[]")) {
								showToast("附近没有服务");
								return;
							}
							shops.clear();
							rows.clear();
							// fastjson maps each element of the data array onto a Seacho2o, in
							// server order.
							shops.addAll(JSONArray.parseArray(data, Seacho2o.class));
							// "#.##" keeps at most two decimals and drops trailing zeros, so 1.5
							// prints as 1.5 and 2.0 as 2.
							DecimalFormat km = new DecimalFormat("#.##");
							for (Seacho2o shop : shops) {
								// Each row is the title, two spaces, the distance divided by 1000
								// with a km suffix, then the address on a second line.
								rows.add(shop.getTitle() + "  " + km.format(shop.getDistance() / 1000) + "km\n" + shop.getAddress());
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// A malformed body or a missing data key lands here and shows the same
							// toast as a network failure.
							showToast("请求失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						showToast("请求失败");
					}
				});
	}
}

/*
 * Runs one prize draw per shake: an accelerometer reading above a threshold posts a draw request,
 * and the result appears in a full-screen popup. The drawing flag ties these together; it is set
 * when a shake starts a draw and cleared only when the popup is dismissed, so further shakes are
 * ignored until then. Readings arrive only between onResume and onPause.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 幸运摇奖：摇一摇手机抽一次奖（与幸运抽奖同一个抽奖接口），弹窗告诉结果
 */
public class Yaoyiyao extends BaseActivity implements SensorEventListener {

	/** 去掉重力后的加速度超过它（m/s²）算摇了一次 */
	private static final float SHAKE = 15f;
	private SensorManager sensorManager;
	private TextView hint;
	/**
	 * True from the shake that starts a request until its result popup is dismissed.
	 */
	private boolean drawing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaoyiyao);
		hint = (TextView) findViewById(R.id.yaoyiyao_tv);
		findViewById(R.id.yaoyiyao_back).setOnClickListener(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here stops readings, and so draws, while the screen is not in front.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Subtracting standard gravity leaves roughly the extra acceleration: at rest about 9.81
		// minus 9.81 gives 0; readings (25, 10, 5) give about 27.4 minus 9.81, near 17.6, which
		// passes 15, while (20, 10, 5) give about 13.1 and do not.
		double a = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (a > SHAKE && !drawing) {
			// The flag is set before the request, so the many readings of one shake start only one
			// draw.
			drawing = true;
			hint.setText("正在抽奖...");
			draw();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void draw() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		new AsyncHttpClient().post("https://api.app-backend.example/api.php/User/turntable", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						try {
							JSONObject jsonObject = new JSONObject(new String(bytes));
							JSONObject status = new JSONObject(jsonObject.getString("status"));
							if (status.getInt("code") == 0) {
								JSONObject data = new JSONObject(jsonObject.getString("data"));
								// A reward of "6" shows 谢谢参与; any other reward shows 恭喜获得 followed
								// by the prize text.
								show(data.getString("reward").equals("6") ? "谢谢参与" : "恭喜获得" + data.getString("prize"));
							} else {
								// A non-zero code shows the server's msg text instead.
								show(status.getString("msg"));
							}
						} catch (JSONException e) {
							show("抽奖失败");
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						show("请求失败");
					}
				});
	}

	private void show(String text) {
		hint.setText("摇一摇手机，试试手气");
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_yaoyiyao_layout, null);
		final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		// A focusable popup with a background can be closed by back or an outside touch; either
		// way the dismiss listener below clears drawing.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.tran));
		((TextView) view.findViewById(R.id.ctuen)).setText(text);
		view.findViewById(R.id.popupwindow_select_photo_tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				drawing = false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Covers every way the popup closes, not only the cancel button, so shaking works
				// again afterwards.
				drawing = false;
			}
		});
		popupWindow.showAtLocation(hint, Gravity.CENTER, 0, 0);
	}
}

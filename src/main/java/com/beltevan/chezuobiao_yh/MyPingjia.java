/*
 * Lets the user rate an item with free text, a three-way service choice and a one-to-five speed
 * star row, in one of two modes chosen by the intent's type extra. With type 2 it loads the rated
 * order's details from the evaluate_show service and submits the rating straight to the evaluate
 * service. In any other mode it shows a draft saved in Dbhelper_pj under the incoming id, if one
 * exists, and loads the goods detail. On submit in that mode it replaces the local draft and
 * returns the rating as JSON to the calling activity with result code 3. The service and speed
 * fields carry the current choices from the click handler to whichever submit path runs.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.Dbhelper_pj;
import com.beltevan.chezuobiao_yh.entity.PinJa;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPingjia extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.about_tv_title)
	private TextView content;
	@ViewInject(R.id.about_title)
	private TextView titles;
	@ViewInject(R.id.peo_num2)
	private TextView peo_num;
	@ViewInject(R.id.fenshu)
	private TextView fenshu;
	@ViewInject(R.id.room_ratingbar2)
	private RatingBar ratingBar;
	@ViewInject(R.id.pinlun_num2)
	private TextView pinlun_num;
	@ViewInject(R.id.coupon_text2)
	private TextView coupon;
	@ViewInject(R.id.juli)
	private TextView juli;
	@ViewInject(R.id.coupon_image2)
	private ImageView pic;
	@ViewInject(R.id.name_pin)
	private TextView name;
	@ViewInject(R.id.spedit)
	private EditText edit;
	@ViewInject(R.id.about_iv_pic)
	private ImageView mIvPic;
	@ViewInject(R.id.haopin)
	private ImageView haopin;
	@ViewInject(R.id.zhongpin)
	private ImageView zhongpin;
	@ViewInject(R.id.chapin)
	private ImageView chapin;
	@ViewInject(R.id.layhao)
	private LinearLayout layhao;
	@ViewInject(R.id.laycha)
	private LinearLayout laycha;
	@ViewInject(R.id.layzhong)
	private LinearLayout layzhong;
	@ViewInject(R.id.to_comment_star_iv1)
	private ImageView star1;
	@ViewInject(R.id.to_comment_star_iv2)
	private ImageView star2;
	@ViewInject(R.id.to_comment_star_iv3)
	private ImageView star3;
	@ViewInject(R.id.to_comment_star_iv4)
	private ImageView star4;
	@ViewInject(R.id.to_comment_star_iv5)
	private ImageView star5;
	@ViewInject(R.id.xin_btn)
	private Button btn;

	private ImageView mTvTitle;
	/**
	 * Holds the intent's "id" extra, which keys the local draft, is sent as goods id in the local
	 * mode and is sent as sn in type 2 mode.
	 */
	String title;
	String lingshi;
	String shopid;
	
	/**
	 * These defaults equal the values set by tapping haopin (3) and the fifth star (5), so
	 * submitting without touching either scale sends 3 and 5.
	 */
	int service = 3;
	int speed = 5;
	/**
	 * Forwarded unchanged as serve_id when a type 2 rating is submitted.
	 */
	String serid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypingjia);
		ViewUtils.inject(this);
		// Must exist before the draft lookup below, which uses it straight away.
		dbhelper_pj = new Dbhelper_pj(this);
		title=getIntent().getStringExtra("id");
		shopid=getIntent().getStringExtra("shopid");
		serid=getIntent().getStringExtra("serid");
		// A missing extra gives 0, which selects the local draft mode; only exactly 2 selects the
		// server mode.
		type = getIntent().getIntExtra("type", 0);
		Log.e("idddddddddddd", title);
		if (type == 2) {
			getdeail();
		} else {
			// When a draft exists, its text is shown and its stored service and speed strings are
			// drawn with the same icon sets onClick uses for those numbers, e.g. service "2" draws
			// the icons of a zhongpin tap.
			if (dbhelper_pj.selectNoteById3(title)) {
				Log.e("11111", "33333");
				List<PinJa> pinJa2 = dbhelper_pj.getNotes(title);
				// Only the first stored row is read; submit deletes before it inserts, so drafts
				// written here leave one row per title.
				PinJa pinJa = pinJa2.get(0);
				if (pinJa != null) {
					edit.setText(pinJa.getContent());
					// Service strings other than "1" to "3" leave the layout's icons unchanged.
					if (pinJa.getService().equals("1")) {
						haopin.setImageResource(R.drawable.hao1);
						zhongpin.setImageResource(R.drawable.zhong1);
						chapin.setImageResource(R.drawable.chapin1);
					} else if (pinJa.getService().equals("2")) {
						haopin.setImageResource(R.drawable.hao1);
						zhongpin.setImageResource(R.drawable.zhong0);
						chapin.setImageResource(R.drawable.chapin0);
					} else if (pinJa.getService().equals("3")) {
						haopin.setImageResource(R.drawable.hao0);
						zhongpin.setImageResource(R.drawable.zhong1);
						chapin.setImageResource(R.drawable.chapin0);
					}
					// Speed n gives the first n stars xingxing2 and the rest xingxing3, e.g. "3"
					// marks stars 1 to 3; values outside "1" to "5" change nothing.
					if (pinJa.getSpeed().equals("1")) {
						star1.setImageResource(R.drawable.xingxing2);
						star2.setImageResource(R.drawable.xingxing3);
						star3.setImageResource(R.drawable.xingxing3);
						star4.setImageResource(R.drawable.xingxing3);
						star5.setImageResource(R.drawable.xingxing3);
					} else if (pinJa.getSpeed().equals("2")) {
						star1.setImageResource(R.drawable.xingxing2);
						star2.setImageResource(R.drawable.xingxing2);
						star3.setImageResource(R.drawable.xingxing3);
						star4.setImageResource(R.drawable.xingxing3);
						star5.setImageResource(R.drawable.xingxing3);
					} else if (pinJa.getSpeed().equals("3")) {
						star1.setImageResource(R.drawable.xingxing2);
						star2.setImageResource(R.drawable.xingxing2);
						star3.setImageResource(R.drawable.xingxing2);
						star4.setImageResource(R.drawable.xingxing3);
						star5.setImageResource(R.drawable.xingxing3);
					} else if (pinJa.getSpeed().equals("4")) {
						star1.setImageResource(R.drawable.xingxing2);
						star2.setImageResource(R.drawable.xingxing2);
						star3.setImageResource(R.drawable.xingxing2);
						star4.setImageResource(R.drawable.xingxing2);
						star5.setImageResource(R.drawable.xingxing3);
					} else if (pinJa.getSpeed().equals("5")) {
						star1.setImageResource(R.drawable.xingxing2);
						star2.setImageResource(R.drawable.xingxing2);
						star3.setImageResource(R.drawable.xingxing2);
						star4.setImageResource(R.drawable.xingxing2);
						star5.setImageResource(R.drawable.xingxing2);
					}
				}
			}

			// Runs whether or not a draft was found, so the goods header is requested every time
			// this mode opens.
			saves(title);
		}

	}

	/**
	 * Asks the evaluate_show service, with the stored token, for the order given by sn and fills
	 * the shop header and rating from its data object.
	 */
	private void getdeail() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("sn", title);
		Log.e("sssss", title);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.autoapp.example/api.php/User/evaluate_show",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						Log.e("33333", new String(responseBody));
						String title2 = new String(responseBody);
						try {
							final JSONObject jsonObject = new JSONObject(
									new String(responseBody));

							// The status field is a nested object; getString returns its JSON
							// text, which is parsed again to read code, and the other handlers
							// read the reply the same way.
							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("status"));
							int code = jsonObject2.getInt("code");

							// A nonzero code leaves the header as laid out, with no message.
							if (code == 0) {

								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								name.setText(jsonObject3.getString("shop_name"));
								coupon.setText(jsonObject3.getString("name"));
								pinlun_num.setText(jsonObject3.getString("collect_num") + "条评论");
								peo_num.setText("已兑"
										+ jsonObject3.getString("salescount") + "件数");

								String speed = jsonObject3.getString("speed");
								// The speed text must be numeric; e.g. "4" sets four stars on the
								// bar and shows "4.0分".
								ratingBar.setRating(Float.valueOf(speed));
								fenshu.setText(speed + ".0分");

								// shop_img is a path on the service host, so it gets the host
								// prefixed; an empty value skips loading and pic keeps its current
								// image.
								if (!jsonObject3.getString("shop_img").equals(
										"")) {
									imageLoader
											.displayImage(
													"https://api.autoapp.example/"
															+ jsonObject3
																	.getString("shop_img"),
													pic, gridViewoptions, null);
								}

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					// Network failure is silent and the screen keeps its layout defaults.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

				});

	}

	/**
	 * 2 selects the server mode, anything else the local draft mode; set once in onCreate.
	 */
	int type;
	/**
	 * Local draft store, keyed by title.
	 */
	Dbhelper_pj dbhelper_pj;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows ic_stub while loading, ic_empty for an empty URI and ic_error on failure; images are
	 * cached on disk but not in memory and decoded at a power-of-two sample size.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	@OnClick({ R.id.about_iv_back, R.id.haopin, R.id.chapin, R.id.zhongpin,
			R.id.to_comment_star_iv1, R.id.to_comment_star_iv2,
			R.id.to_comment_star_iv3, R.id.to_comment_star_iv4,
			R.id.to_comment_star_iv5, R.id.xin_btn })
	@Override
	public void onClick(View v) {
		// Each scale tap stores its value and redraws the whole group, so the icons always match
		// the last choice made.
		switch (v.getId()) {
		case R.id.about_iv_back:
			finish();
			break;
		case R.id.haopin:
			// Tapping haopin gives 3, zhongpin 2 and chapin 1; the same numbers select the restore
			// branches in onCreate.
			service = 3;
			haopin.setImageResource(R.drawable.hao0);
			zhongpin.setImageResource(R.drawable.zhong1);
			chapin.setImageResource(R.drawable.chapin0);
			break;
		case R.id.zhongpin:
			service = 2;
			haopin.setImageResource(R.drawable.hao1);
			zhongpin.setImageResource(R.drawable.zhong0);
			chapin.setImageResource(R.drawable.chapin0);
			break;
		case R.id.chapin:
			service = 1;
			haopin.setImageResource(R.drawable.hao1);
			zhongpin.setImageResource(R.drawable.zhong1);
			chapin.setImageResource(R.drawable.chapin1);
			break;
		case R.id.to_comment_star_iv1:
			speed = 1;
			star1.setImageResource(R.drawable.xingxing2);
			star2.setImageResource(R.drawable.xingxing3);
			star3.setImageResource(R.drawable.xingxing3);
			star4.setImageResource(R.drawable.xingxing3);
			star5.setImageResource(R.drawable.xingxing3);
			break;
		case R.id.to_comment_star_iv2:
			speed = 2;
			star1.setImageResource(R.drawable.xingxing2);
			star2.setImageResource(R.drawable.xingxing2);
			star3.setImageResource(R.drawable.xingxing3);
			star4.setImageResource(R.drawable.xingxing3);
			star5.setImageResource(R.drawable.xingxing3);
			break;
		case R.id.to_comment_star_iv3:
			speed = 3;
			star1.setImageResource(R.drawable.xingxing2);
			star2.setImageResource(R.drawable.xingxing2);
			star3.setImageResource(R.drawable.xingxing2);
			star4.setImageResource(R.drawable.xingxing3);
			star5.setImageResource(R.drawable.xingxing3);
			break;
		case R.id.to_comment_star_iv4:
			speed = 4;
			star1.setImageResource(R.drawable.xingxing2);
			star2.setImageResource(R.drawable.xingxing2);
			star3.setImageResource(R.drawable.xingxing2);
			star4.setImageResource(R.drawable.xingxing2);
			star5.setImageResource(R.drawable.xingxing3);
			break;
		case R.id.to_comment_star_iv5:
			speed = 5;
			star1.setImageResource(R.drawable.xingxing2);
			star2.setImageResource(R.drawable.xingxing2);
			star3.setImageResource(R.drawable.xingxing2);
			star4.setImageResource(R.drawable.xingxing2);
			star5.setImageResource(R.drawable.xingxing2);
			break;
		case R.id.xin_btn:
			// Type 2 sends the rating to the server; otherwise it goes back to the caller and into
			// the local draft store.
			if (type == 2) {
				sendpj();
			} else {
				// This object is what the caller receives under "json"; a put failure is only
				// printed, leaving the keys added before it.
				JSONObject object = new JSONObject();
				try {
					object.put("goods_id", title);
					object.put("content", edit.getText().toString());
					object.put("speed", speed);
					object.put("service", service);

				} catch (JSONException e) {

					e.printStackTrace();
				}
				// Deleting first keeps a single saved row for this title, so reopening shows the
				// latest submission.
				if (dbhelper_pj.selectNoteById3(title)) {
					dbhelper_pj.deleteNoteById(title);
				}
				PinJa user = new PinJa();
				user.setContent(edit.getText().toString());
				user.setService(service + "");
				user.setSpeed(speed + "");
				user.setTitle(title);
				dbhelper_pj.insert(user);
				Intent intent = new Intent();
				// poz is echoed back from the launching intent, 0 if absent, so the caller can
				// match the result to the entry it opened.
				intent.putExtra("poz", getIntent().getIntExtra("poz", 0));
				intent.putExtra("json", object.toString());
				setResult(3, intent);
				finish();
			}

			break;

		}

	}

	/**
	 * Loads the goods detail for id and fills the header; unlike getdeail, the logo value is
	 * passed to the loader as given, with no host prefix.
	 */
	private void saves(String id) {

		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.autoapp.example/api.php/Shop/goodsDetail", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						Log.e("33333", new String(responseBody));
						String title2 = new String(responseBody);
						try {
							final JSONObject jsonObject = new JSONObject(
									new String(responseBody));

							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("status"));
							int code = jsonObject2.getInt("code");

							if (code == 0) {

								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								String names = jsonObject3.getString("name");
								String logo = jsonObject3.getString("logo");
								String comment_count = jsonObject3
										.getString("comment_count");

								// Holds the salescount value, shown as the exchanged count.
								String logolarge = jsonObject3
										.getString("salescount");
								coupon.setText(names);
								peo_num.setText("已兑"
										+ logolarge+"件数");
								pinlun_num.setText(comment_count + "条评论");
								imageLoader.displayImage(logo, pic,
										gridViewoptions, null);

								// The rating comes from the nested comment_content object, e.g.
								// {"speed":"5"} sets five stars and shows "5.0分".
								JSONObject jsonObject6 = new JSONObject(
										jsonObject3
												.getString("comment_content"));

								String speed = jsonObject6.getString("speed");
								ratingBar.setRating(Float.valueOf(speed));
								fenshu.setText(speed + ".0分");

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
	 * Posts the current text, speed, service and serve_id for order sn to the evaluate service.
	 */
	private void sendpj() {

		
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("sn", title);
		params.put("speed", speed);
		params.put("content", edit.getText().toString());
		params.put("service", service);
		params.put("serve_id", serid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.autoapp.example/api.php?s=/User/evaluate",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						Log.e("33333", new String(responseBody));
						String title2 = new String(responseBody);
						try {
							final JSONObject jsonObject = new JSONObject(
									new String(responseBody));

							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("status"));
							int code = jsonObject2.getInt("code");

							// Only a zero code confirms: it shows the server's msg, sets
							// O2oDingdan.one to 1 and closes; a nonzero code keeps the form open
							// with no message.
							if (code == 0) {
								showToast(jsonObject2.getString("msg"));
								O2oDingdan.one=1;
								finish();
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Reached when the request fails or returns an error status; a rejection
						// reported as a nonzero code in the body arrives in onSuccess instead.
						showToast("提交失败，请稍后重试");
					}

				});

	}

}

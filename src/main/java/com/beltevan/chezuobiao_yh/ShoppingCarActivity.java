/*
 * Shows the user's shopping cart, loaded from a remote cart endpoint, and lets the user pick items
 * for checkout or switch to a delete mode to remove them. Each cart row is a string map in
 * mListAll, which is shared with ShoppingCarAdapter. Two flags per row hold the state:
 * checkedType2 is the checkout choice ("2" picked, "1" not) and checkedType is the delete choice
 * ("2" picked, "1" not), and whichever flag belongs to the other mode is set to "0". Clicks edit
 * these flags and then call notifyDataSetChanged. Checkout hands the picked ids to
 * ConfirmShoppingCarActivity, while delete posts goods ids and then reloads the cart through
 * getShop.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.ShoppingCarAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.ShopCard;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

public class ShoppingCarActivity extends BaseActivity implements View.OnClickListener {
	// 是否要刷新activity
	public static int agg = 0;
	/**
	 * Delete-mode select-all toggle: while true, the next tap on quanxuan2 marks every row for
	 * deletion, and while false it unmarks them all.
	 */
	private boolean isok = true;
	@ViewInject(R.id.hehe2)
	private ImageView image;// 全选

	@ViewInject(R.id.gwc_bottom)
	private LinearLayout shanchu;

	@ViewInject(R.id.shopping_car_tv_jiesuan)
	private TextView mTvJiesuan;// 去结算

	@ViewInject(R.id.quanxuan2)
	private LinearLayout sanquanxuan;
	@ViewInject(R.id.jiezhang)
	private LinearLayout jiezhang;

	@ViewInject(R.id.shopping_car_lv)
	private ListView mListView;

	@ViewInject(R.id.shopping_car_tv_price)
	private TextView mTvPrice;// 价格
	@ViewInject(R.id.shopping_car_iv_all)
	private ImageView mIvAlll;
	@ViewInject(R.id.shopping_car_iv_delete)
	private ImageView mIvDelete;

	@ViewInject(R.id.shopping_car_tv_chebi)
	private TextView mTvChebi;// 车币
	@ViewInject(R.id.shopping_car_tv_cancel)
	private TextView mTvCancel;// 取消
	@ViewInject(R.id.delete_sure)
	private TextView text_dele;// 删除

	private List<Map<String, String>> mListAll;

	private ShoppingCarAdapter mShoppingCarAdapter;

	/**
	 * Set true by any row tap, or by the mIvAlll tap that unpicks every row; while true, the next
	 * mIvAlll tap picks every row for checkout again.
	 */
	private boolean isheh = false;

	/** 按位置存储各商品的数量 **/
	Map<Integer, String> mIsSelected2;

	/**
	 * Comma-joined id lists: ids is rebuilt for each delete request and g_ids for each checkout.
	 */
	String ids, g_ids;
	/** 存储的无用 **/
	int count = 0, money = 0;
	/**
	 * Collects the index of each row picked for deletion; delete() only logs its size.
	 */
	List<Integer> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping_car);
		// Injection must follow setContentView so that the @ViewInject fields are filled before
		// initData uses mListView.
		ViewUtils.inject(this);
		initData();
		// initData runs first because the load callback fills mListAll and notifies the adapter
		// that initData creates.
		getShop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (agg == 1) {
			getShop();
		}
	}

	/** 获取商品 **/
	private void getShop() {
		RequestParams params = new RequestParams();
		// The cart is fetched per user by the stored login token.
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.mall.example/api.php/User/cart", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.e("全部擦", new String(responseBody));
						// 返回格式: {"status":{"code":..,"msg":..},"data":{"list":[..],"money":..}}
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							Log.e("code", "" + code);
							// Only code 0 counts as success; any other code is handled as a login
							// problem below.
							if (code == 0) {
								agg = 0;
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								String data1 = jsonObject3.getString("list");
								String money = jsonObject3.getString("money");
								Log.e("全部价格", money);
								mTvPrice.setText("" + money);

								// An empty cart comes back with list as the text null, so the
								// checkout bar is hidden, rows are cleared and the delete button
								// stops taking clicks.
								if (data1.equals("null")) {
									jiezhang.setVisibility(View.GONE);
									mListAll.clear();
									mShoppingCarAdapter.notifyDataSetChanged();
									mIvDelete.setClickable(false);
								} else {
									mIvDelete.setClickable(true);
									List<ShopCard> lists = JSONArray
											.parseArray(data1, ShopCard.class);
									// Fills the map by row position with each item's quantity,
									// e.g. three items fill keys 0, 1 and 2.
									for (int j = 0; j < lists.size(); j++) {

										mIsSelected2.put(j, lists.get(j)
												.getCount());
									}
									mListAll.clear();
									for (int i = 0; i < lists.size(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("cateid", lists.get(i)
												.getInfo().getCateid());
										map.put("count", lists.get(i)
												.getCount());
										map.put("createtime", lists.get(i)
												.getCreatetime());
										map.put("goods_id", lists.get(i)
												.getGoods_id());
										map.put("id", lists.get(i).getId());
										map.put("marketprice", lists.get(i)
												.getInfo().getMarketprice());
										map.put("name", lists.get(i).getInfo()
												.getName());
										map.put("num", lists.get(i).getInfo()
												.getNum());
										map.put("price", lists.get(i).getInfo()
												.getPrice());
										map.put("uid", lists.get(i).getUid());
										// Every loaded row starts picked for checkout and outside
										// delete mode, so the cart opens fully selected.
										map.put("checkedType2", "2");
										map.put("checkedType", "0");
										map.put("img", lists.get(i).getInfo()
												.getImg());
										// Keeps the row's position so that a delete confirm can
										// record which rows it removed.
										map.put("index", "" + i);
										mListAll.add(map);
									}
									mShoppingCarAdapter.notifyDataSetChanged();
								}
							} else {
								String msg = jsonObject2.getString("msg");
								showToast(msg);
								// Sends the user to log in, with shop set to 1, and closes the
								// cart.
								Intent it7 = new Intent(ShoppingCarActivity.this,
										LoginActivity.class);
								it7.putExtra("shop", 1);
								startActivity(it7);
								finish();
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						showToast("网络连接失败");
					}
				});

	}

	private void initData() {
		mListAll = new ArrayList<Map<String, String>>();
		mIsSelected2 = new HashMap<Integer, String>();
		list = new ArrayList<Integer>();

		// The adapter gets mListAll itself together with the price, checkout and select-all views,
		// so flag edits here show after notifyDataSetChanged.
		mShoppingCarAdapter = new ShoppingCarAdapter(this, mListAll, mTvPrice,
				mTvJiesuan, mIvAlll, image);
		mListView.setAdapter(mShoppingCarAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isheh = true;
				// Static flag on the adapter: a row tap sets it to 1, and a successful delete or
				// onDestroy puts it back to 0.
				ShoppingCarAdapter.keepCounts = 1;
				mIvAlll.setImageResource(R.drawable.chark1);
				Map<String, String> mMap = mListAll.get(position);
				// 在被选中和未被选中状态中切换
				if (mTvCancel.getVisibility() == View.GONE) {
					// For example, a picked row at "2" becomes "1", and a row at "1" becomes "2".
					if ("1".equals(mMap.get("checkedType2"))) {
						mMap.put("checkedType2", "2");
						mMap.put("checkedType", "0");
					} else {
						mMap.put("checkedType2", "1");
						mMap.put("checkedType", "0");
					}

					mShoppingCarAdapter.notifyDataSetChanged();
				} else {
					// 删除模式
					if ("1".equals(mMap.get("checkedType"))) {
						mMap.put("checkedType", "2");
						mMap.put("checkedType2", "0");
					} else {
						mMap.put("checkedType", "1");
						mMap.put("checkedType2", "0");
					}
					mShoppingCarAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@OnClick({ R.id.shopping_car_iv_back, R.id.shopping_car_iv_delete,
			R.id.shopping_car_tv_cancel, R.id.shopping_car_iv_all,
			R.id.shopping_car_tv_jiesuan, R.id.quanxuan2, R.id.delete_sure })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_car_iv_back:
			this.finish();
			// After finishing, raises a static flag on ShangpingActivity.
			ShangpingActivity.isok = 1;
			break;

		case R.id.shopping_car_iv_delete:
			// Entering delete mode swaps the delete icon for the cancel label, unpicks every row
			// for deletion and shows the animated delete bar instead of the checkout bar.
			mIvDelete.setVisibility(View.GONE);
			mTvCancel.setVisibility(View.VISIBLE);
			for (Map<String, String> map : mListAll) {
				map.put("checkedType", "1");
				map.put("checkedType2", "0");
			}
			shanchu.setVisibility(View.VISIBLE);
			jiezhang.setVisibility(View.GONE);
			shanchu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_in2));
			mShoppingCarAdapter.notifyDataSetChanged();
			break;

		case R.id.shopping_car_tv_cancel:

			// Cancelling restores normal mode with every row picked for checkout, just as after a
			// fresh load.
			shanchu.setVisibility(View.GONE);
			jiezhang.setVisibility(View.VISIBLE);
			mTvCancel.setVisibility(View.GONE);
			mIvDelete.setVisibility(View.VISIBLE);
			for (Map<String, String> map : mListAll) {
				map.put("checkedType", "0");
				map.put("checkedType2", "2");
			}
			mShoppingCarAdapter.notifyDataSetChanged();
			if (isheh) {
				mIvAlll.setImageResource(R.drawable.chark4);
			}
			break;

		case R.id.shopping_car_tv_jiesuan:
			g_ids = "";

			// Only rows at checkedType2 "2" are sent; e.g. ids 5 and 9 give "5,9," and then "5,9"
			// once the trailing comma is cut.
			for (Map<String, String> map : mListAll) {
				if ("2".equals(map.get("checkedType2"))) {
					g_ids = g_ids + map.get("id") + ",";
				}
			}
			if (g_ids.length() > 0) {
				g_ids = g_ids.substring(0, g_ids.length() - 1);
				Intent it = new Intent(this, ConfirmShoppingCarActivity.class);
				it.putExtra("id", g_ids);
				startActivity(it);
				// The cart closes after handing off; the next screen gets only the joined id
				// string.
				finish();
			} else {
				showToast("请选择至少一件物品");
			}
			break;

		case R.id.shopping_car_iv_all:
			// While isheh is true, every row goes back to picked; otherwise every row is unpicked
			// and isheh turns true.
			if (isheh) {
				mIvAlll.setImageResource(R.drawable.chark4);
				isheh = false;
				for (Map<String, String> map : mListAll) {
					map.put("checkedType2", "2");
					map.put("checkedType", "0");
				}
				mShoppingCarAdapter.notifyDataSetChanged();
			} else {
				mIvAlll.setImageResource(R.drawable.chark1);
				isheh = true;
				for (Map<String, String> map : mListAll) {
					map.put("checkedType2", "1");
					map.put("checkedType", "0");
				}
				mShoppingCarAdapter.notifyDataSetChanged();
			}

			break;
		case R.id.quanxuan2:
			if (isok) {
				image.setImageResource(R.drawable.chark2);
				isok = false;

				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "2");
					map.put("checkedType2", "0");
				}
				// The button count is the full row count, since this branch marks every row for
				// deletion.
				mTvJiesuan.setText("去结算" + "(" + mListAll.size() + ")");

				mShoppingCarAdapter.notifyDataSetChanged();
			} else {

				image.setImageResource(R.drawable.chark1);
				isok = true;
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "1");
					map.put("checkedType2", "0");
				}
				mShoppingCarAdapter.notifyDataSetChanged();
			}

			break;
		case R.id.delete_sure:
			// 删除
			ids = "";

			for (Map<String, String> map : mListAll) {

				// Delete sends goods_id, while checkout sends the cart row id.
				if ("2".equals(map.get("checkedType"))) {
					ids = ids + map.get("goods_id") + ",";
					list.add(Integer.valueOf(map.get("index")));
				}
			}

			if (ids.length() > 0) {
				// Cuts the trailing comma, e.g. "12,40," becomes "12,40".
				ids = ids.substring(0, ids.length() - 1);
			}
			// The request is sent after the loop whatever the loop found.
			delete();

			break;
		default:
			break;
		}

	}

	/** 删除 **/
	private void delete() {
		Log.e("ssssss", ids);
		Log.e("size", list.size() + "--");
		RequestParams params = new RequestParams();
		params.put("id", ids);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.mall.example/api.php/User/deleteGoods",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							// On success, restores the normal-mode views and clears the rows
							// before getShop reloads them from the server.
							if (code == 0) {
								mIvDelete.setVisibility(View.VISIBLE);
								mTvCancel.setVisibility(View.GONE);
								shanchu.setVisibility(View.GONE);
								jiezhang.setVisibility(View.VISIBLE);
								mListAll.clear();
								ShoppingCarAdapter.keepCounts = 0;
								getShop();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed delete leaves the screen as it is, still in delete mode.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// keepCounts is static, so it is reset here and does not carry over to the next cart
		// screen.
		ShoppingCarAdapter.keepCounts = 0;
	};

}

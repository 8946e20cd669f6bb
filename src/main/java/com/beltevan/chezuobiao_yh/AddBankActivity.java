/*
 * Lets the user add a bank card. The holder name and card number are typed in. The bank is picked
 * from a fixed list of 15 names in one full-screen popup, and the card kind (储蓄卡 or 信用卡) is picked
 * in a second popup. Both picks are kept as 1-based codes in yh_type and ka_type, and getto posts
 * them with the session token to the bank-add endpoint. On a reply code of 0 the screen closes
 * after either setting result 23, when the "tixian" extra was 1, or setting BindBankActivity.index
 * to 1.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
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
 * 添加银行
 */
public class AddBankActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.add_bank_et_name)
	private EditText mTvName;
	@ViewInject(R.id.add_bank_et_kahao)
	private EditText mEtKahao;
	@ViewInject(R.id.add_bank_tv_type)
	private TextView mTvType;
    @ViewInject(R.id.add_bank_ll_type)
    private LinearLayout mline;
    @ViewInject(R.id.add_bank__type)
    private TextView mkaType;
    @ViewInject(R.id.add_bank_ka)
    private LinearLayout mka;
	/**
	 * Bank names in display order. A row's position plus one is the bank code sent as "type", so
	 * reordering or inserting names changes the codes the server receives.
	 */
	List<String> list;
    /**
     * The "tixian" extra, or 0 when it is absent. Only the value 1 makes a successful add return
     * result code 23 to the caller.
     */
    int type;
    /**
     * Bank code, which is the picked row index plus one. It stays 1, the first bank in the list,
     * until the user picks a bank.
     */
    private int yh_type=1;
    /**
     * Card kind sent as "genre": 1 for 储蓄卡 and 2 for 信用卡. It stays 1 until a pick is made in
     * selectPopupWindow2.
     */
    private int ka_type=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_bank);
        type=getIntent().getIntExtra("tixian",0);
		ViewUtils.inject(this);
		list = new ArrayList<String>();

		list.add("中国工商银行");
		list.add("中国农业银行");
		list.add("中国建设银行");
		list.add("中国银行");
		list.add("招商银行");
		list.add("中国光大银行");
		list.add("中信银行");
		list.add("广发银行");
		list.add("交通银行");
		list.add("兴业银行");
		list.add("上海浦东发展银行");
		list.add("中国民生银行");
		list.add("华夏银行");
		list.add("平安银行");
		list.add("中国邮政储蓄银行");

	}

	@OnClick({ R.id.add_bank_iv_back,R.id.add_bank_ll_type, R.id.add_bank_btn_commit,R.id.add_bank_ka})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_bank_iv_back:
			finish();
			break;
		case R.id.add_bank_ll_type:
			selectPopupWindow();
			break;
            case R.id.add_bank_ka:
                selectPopupWindow2();
                break;
		case R.id.add_bank_btn_commit:
			// Only the name and card number are checked, and both must be non-empty. If either is
			// empty the click does nothing and shows no message. The bank and card kind fall back
			// to their default codes of 1.
			if (!mTvName.getText().toString().equals("") && !mEtKahao.getText().toString().equals("")) {
				getto();
			}
			break;
		}
	}

	// 添加接口
	private void getto() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("bank", mEtKahao.getText().toString());
		params.put("type", yh_type);
        params.put("genre",ka_type);
		params.put("name", mTvName.getText().toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carapp.example/api.php/User/bankadd", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				String retult = new String(arg2);
				try {
					// The "status" value is read as a string and parsed again as its own object
					// holding "code" and "msg". A reply in any other shape ends in the catch
					// below, and the screen stays open with no message.
					JSONObject jsonObject = new JSONObject(new String(arg2));
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
					int code = jsonObject2.getInt("code");
					if (code == 0) {
                        // Picks how the caller learns of the new card: a result code when launched
                        // with tixian=1, otherwise a static flag on BindBankActivity.
                        if(type==1){
                            AddBankActivity.this.setResult(23);
                        }else {
                            BindBankActivity.index = 1;
                        }
						showToast("添加成功");
						finish();
					} else {
						showToast(jsonObject2.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Shown for transport or HTTP errors. The form keeps its input, so the user can
				// submit again.
				showToast("添加失败，请检查网络后重试");
			}
		});
	}

	void selectPopupWindow() {
		// 加载弹窗动画布局
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_photo_layout2, null);
		// The popup fills the screen and is focusable, so it takes key input while shown.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		ListView listView = (ListView) view.findViewById(R.id.yh_lv);
		Myadapter myadapter = new Myadapter(list);
		listView.setAdapter(myadapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Shows the picked name and records its code. For example, tapping position 2
				// shows 中国建设银行 and sets yh_type to 3.
				mTvType.setText(list.get(arg2));
				popupWindow.dismiss();
                yh_type=arg2+1;
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.popupwindow_select_photo_tv_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// A new View created only to serve as the anchor for centering the popup.
		View rootview = new View(this);
		popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}

    /**
     * Offers the two card kinds. Each choice sets ka_type and the label together, so the code sent
     * always matches the text shown. Cancel leaves the previous choice in place.
     */
    void selectPopupWindow2() {
        // 加载弹窗动画布局
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_photo_layout3, null);
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

        TextView hang1 = (TextView) view.findViewById(R.id.popupwindow_select1);
        TextView hang2 = (TextView) view.findViewById(R.id.popupwindow_select2);

        TextView cancel = (TextView) view.findViewById(R.id.popupwindow_select_photo_tv_cancel);
        hang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ka_type=1;
                mkaType.setText("储蓄卡");
                popupWindow.dismiss();
            }
        });

        hang2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ka_type=2;
                mkaType.setText("信用卡");
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View rootview = new View(this);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }


	/**
	 * Holds a row's text view in the row's tag, so recycled rows skip the findViewById lookup.
	 */
	class ViewHolder {
		TextView tv;

		public ViewHolder(View v) {
			tv = (TextView) v.findViewById(R.id.popupwindow1);
		}

	}

	/**
	 * Adapter over a list of names given by the caller. It shares that list, so the item IDs are
	 * the positions that onItemClick turns into bank codes.
	 */
	class Myadapter extends BaseAdapter {
		List<String> list;

		public Myadapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hoder;
			// A new row is inflated only when there is no view to recycle. Otherwise the holder
			// stored in the recycled view's tag is reused.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_yinh, null);
				hoder = new ViewHolder(convertView);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHolder) convertView.getTag();
			}
			hoder.tv.setText(list.get(position));
			return convertView;
		}

	}

}

/*
 * Lets the user pick a voucher for a record. It posts the record id from the "pid" extra to the
 * subsidy list endpoint, keeps only entries with valid 1 and shows them in the list. Tapping a row
 * asks for confirmation, then returns the card's id, name and money with result code 3 and closes.
 * The back button returns the same result code with an empty codeid.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.CardAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Cards;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCard extends BaseActivity {
	private View parentView;
	CardAdapter adapter;
	ListView listView;
	String uid;
	List<Cards>mlist;
	RelativeLayout title;
	ImageView	back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_change, null);
		setContentView(parentView);
		new SetTopView(this, parentView, R.string.change, true);
		uid=DBSharedPreferences.getPreferences().GetResultString("uid", "");
		mlist=new ArrayList<Cards>();
		title=(RelativeLayout) findViewById(R.id.title);
		back=(ImageView) title.findViewById(R.id.back_img);
		listView=(ListView) findViewById(R.id.liv);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses result code 3, the same as a selection, but with codeid set to an empty
				// string instead of a card id.
				Intent it=new Intent();
				it.putExtra("codeid", "");
				setResult(3,it);
				finish();
			}
		});
		adapter =new CardAdapter(this,mlist);	
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The position is captured as final so the dialog's confirm handler reads the row
				// that was tapped.
				AlertDialog.Builder builder=new AlertDialog.Builder(ChangeCard.this);
				builder.setTitle("提示");
				builder.setMessage("确定选择使用此券吗");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// A card is returned only when its valid flag is 1. Otherwise a toast
						// shows and the screen stays open.
						if (mlist.get(position).getValid()==1) {
							Intent it=new Intent();
							it.putExtra("codeid", mlist.get(position).getId());
							it.putExtra("cradName", mlist.get(position).getName());
							it.putExtra("cradMoney", mlist.get(position).getMoney());
							setResult(3,it);
							finish();
						}else {
							showToast("这是已过期的券");
						}
			           						}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				
			}
			
		});
		getdatil();
	}


	private void getdatil() {
		RequestParams params = new RequestParams();
		// Requests list type 1 for the record passed in "pid", authenticated by the stored token.
		params.put("type",1);
		params.put("record_id",getIntent().getStringExtra("pid"));
		params.put("token", Constants.gettoken(ChangeCard.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parking-app.example/api.php/Subsidy/lists", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String retule = new String(arg2);
						try {
							JSONObject json=new JSONObject(new String(arg2));
							JSONObject json1=new JSONObject(json.getString("status"));
							int code=json1.getInt("code");
							if (code==0) {
								String news=json.getString("data");
								List<Cards> lists=JSONArray.parseArray(news, Cards.class);
								// Only entries with valid 1 are copied field by field into new
								// Cards objects, so mlist and the adapter rows hold the same
								// entries in the same order.
								for (int i = 0; i < lists.size(); i++) {
									if (lists.get(i).getValid()==1) {
										Cards cards=new Cards();
										cards.setId(lists.get(i).getId());
										cards.setRoll_id(lists.get(i).getRoll_id());
										cards.setSource(lists.get(i).getSource());
										cards.setUid(lists.get(i).getUid());
										cards.setMoney(lists.get(i).getMoney());
										cards.setStatus(lists.get(i).getStatus());
										cards.setStatus_type(lists.get(i).getStatus_type());
										cards.setValid(lists.get(i).getValid());
										cards.setType(lists.get(i).getType());
										cards.setReceive_time(lists.get(i).getReceive_time());
										cards.setValid_time(lists.get(i).getValid_time());
										cards.setInfo(lists.get(i).getInfo());
										cards.setShop(lists.get(i).getShop());
										cards.setSn(lists.get(i).getSn());
										cards.setName(lists.get(i).getName());
										mlist.add(cards);
									}
									
									}
									// The adapter is refreshed once after all entries are added.
									// When the status code is not 0 the list stays empty.
									adapter.notifyDataSetChanged();
									
								    }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// A network failure only shows a toast and leaves the list empty, with no
						// retry.
						showToast("加载失败，请检查网络后重试");
					}
				});
	}
	
}

/*
 * Lists the user's bank cards fetched from a server. Started with the "tixian" extra set to 1, it
 * acts as a picker: tapping a card returns it under "data" with result code 22, and back returns
 * an empty string with the same code. Otherwise tapping opens ManageBankActivity, and the confirm
 * button opens AddBankActivity. Other screens can set the static index to non-zero to make this
 * screen clear and reload its list on its next resume. The list field is the same instance the
 * adapter displays, so it is changed in place and the adapter notified.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.BindBankAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Bank;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindBankActivity extends BaseActivity implements View.OnClickListener,ListView.OnItemClickListener{

    /**
     * Filled by ViewUtils.inject in onCreate; null before that.
     */
    @ViewInject(R.id.bind_bank_lv)
    private ListView mListView;
    @ViewInject(R.id.bind_bank_ll_no_data)
    private LinearLayout mLlNoData;
    private BindBankAdapter mBindBankAdapter;
    /**
     * Static, so any screen can request a reload; onResume resets it to 0 after acting on it.
     */
    public static int index=0;
    private List<Bank> mlist;
    int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bind_back);
        ViewUtils.inject(this);
        // Defaults to 0 when the extra is missing, selecting the management mode.
        type = getIntent().getIntExtra("tixian", 0);
        // The adapter keeps this instance, so later loads append to it rather than replacing it.
        mlist= new ArrayList<>();
        mBindBankAdapter = new BindBankAdapter(this,mlist);
        mListView.setAdapter(mBindBankAdapter);
        getAdrlist();
    }
    @OnClick({R.id.bind_bank_iv_back,R.id.bind_bank_btn_confirm})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bind_bank_iv_back:
            	if (type == 1) {
					Intent it = new Intent();
					it.putExtra("data", "");
					// An empty "data" with code 22 tells the caller that no card was picked.
					setResult(22, it);
					finish();
				}else {
					finish();
				}
                break;
            case R.id.bind_bank_btn_confirm:
                startActivity(new Intent(this,AddBankActivity.class));
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens in onCreate, so an unflagged resume does not fetch again.
        if (index!=0) {
            index=0;
            // Cleared first because getAdrlist only appends; without it a reload would duplicate
            // the cards.
            mlist.clear();
            mBindBankAdapter.notifyDataSetChanged();
            getAdrlist();
        }

    }
    @OnItemClick(R.id.bind_bank_lv)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (type == 1) {
				Intent it = new Intent();
				// The tapped position indexes mlist directly, which matches the adapter's rows
				// because both share the list.
				it.putExtra("data", mlist.get(position));
				setResult(22, it);
				finish();
			}else {
				Intent it = new Intent(this, ManageBankActivity.class);
				it.putExtra("data", mlist.get(position));
				startActivity(it);
			}
			}




    /**
     * Posts the token. On code 0, the exact text "[]" shows the empty view; anything else is
     * parsed with fastjson into Bank objects, copied into new instances and appended, then the
     * adapter is notified. Other codes leave the view unchanged; a network failure shows the empty
     * view.
     */
    private void getAdrlist() {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.parking-service.example/api.php/User/banklists", params, new AsyncHttpResponseHandler() {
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
                        if(jsonObject.getString("data").equals("[]")){
                            mLlNoData.setVisibility(View.VISIBLE);
                        }else {
                            mLlNoData.setVisibility(View.GONE);
                            String data1 = jsonObject.getString("data");
                            List<Bank> lists = JSONArray.parseArray(data1, Bank.class);
                            // Copies only id, bank, type, uid and genre; any other Bank fields are
                            // left at their defaults.
                            for (int i = 0; i < lists.size(); i++) {
                                Bank adrestos = new Bank();
                                adrestos.setId(lists.get(i).getId());
                                adrestos.setBank(lists.get(i).getBank());
                                adrestos.setType(lists.get(i).getType());
                                adrestos.setUid(lists.get(i).getUid());
                                adrestos.setGenre(lists.get(i).getGenre());
                                mlist.add(adrestos);
                            }
                            mBindBankAdapter.notifyDataSetChanged();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                mLlNoData.setVisibility(View.VISIBLE);
            }
        });
    }

}

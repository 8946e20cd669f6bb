/*
 * Runs a traffic-violation query form: the user enters a plate prefix, a plate number and, when
 * required, frame and engine numbers, and these are passed to Chaxunliebiao as extras. Which of
 * the frame and engine fields appear, and their hints, depend on chejiano and fadongno. These come
 * from the last saved query ("WzParam"), from the city picker, or from a car returned by
 * MyCarActivity, and all three paths go through setWzParam. The city list is fetched from the
 * server and cached in the "sprefix_list" preferences; the picker reads that cache and requests it
 * again when the cache is empty.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Car;
import com.beltevan.chezuobiao_yh.entity.Car_state;
import com.beltevan.chezuobiao_yh.picker.AddressPicker;
import com.beltevan.chezuobiao_yh.picker.Area;
import com.beltevan.chezuobiao_yh.picker.City;
import com.beltevan.chezuobiao_yh.picker.County;
import com.beltevan.chezuobiao_yh.picker.LogUtils;
import com.beltevan.chezuobiao_yh.picker.Province;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.beltevan.chezuobiao_yh.util.SharedPreferenceHelper;
import com.beltevan.chezuobiao_yh.view.AllCapTransformationMethod;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Illegalquery extends BaseActivity {
	private View parentView;
	Button chaxun,liebiao;
	EditText chepaihao,chejiahao,fadong;
	TextView city;
	RelativeLayout chejialayout,fadonglayout;
	EditText lsprefix;
	/**
	 * Sent as the "lstype" extra and saved as "zonglei"; zhonglei() replaces it with the first
	 * code in the server list.
	 */
	String id="02";
	String provinceName="北京";
	String zhonglei;
	/**
	 * Digit-count codes as strings: "0" hides the matching field, "100" asks for the full number,
	 * and any other value is shown in the hint as a count of trailing characters; both are
	 * assigned only in setWzParam.
	 */
	String chejiano;
	String fadongno;
	String[] carNames,carCodes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.weizhangchaxun,
				null);
		setContentView(parentView);
		new SetTopView(this, parentView, R.string.weizhang,true);
		SharedPreferenceHelper sp = new SharedPreferenceHelper(this,"car");
		zhonglei =sp.getString("zhong");
		lsprefix= (EditText) parentView.findViewById(R.id.lsprefix);
		// The prefix box takes no focus or cursor, so a tap reaches onClick and opens the city
		// picker instead of the keyboard.
		lsprefix.setCursorVisible(false);
		lsprefix.setFocusable(false);
		lsprefix.setFocusableInTouchMode(false);
        chepaihao = (EditText) parentView.findViewById(R.id.edict);
        chejialayout=(RelativeLayout) parentView.findViewById(R.id.chejialayou);
        chejiahao= (EditText) parentView.findViewById(R.id.edict2);
        fadonglayout=(RelativeLayout) parentView.findViewById(R.id.fadonglayou);
        fadong= (EditText) parentView.findViewById(R.id.edictf);

        // The transformation only changes how the text is displayed, which is why onClick still
        // calls toUpperCase on the values it sends.
        chepaihao.setTransformationMethod(new AllCapTransformationMethod ());
        chejiahao.setTransformationMethod(new AllCapTransformationMethod ());
        fadong.setTransformationMethod(new AllCapTransformationMethod ());
        chaxun= (Button) parentView.findViewById(R.id.chaxun_btn_confirm);
        liebiao= (Button) parentView.findViewById(R.id.car_btn_confirm);
        chepaihao.setOnClickListener(this);
        chaxun.setOnClickListener(this);
        liebiao.setOnClickListener(this);
        lsprefix.setOnClickListener(this);
		// Fetching the city list early means the cache is usually filled by the time the user
		// opens the picker.
		loadSprefix();
		wzParamInit();
	}

public void wzParamInit(){
	// An empty string means no query was saved yet, so the fields keep their layout defaults.
	String temp=DBSharedPreferences.getPreferences().init(this).GetResultString("WzParam", "");
	if(!temp.isEmpty()) {
		try {
			JSONObject WzParamJsObj = new JSONObject(temp);
			// Missing counts default to "100", which shows both fields with full-number hints;
			// optString without a default yields "" for a missing key, so that text field is
			// cleared.
			setWzParam(WzParamJsObj.optString("province", provinceName), WzParamJsObj.optString("chejiano", "100"), WzParamJsObj.optString("fadongno", "100"), WzParamJsObj.optString("lsprefix"), WzParamJsObj.optString("chepaihao"), WzParamJsObj.optString("chejiahao"), WzParamJsObj.optString("engineno"));
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

public void setWzParam(String prov,String chejiano,String fadongno,String lsprefix,String chepaihao,String chejiahao,String fadong){
	this.provinceName=prov;
	this.chejiano=chejiano;
	this.fadongno= fadongno;
	// Example: chejiano "6" makes the hint state 6 digits and shows the layout; "100" asks for the
	// full number; "0" hides the layout, and onClick then skips the frame check.
	if(!chejiano.equals("0")){
		if(!chejiano.equals("100")) this.chejiahao.setHint("车架号后"+chejiano+"位");
		else this.chejiahao.setHint("请输入完整的车架号");
		chejialayout.setVisibility(View.VISIBLE);
	}else{
		chejialayout.setVisibility(View.GONE);
	}
	if(!fadongno.equals("0")){
		if(!fadongno.equals("100")) this.fadong.setHint("发动机号后"+fadongno+"位");
		else this.fadong.setHint("请输入完整的发动机号");
		fadonglayout.setVisibility(View.VISIBLE);
	}else{
		fadonglayout.setVisibility(View.GONE);
	}
	// A null argument leaves the current text alone, so a city pick (which passes null for frame
	// and engine) keeps what the user typed.
	if(lsprefix!=null) this.lsprefix.setText(lsprefix);
	if(chepaihao!=null) this.chepaihao.setText(chepaihao);
	// Moves the cursor to the end of the plate text, whether it changed or not.
	this.chepaihao.setSelection(this.chepaihao.getText().length());
	if(chejiahao!=null) this.chejiahao.setText(chejiahao);
	if(fadong!=null) this.fadong.setText(fadong);
}

public void loadSprefix(){
    final SharedPreferences sp = getSharedPreferences("sprefix_list", Context.MODE_PRIVATE);
    String list =sp.getString("list",null);
    // The server is only called when nothing is cached; on failure nothing is stored, so the next
    // picker open tries again.
    if(list==null||list.isEmpty()) {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.vehicle-service.example/api.php/User/get_car_city", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            // Expects a top-level object whose "result" object holds a "data"
                            // string, which is cached unparsed; commit writes it synchronously.
                            JSONObject json = new JSONObject(new String(bytes));
                            JSONObject resultObj = new JSONObject(json.getString("result"));
                            String data_list = resultObj.getString("data");
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("list", data_list);
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    }
                });
    }
}

	// 选择城市
	public void showAddressPicker() {
		try {
            SharedPreferences sp = getSharedPreferences("sprefix_list", Context.MODE_PRIVATE);
            String list =sp.getString("list",null);
            // With no cached list, a load is started and the user must tap again once it arrives.
            if(list==null||list.isEmpty()) {
                loadSprefix();
                showToast("正在加载城市列表，请稍后再试");
                return;
            }
            ArrayList<Province> data = new ArrayList<>();
            data.addAll(JSON.parseArray(list, Province.class));
            AddressPicker picker = new AddressPicker(this, data);
            picker.setShadowVisible(true);
            picker.setTextSizeAutoFit(true);
            picker.setUseWeight(true);
            // Hiding the county column leaves a two-level province/city picker, and the current
            // provinceName is preselected.
            picker.setHideCounty(true);
            picker.setSelectedItem(provinceName,"","");
            picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                @Override
                public void onAddressPicked(Province province, City city, County county) {
                	Area area=city;
                	// When no city is chosen, the province itself supplies the Area values for
                	// frame, engine, prefix and plate start.
                	if(city==null) area=province;
                	setWzParam(province.getProvince(),area.getFrameno(),area.getEngineno(),area.getLsprefix(),area.getLsnum(),null,null);
                }
            });
            picker.show();
        } catch (Exception e) {
            // Any failure, such as a malformed cached list, is shown to the user as a stack-trace
            // toast.
            showToast(LogUtils.toStackTraceString(e));
		}
	}
// 	获取余额
	private void getMoney() {
		// Posts the token; a nonzero status.code shows the server message and replaces this screen
		// with LoginActivity, passing shop=1.
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.vehicle-service.example/api.php/user/capital", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						new String(arg2);
						try {
							JSONObject json = new JSONObject(new String(arg2));
							JSONObject status = new JSONObject(
									json.getString("status"));
							int code = status.getInt("code");
							if (code!=0){
								String msg = status.getString("msg");
								showToast(msg);
								Intent it7 = new Intent(Illegalquery.this,
										LoginActivity.class);
								it7.putExtra("shop", 1);
								Illegalquery.this.startActivity(it7);
								Illegalquery.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
										  Throwable arg3) {
					}
				});
	}

@Override
public void onClick(View v) {
	super.onClick(v);
	Intent it1;
	JSONObject WzParamJsObj;
	switch (v.getId()) {
	case R.id.lsprefix:
		showAddressPicker();
		break;
	case R.id.chaxun_btn_confirm:
		// Requires a prefix and at least 5 plate characters: "A1234" passes, while "A123" shows
		// the plate toast.
		if(!lsprefix.getText().toString().equals("")&&chepaihao.getText().toString().length()>=5){
		it1=new Intent(this,Chaxunliebiao.class);
		WzParamJsObj= new  JSONObject();
		if(!chejiano.equals("0")){
			if(!chejiahao.getText().toString().equals("")){
				it1.putExtra("frameno", chejiahao.getText().toString().toUpperCase());
				try {
					WzParamJsObj.put("chejiahao", chejiahao.getText().toString().toUpperCase());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Here break leaves the switch, so an empty required field neither saves
				// parameters nor starts the list screen.
				showToast("请填写车架号");break;
			}
		}
		if(!fadongno.equals("0")){
			if(!fadong.getText().toString().equals("")){
				it1.putExtra("engineno", fadong.getText().toString().toUpperCase());
				try {
					WzParamJsObj.put("engineno", fadong.getText().toString().toUpperCase());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				showToast("请填写发动机号");break;
			}
		}
		it1.putExtra("lsnum", chepaihao.getText().toString().toUpperCase());
		it1.putExtra("lsprefix", lsprefix.getText().toString());
		it1.putExtra("carorg", "");
		it1.putExtra("lstype", id);
		try {
			WzParamJsObj.put("province", provinceName);
			WzParamJsObj.put("fadongno",fadongno);
			WzParamJsObj.put("chejiano",chejiano);
			WzParamJsObj.put("chepaihao", chepaihao.getText().toString().toUpperCase());
			WzParamJsObj.put("lsprefix", lsprefix.getText().toString().toUpperCase());
			WzParamJsObj.put("zonglei",id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Saved before navigating so that wzParamInit restores this query the next time the screen
		// opens.
		DBSharedPreferences.getPreferences().init(this).SaveResultString("WzParam", WzParamJsObj.toString());
		startActivity(it1);
		}else{
		showToast("请填写车牌号");
		}
		break;
	case R.id.car_btn_confirm:
		Intent it2=new Intent(this, MyCarActivity.class);
		it2.putExtra("type", 1);
		// Request code 11 is matched in onActivityResult to read the chosen car.
		startActivityForResult(it2, 11);
		break;
		default:
			break;
	}
}

	private void zhonglei() {
		RequestParams params = new RequestParams();

		AsyncHttpClient client = new AsyncHttpClient();
		// Sends no token; the raw response is cached under "zhong" in the "car" preferences, which
		// onCreate reads into zhonglei.
		client.post("https://api.vehicle-service.example/api.php?s=/User/get_car_lstype",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("车辆种类", new String(arg2));
						SharedPreferenceHelper sp = new SharedPreferenceHelper(
								Illegalquery.this, "car");
						sp.saveFlag("zhong", new String(arg2));
						try {
							JSONObject json = new JSONObject(new String(arg2));
							String temp=json.getString("status");
							// A status of "0" means success; any other status sends the user to
							// LoginActivity and closes this screen.
							if(temp.equals("0")) {
								String result=json.getString("result");
								List<Car_state> list = JSONArray.parseArray(result, Car_state.class);
								carNames = new String[list.size()];
								carCodes = new String[list.size()];
								for (int i = 0; i < list.size(); i++) {
									Car_state c = new Car_state();
									carNames[i] = list.get(i).getName();
									carCodes[i] = list.get(i).getCode();
								}
								id=carCodes[0];
							}else{
								Intent it7 = new Intent(Illegalquery.this,
										LoginActivity.class);
								it7.putExtra("shop", 1);
								Illegalquery.this.startActivity(it7);
								Illegalquery.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
										   byte[] bytes, Throwable throwable) {

					}
				});
	}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
		case 9:

			break;
		case 11:
			if(data!=null) {
				Car car = (Car) data.getSerializableExtra("car");
				// Splits the license after its first character: "京A12345" gives province and
				// prefix "京" and plate "A12345". Both counts are "100", so the frame and engine
				// fields show with full-number hints and are filled from the car.
				setWzParam(car.getLicense().substring(0,1),"100","100",car.getLicense().substring(0,1),car.getLicense().substring(1,car.getLicense().length()),car.getCarriage(),car.getEngine());
			}
			break;
		default:
			break;
	}
}
}

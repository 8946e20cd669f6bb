/*
 * Runs a phone-number account screen in one of two modes, picked by the "type" intent extra:
 * registration (0) or password reset (any other value). The code button posts the phone to the
 * getcode endpoint, and a "0" reply starts a Timer that counts mTime down once a second through
 * the handler, which shows the countdown on the button. The submit button checks the inputs
 * locally, then yanzheng posts the phone and code to checkcode. Only a "0" reply from checkcode
 * goes on to regist or forget. regist saves the returned user, marks the app as logged in and
 * opens MainActivity; forget hands the phone and new password back to the caller through
 * setResult(1).
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.NutApp;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.util.AppInfoUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**注册页面*/
public class RegisterActivity extends BaseActivity {
EditText mima,zhanhao,ermima,yanzhengma,tuijianma;
	Button btn,getcode_btn;
   private View parentView;
   TextView xieyi;
   /**
    * Read once in onCreate and then checked by onCreate, getcode and yanzheng to choose the mode.
    * 0 means register; anything else means reset.
    */
   int type;
   LinearLayout layout_xieyi;
   RelativeLayout tuijian;
   RelativeLayout title;
   ImageView back;
   TextView title_text;
   /**
    * Created in getcode's success callback. The handler cancels the timer when the count reaches
    * 0, and onDestroy cancels it too.
    */
   private Timer timer;
   private TimerTask timerTask;
   /**
    * Seconds left before a new code can be requested. The timer task decrements it and sends it as
    * the message's what value; the handler puts it back to 60 at 0.
    */
   private int mTime = 60;// 用于计算时间的变量  
   @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	parentView =getLayoutInflater().inflate(R.layout.activity_resgint, null);
	setContentView(parentView);
	// When the extra is missing, type defaults to 0, so the screen opens in register mode.
	type=getIntent().getIntExtra("type", 0);
	initview();
	// In reset mode the agreement layout and the referral row are hidden, so tuijianma is not
	// shown to the user. Only regist sends tuijianma.
	if(type==0){
	btn.setText("注册并登录");
	title_text.setText("注  册");
	}else{
		btn.setText("修  改");
		layout_xieyi.setVisibility(View.GONE);
		tuijian.setVisibility(View.GONE);
		title_text.setText("忘记密码");
		}
}
@Override
protected void onDestroy() {
	// timer stays null until a code request has succeeded once, so the null check is needed.
	if (timer != null) {
		timer.cancel();
	}
	// Drops countdown messages still queued, so handleMessage cannot run and touch the button
	// after the activity is gone.
	handler.removeCallbacksAndMessages(null);
	super.onDestroy();
}
private void initview(){
	title=(RelativeLayout) findViewById(R.id.title);
	back=(ImageView) title.findViewById(R.id.back_img);
	title_text=(TextView) title.findViewById(R.id.title_text);
	xieyi=(TextView) findViewById(R.id.txt_xieyi);
	layout_xieyi=(LinearLayout) findViewById(R.id.layout_xieyi);
	tuijian=(RelativeLayout) findViewById(R.id.tuijian);
	back.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		 // Going back returns result code 1 with empty "name" and "pad" extras. forget uses the
		 // same code 1 with real values, so the caller has to read the extras to tell the two
		 // cases apart.
		 Intent it=new Intent();
		 it.putExtra("name", "");
		 it.putExtra("pad", "");
		setResult(1, it);
		finish();
	}
	});
	
	
	
	zhanhao=(EditText) parentView.findViewById(R.id.regn1);
	mima = (EditText) parentView.findViewById(R.id.user_pass_et);
	ermima = (EditText) parentView.findViewById(R.id.user_password_et2);
	yanzhengma= (EditText) parentView.findViewById(R.id.login_getcode_et);
	tuijianma= (EditText) parentView.findViewById(R.id.user_tuijian_et);
	btn = (Button) parentView.findViewById(R.id.regn_btn);
	xieyi=(TextView) parentView.findViewById(R.id.txt_xieyi);
	getcode_btn=(Button) parentView.findViewById(R.id.login_getcode_btn);
	getcode_btn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both an empty string and a number rejected by AppInfoUtil.isPhoneNum get the same
			// toast, and no request is sent.
			if(!zhanhao.getText().toString().equals("")&&AppInfoUtil.isPhoneNum(zhanhao.getText().toString())){
				
				getcode(zhanhao.getText().toString());
				
			}else{
				showToast("请输入正确的电话号码！");
			}
		
		}
	});
	
	btn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The checks run in this order: required fields, then minimum length, then
			// confirmation match. Only the first check that fails shows a toast. ermima is not in
			// the empty check; if it is empty, it fails the match check instead.
			if(zhanhao.getText().toString().equals("")||mima.getText().toString().equals("")||yanzhengma.getText().toString().equals("")){
				showToast("请填写完整信息");
			}else{
				// The length is counted in chars. For example, "12345" has length 5, fails this
				// check and shows the length toast; "123456" passes.
				if(mima.getText().toString().length()>=6){
					if(mima.getText().toString().equals(ermima.getText().toString()))
					{
						// Nothing is registered or reset here. yanzheng has the server check the
						// code first, and its "0" reply is what triggers regist or forget.
						yanzheng(zhanhao.getText().toString(), yanzhengma.getText().toString());
					}else
					{showToast("二次密码必须一致");}
				}else{
					showToast("密码长度不能低于6位！");
				}
			
			}
		}
	});
	xieyi.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 Intent it=new Intent(RegisterActivity.this,Webviews.class);
			 it.putExtra("commids", "2");
			 startActivity(it);
		}
	});

}
private void getcode(final String phone)
{
	RequestParams params = new RequestParams();
	params.put("phone", phone);
	// The request sends type 1 only when type is exactly 1. Every other value, including 0, sends
	// 0.
	if(type==1){
		params.put("type", 1);
	}else{
		params.put("type", 0);
	}
	
	AsyncHttpClient client = new AsyncHttpClient();
	client.post("https://api.backend.example/api.php/user/getcode", params,
			new AsyncHttpResponseHandler() {
				public void onSuccess(int arg0, Header[] arg1,
						byte[] arg2) {
					disDialog();
					Log.e("login", "version1GetGroupUserById");
					try {
						JSONObject jsonObject = new JSONObject(new String(arg2));
						// "status" is read as a string and parsed again as its own JSON object.
						// Its code is compared as a string here.
						JSONObject status = new JSONObject(jsonObject.getString("status"));
						String code = status.getString("code");
						Log.e("code", code);
						// The 10000 branch shows the server message but does not return. Execution
						// goes on to read "data", and if "data" is missing, that read throws a
						// JSONException.
						if(code.equals("10000")){
							String msg=status.getString("msg");
							showToast(msg);
						}
				         JSONObject data=new JSONObject(jsonObject.getString("data"));
						data.getString("code");
						// Only code "0" starts the countdown. Any earlier task is cancelled first,
						// so two tasks never decrement mTime at the same time.
						if(code.equals("0")){
							if (timerTask != null) {
								timerTask.cancel();
							}
							// new 定时器对象
							timer = new Timer();
							// run executes on the Timer's background thread, so it only changes
							// the counter and posts it. The UI changes are left to the handler.
							// Because the delay is 0, the first tick runs right away and shows 59.
							timerTask = new TimerTask() {  
				        @Override  
				        public void run() {  
				          mTime--;
				          handler.sendEmptyMessage(mTime);  
				             }  
				           };  
				                // 参数一：要执行的定时器任务
				                // 参数二：要等待的时间（延迟）
				                // 参数三：每次定时器任务的间隔时间  
				             timer.schedule(timerTask, 0,1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(int arg0, Header[] arg1,
						byte[] arg2, Throwable arg3) {
					disDialog();
				}
			});
	
}
/**
 * Posts the registration. On status code 0 it copies the returned profile fields into a User,
 * persists it and switches to MainActivity. Any other code shows the server message, and a parse
 * failure shows a generic failure toast.
 */
private void regist(final String phone,final String password,String code){
	RequestParams params = new RequestParams();
	params.put("phone", phone);
	params.put("password", password);
	params.put("code", code);
	// The referral code is read from the field here, when the request is built, not passed in as
	// an argument.
	params.put("recommend", tuijianma.getText().toString());
	AsyncHttpClient client = new AsyncHttpClient();
	client.post("https://api.backend.example/api.php/user/regist", params,
			new AsyncHttpResponseHandler() {
				public void onSuccess(int arg0, Header[] arg1,
						byte[] arg2) {
					disDialog();
					Log.e("login", "version1GetGroupUserById");
					try {
						JSONObject jsonObject = new JSONObject(new String(arg2));
						JSONObject status = new JSONObject(jsonObject.getString("status"));
						int code = status.getInt("code");
						if(code==0){
							JSONObject data=new JSONObject(jsonObject.getString("data"));
							String uid=data.getString("uid");
							String phone=data.getString("phone");
							String nickname=data.getString("nickname");
							String head=data.getString("head");
							String level=data.getString("level");
							String gender=data.getString("gender");
							String contact=data.getString("contact");
							String token=data.getString("token");
							String enable=data.getString("enable");
							String createtime=data.getString("createtime");
							String collectgoodscount=data.getString("collectgoodscount");
							String collectshopcount=data.getString("collectshopcount");
							String integral=data.getString("integral");
							User user=new User();
							user.setCollectgoodscount(collectgoodscount);
							user.setCollectshopcount(collectshopcount);
							user.setContact(contact);
							user.setCreatetime(createtime);
							user.setEnable(enable);
							user.setGender(gender);
							user.setHead(head);
							user.setIntegral(integral);
							user.setLevel(level);
							user.setNickname(nickname);
							user.setPhone(phone);
							user.setToken(token);
							// The password stored is the one the user typed, because the response
							// fields read here do not include one.
							user.setPassword(password);
							user.setUid(uid);
							// getfanli is asynchronous, so its "tjma" value is saved later, after
							// the user and the isLogin flag have been written.
							getfanli(token);
				    		UserSharedPrefrerences.setShardPreferences(RegisterActivity.this, user); 
							DBSharedPreferences.getPreferences().init(RegisterActivity.this).SaveResultBoolean("isLogin", true);
							// Earlier activities are cleared before MainActivity starts, so it
							// becomes the root of the task.
							NutApp.getDBcApplication().exit(); //删除所有之前的activity
							Intent it=new Intent(RegisterActivity.this,MainActivity.class);
							startActivity(it);
							RegisterActivity.this.finish();
						}else{
							String msg=status.getString("msg");
							showToast(msg);
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("注册失败，请稍后重试");
					}
					
				}

				@Override
				public void onFailure(int arg0, Header[] arg1,
						byte[] arg2, Throwable arg3) {
					disDialog();
				}
			});
	
}
/**
 * Posts the new password with the verified code. On code 0 it returns the phone and password to
 * the caller as "name" and "pad". Other codes and parse errors leave the screen open and show
 * nothing.
 */
private void forget(final String phone,final String password,String code){
	RequestParams params = new RequestParams();
	params.put("phone", phone);
	params.put("password", password);
	params.put("code", code);
	AsyncHttpClient client = new AsyncHttpClient();
	client.post("https://api.backend.example/api.php/user/resetpasswod", params,
			new AsyncHttpResponseHandler() {
				public void onSuccess(int arg0, Header[] arg1,
						byte[] arg2) {
					disDialog();
					Log.e("login", "version1GetGroupUserById:"+new String(arg2));
					try {
						JSONObject jsonObject = new JSONObject(new String(arg2));
						JSONObject status = new JSONObject(jsonObject.getString("status"));
						int code = status.getInt("code");
						if(code==0){
							showToast("修改成功");
							 Intent it=new Intent();
							 it.putExtra("name", phone);
							 it.putExtra("pad", password);
							setResult(1, it);
						    RegisterActivity.this.finish();
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(int arg0, Header[] arg1,
						byte[] arg2, Throwable arg3) {
					disDialog();
				}
			});
	
}
/**
 * Second step of submit. phone and code come from the button handler, but regist and forget read
 * the fields again when the reply arrives, so edits made while the request is in flight are the
 * values that get sent.
 */
private void yanzheng(String phone,String code){
	RequestParams params = new RequestParams();
	params.put("phone", phone);
	params.put("code", code);
	AsyncHttpClient client = new AsyncHttpClient();
	client.post("https://api.backend.example/api.php/user/checkcode", params,
			new AsyncHttpResponseHandler() {
				public void onSuccess(int arg0, Header[] arg1,
						byte[] arg2) {
					disDialog();
					Log.e("login", "version1GetGroupUserById:"+new String(arg2));
					try {
						JSONObject jsonObject = new JSONObject(new String(arg2));
						JSONObject status = new JSONObject(jsonObject.getString("status"));
						String code = status.getString("code");
						Log.e("code", code);
						// 10000 means the number is already registered. That reply only shows a
						// toast and never reaches regist or forget.
						if(code.equals("10000")){
							showToast("号码已注册可直接登录");
						}
						if(code.equals("0")){
							if(type==0){
							regist(zhanhao.getText().toString(),mima.getText().toString(), yanzhengma.getText().toString());
							}else{
								forget(zhanhao.getText().toString(),mima.getText().toString(), yanzhengma.getText().toString());
							}
							
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(int arg0, Header[] arg1,
						byte[] arg2, Throwable arg3) {
					disDialog();
				}
			});
	
}
/**
 * Posts phone and password to the login endpoint. On code 0 it stores a fuller profile than regist
 * does, including pay password, area, birthday and chebi, sets isLogin and fetches tjma.
 */
private void login(String phone,final String password){
	RequestParams params =new RequestParams();
	params.put("phone", phone);
	params.put("password", password);
	
	AsyncHttpClient client=new AsyncHttpClient();
	client.post("https://api.backend.example/api.php/user/login",params,new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			disDialog();
			Log.e("login", "version1GetGroupUserById");
			try {
				JSONObject jsonObject = new JSONObject(new String(arg2));
				JSONObject status = new JSONObject(jsonObject.getString("status"));
				int code = status.getInt("code");
				if(code==0){
					JSONObject data=new JSONObject(jsonObject.getString("data"));
					String uid=data.getString("uid");
					String phone=data.getString("phone");
					String nickname=data.getString("nickname");
					String head=data.getString("head");
					String level=data.getString("level");
					String gender=data.getString("gender");
					String contact=data.getString("contact");
					String token=data.getString("token");
					String enable=data.getString("enable");
					String createtime=data.getString("createtime");
					String collectgoodscount=data.getString("collectgoodscount");
					String collectshopcount=data.getString("collectshopcount");
					String pay_password=data.getString("pay_password");
					String integral=data.getString("integral");
					String chebi=data.getString("chebi");
					String area=data.getString("area");
					String birthday=data.getString("birthday");
					User user=new User();
					user.setCollectgoodscount(collectgoodscount);
					user.setCollectshopcount(collectshopcount);
					user.setContact(contact);
					user.setCreatetime(createtime);
					user.setEnable(enable);
					user.setGender(gender);
					user.setHead(head);
					user.setLevel(level);
					user.setNickname(nickname);
					user.setPhone(phone);
					user.setToken(token);
					user.setUid(uid);
					user.setArea(area);
					user.setPassword(password);
					user.setIntegral(integral);
					user.setPay_password(pay_password);
					user.setChebi(chebi);
					user.setBirthday(birthday);
	
		    		UserSharedPrefrerences.setShardPreferences(RegisterActivity.this, user); 
		    		DBSharedPreferences.getPreferences().init(RegisterActivity.this).SaveResultBoolean("isLogin", true);
		    		getfanli(token);
					NutApp.getDBcApplication().exit(); //删除所有之前的activity
					Intent it=new Intent(RegisterActivity.this,MainActivity.class);
					// MainActivity.index is a static field. When it is 3, the extra "main"=3 is
					// passed along with the new MainActivity.
					if(MainActivity.index==3){
						it.putExtra("main", 3);
					}
					startActivity(it);
					
					RegisterActivity.this.finish();
				}else{
					String msg=status.getString("msg");
					showToast(msg);
				}
				
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			disDialog();
		}
	});
}
/**
 * Created with the default constructor when the activity is built on the main thread, so messages
 * sent from the Timer thread are handled on the main thread, where changing the button is allowed.
 */
private Handler handler = new Handler(){
	  @Override
	  public void handleMessage(Message msg) {
	   super.handleMessage(msg);
	   // what carries the remaining seconds. Tracing from 60: the ticks send 59, 58 and so on down
	   // to 1, and each one shows that number and keeps the button unclickable. The tick that
	   // sends 0 restores the label, re-enables the button, cancels the timer and resets mTime to
	   // 60.
	   if(msg.what == 0)
	   {
	    //修改UI
	    	getcode_btn.setText("获取验证码");
	    	getcode_btn.setClickable(true);
	    	timer.cancel();
	    	mTime = 60;
	   }else
	   {
	   getcode_btn.setText(msg.what + "");
	   getcode_btn.setClickable(false);
	   }
	  }
	 };
/**
 * Posts the session token and, on code 0, stores the raw "data" string under the "tjma"
 * preference. Errors are only logged.
 */
private void getfanli(String token){
	
	RequestParams params = new RequestParams();
	params.put("token", token);
	AsyncHttpClient client = new AsyncHttpClient();
	client.post("https://api.backend.example/api.php/User/recommend", params,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1,
						byte[] arg2) {
					Log.e("33333", new String(arg2));
						try {
							JSONObject jsonObject = new JSONObject(new String(arg2));
							JSONObject status = new JSONObject(jsonObject.getString("status"));
							int code = status.getInt("code");
							if(code==0){
								String result2 = jsonObject.getString("data");
								DBSharedPreferences.getPreferences().init(RegisterActivity.this).SaveResultString("tjma", result2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				
				}
				
				// A network failure is ignored, so "tjma" keeps whatever value it had before.
				@Override
				public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
				
				}
			});
	
}

}

/*
 * Lets the user attach two photos and submit a subsidy application with them. onCreate reads the
 * intent extras and the token, wires the views in init, and calls getimag to prefill xingshi with
 * the last stored photo. Tapping imag1 or imag2 sets type and opens a camera/gallery popup.
 * onActivityResult rotates and recompresses the chosen image, and uplod sends it. The returned
 * server path is stored in weifa (type 0) or xingshi (type 1). The submit button checks weifa,
 * xingshi and, when rode_type is not "1", codeid, then sendfile posts the application.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.king.photo.util.AppInfoTool;
import com.king.photo.util.FileCompressUtil;
import com.king.photo.util.PhotoUtils;
import com.king.photo.util.Res;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Shenqing extends BaseActivity{
	//申请补贴
	String weifa,xingshi,token;
	/**
	 * All but codeid come from the launching intent; codeid is filled only by the ChangeCard
	 * result in onActivityResult case 3.
	 */
	String city,area,pid,rode_type,location,codeid;
	RelativeLayout title;
	ImageView back,imag1,imag2;
	TextView baobjj,iskk;
	Button tijiao;
	boolean flag=false;
	RelativeLayout wetlayout,xuanz;
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	private View parentView;
	/**
	 * Request code 4 keeps camera results apart from the gallery (1) and card-selection (3)
	 * results in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000004;
	/**
	 * Set by photo() to a fixed file name, so each capture overwrites the previous one; uplod
	 * deletes it after a successful upload.
	 */
	private String mPhotoPath = null;
	/**
	 * Written just before the picker popup opens and read only when the upload response arrives,
	 * so it decides whether the returned path goes to weifa/imag1 (0) or xingshi/imag2 (1).
	 */
	int type;//判断是违法还是其他
	/**
	 * Static, so it outlives this activity instance and is replaced by a fresh decode on every
	 * onCreate.
	 */
	public static Bitmap bimap  ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tianjia_wd);
		parentView = getLayoutInflater().inflate(R.layout.activity_geren, null);
		setContentView(parentView);
        // The value "no" makes sendfile send location, area and city instead of an id.
        pid=getIntent().getStringExtra("pid");
        token= DBSharedPreferences.getPreferences().init(this).GetResultString("token","");
        city=getIntent().getStringExtra("city");
        area=getIntent().getStringExtra("area");
        area=getIntent().getStringExtra("area");
        rode_type=getIntent().getStringExtra("rode_type");
        location=getIntent().getStringExtra("location");
        Log.e("ceshi", location+"---"+area+city);
        new SetTopView(this, parentView,R.string.geren, true);
		// init calls equals on rode_type, so the launching intent must supply that extra or this
		// throws a NullPointerException.
		init();
		getimag();
	}
	/**
	 * Runs on every resume, including the return from BindPhoneActivity, so the prompt keeps
	 * reappearing until bindphone is exactly "1". Because the dialog is not cancelable, the user
	 * must either go bind or close this screen.
	 */
	protected void onResume() {
		super.onResume();
		User user= UserSharedPrefrerences.getUser(this);
		if (user.getBindphone()==null||!user.getBindphone().equals("1")) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("你还未绑定手机");
			builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Shenqing.this, BindPhoneActivity.class));
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		}
	}
	/**
	 * Asks the server for the last uploaded photo. When status.code is 0, it stores data.driving
	 * in xingshi and shows it in imag2, so the user can submit without re-uploading that image. A
	 * non-zero code, a parse error or a network failure leaves xingshi unchanged.
	 */
	private void getimag() {
		RequestParams params=new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://api.app-server.example/api.php/Coordinate/getLastPhoto", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("ggggg", new String(arg2));
				String ff = new String(arg2);
				try {
					JSONObject j=new JSONObject(new String(arg2));
					// status is read as text and parsed again; for a nested JSON object, getString
					// returns its serialized form, so this also works when status is an object.
					JSONObject status=new JSONObject(j.getString("status"));
					int code=status.getInt("code");
					if (code==0) {
					String div=new JSONObject(j.getString("data")).getString("driving");
					xingshi=div;
						imageLoader.displayImage("https://api.app-server.example/"+div, imag2, gridViewoptions, null);	
										
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}

	private void init() {
		title=(RelativeLayout) findViewById(R.id.title);
		back=(ImageView) title.findViewById(R.id.back_img);
		imag1=(ImageView) findViewById(R.id.imag1);
		imag2=(ImageView) findViewById(R.id.imag2);
		iskk=(TextView) findViewById(R.id.iskk);
		baobjj=(TextView) findViewById(R.id.butie);
		tijiao=(Button) findViewById(R.id.repalebtn);
		tijiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With rode_type "1", no card is needed and sendfile gets an empty string for
				// codeid; any other value also requires a selected card.
				if (rode_type.equals("1")) {
					//暴避
					if (TextUtils.isEmpty(weifa) ||  TextUtils.isEmpty(xingshi)) {
						showToast("请上传行驶证，告知单！！！");
					}else{
						sendfile(weifa, xingshi, "");						
					}
					
				} else {
					//其他
					if (TextUtils.isEmpty(weifa) ||  TextUtils.isEmpty(xingshi) || TextUtils.isEmpty(codeid)) {
						showToast("请上传行驶证，告知单或者选择优惠券！！！");
					}else{
						sendfile(weifa, xingshi, codeid);						
					}
				}
			}
		});
		wetlayout=(RelativeLayout) findViewById(R.id.baobi);
		xuanz=(RelativeLayout) findViewById(R.id.xuanze);
		// The same rode_type switch shows either the subsidy amount panel or the card chooser,
		// matching the checks done on submit.
		if (rode_type.equals("1")) {
		xuanz.setVisibility(View.GONE);
		wetlayout.setVisibility(View.VISIBLE);
		baobjj.setText("补贴金额："+ getIntent().getStringExtra("prize"));//设置金额数目
		}else{
			xuanz.setVisibility(View.VISIBLE);
			wetlayout.setVisibility(View.GONE);
		}
		xuanz.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 3 is handled in onActivityResult, which reads codeid, cradName and
				// cradMoney from the returned intent.
				Intent it=new Intent(Shenqing.this, ChangeCard.class);
				it.putExtra("pid", pid);
				startActivityForResult(it, 3);
			}
		});
		imag1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type=0;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(Shenqing.this,R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				
			}
		});
		imag2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type=1;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(Shenqing.this,R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					 
			}
		});
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The popup is built after the image listeners are attached; that is safe because they
		// only touch pop and ll_popup when clicked. An empty background drawable plus
		// outside-touchable lets a tap outside dismiss the window on older Android versions.
		pop=new PopupWindow(this);
		View view=getLayoutInflater().inflate(R.layout.item_write_post_popupwindows, null);
		ll_popup=(LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setOnDismissListener(new poponDismissListener());
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the popup's own backdrop dismisses it, like the cancel button.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// photo() starts the camera before the popup closes; its result returns under
				// TAKE_PICTURE.
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gallery result returns under request code 1 as a content URI that
				// onActivityResult resolves to a file path.
				Intent selectPicintent = new Intent(Intent.ACTION_PICK, null);
				selectPicintent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(selectPicintent, 1);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	/**
	 * Creates the photo directory and an empty target file when missing. It passes the file's URI
	 * as EXTRA_OUTPUT so the camera writes the full-size image there instead of returning a
	 * thumbnail. Without external storage, only a toast is shown.
	 */
	public void photo() {
		if (AppInfoTool.isVaiSDCard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File(Constants.PHOTO_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mPhotoPath = Constants.PHOTO_PATH + "vehicle_default.jpg";
			File f = new File(mPhotoPath);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
				}
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(Shenqing.this,f));
			startActivityForResult(intent, TAKE_PICTURE);
		} else {
			Toast.makeText(Shenqing.this, "没有SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	private static Uri getUriForFile(Context context, File file) {
		if (context == null || file == null) {
			throw new NullPointerException();
		}
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.beltevan.chezuobiao_yh.fileprovider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	 private void upccc() {
	
	}

	/**
	 * Dispatches on request code. Both image branches end in uplod, which sends the upload using
	 * the type value set when the popup was opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String mCompressPhotopath;
		Cursor cursor;
		int column_index;
		String photoPath;
		int degree;
		Bitmap bitmap;
		Bitmap newbitmap;
		switch (requestCode) {
		case 1:
			if (data != null && !"".equals(data) && resultCode == RESULT_OK) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD卡不存在",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Uri uri = data.getData();
				// Resolves the picked content URI to a filesystem path through the DATA column; a
				// null cursor, an empty result or a short path silently drops the pick.
				cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						photoPath = cursor.getString(column_index);
						if (!TextUtils.isEmpty(photoPath)
								&& (photoPath.length() >= 5)) {
							// Reads the EXIF rotation, loads a downsized bitmap, rotates it
							// upright and saves it under a millisecond-timestamp name, so repeated
							// picks never overwrite each other's compressed copies.
							degree = PhotoUtils.readPictureDegree(photoPath);
							Bitmap bit0 = PhotoUtils.getSmallBitmap(photoPath);
							Bitmap newbits0 = PhotoUtils.rotaingImageView(degree, bit0);
							mCompressPhotopath = PhotoUtils
									.saveBitmap2file(
											newbits0,
											System.currentTimeMillis()
													+ ".jpg");
							if (!TextUtils.isEmpty(mCompressPhotopath)) {
								File	file = new File(mCompressPhotopath);
								uplod(file);
							}
						}
					}
				}
			}
			break;
		case 3:
			// A null result, for example after pressing back in ChangeCard, keeps any earlier
			// codeid. An empty codeid hides the label. With cradName "A" and cradMoney "10", the
			// label reads "A10元".
			if (data == null) {
				break;
			}
			codeid = data.getStringExtra("codeid");
			if (!TextUtils.isEmpty(codeid)) {
				iskk.setVisibility(View.VISIBLE);
				String crad=data.getStringExtra("cradName");
				String crdmom=data.getStringExtra("cradMoney");
				iskk.setText(crad+crdmom+"元");
			}else{
				iskk.setVisibility(View.GONE);
				iskk.setText("");
			}
			break;
		case TAKE_PICTURE:
			// The camera wrote into mPhotoPath, so the file is read back from there. A cancelled
			// capture gives a non-OK result and nothing is uploaded.
			if (mPhotoPath != null && resultCode == RESULT_OK) {
				degree = PhotoUtils.readPictureDegree(mPhotoPath);
				bitmap = FileCompressUtil.com(mPhotoPath);
				if (bitmap != null) {
					newbitmap = PhotoUtils.rotaingImageView(degree, bitmap);
					// 再保存到图片文件中
					mCompressPhotopath = PhotoUtils
							.saveBitmap2file(
									newbitmap,
									System.currentTimeMillis()
											+ ".jpg");

					if (!TextUtils.isEmpty(mCompressPhotopath)) {
						File file = new File(mCompressPhotopath);
						uplod(file);
					}
				}

			}
			break;
		}
	}
	/**
	 * 申请补贴
	 */
	private void sendfile(String weifa,String xingshi,String codeid) {
		// subsidy carries the card id, or the empty string for rode_type "1"; the token here is
		// the one read from DBSharedPreferences in onCreate.
		RequestParams params=new RequestParams();
		params.put("inform", weifa);
		params.put("driving", xingshi);
		params.put("subsidy", codeid);
		params.put("token", token);
		// pid must not be null here; "no" means there is no existing record id, so the location
		// fields are sent instead.
		if (pid.equals("no")) {
			params.put("location", location);
			params.put("area", area);
			params.put("city", city);
		}else{
			params.put("id", pid);
		}
		Log.e("sssss",pid);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://api.app-server.example/api.php/Coordinate/subsidy", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				String ff = new String(arg2);
				try {
					JSONObject j=new JSONObject(new String(arg2));
					JSONObject status=new JSONObject(j.getString("status"));
					int code=status.getInt("code");
					// Only code 0 counts as success: it sets the static Stopcar.isok flag and
					// closes this screen. Any other code is ignored without a message.
					if (code==0) {
						showToast("申请成功，等待处理！");
						Stopcar.isok=1;
						finish();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("申请失败，请检查网络后重试！");
			}
		});
	}
	/**
	 * 上传图片
	 */
	private void uplod(final File file) {
		
		// put("dir", file) and the token share one try block, so if the file cannot be opened, the
		// token is not added either and the request is still sent.
		RequestParams params=new RequestParams();
	    try {
	 		params.put("dir", file);
	 	  params.put("token", token);
	 	} catch (FileNotFoundException e) {
	 		e.printStackTrace();
	 	}
		Log.e("44444", "44444");
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://api.app-server.example/api.php/file/uploadPic", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				disDialog();
				Log.e("33333", new String(arg2));
				String retult=new String(arg2);
				try {
					JSONObject j=new JSONObject(retult);
					JSONObject status=new JSONObject(j.getString("status"));
					// The uploaded path is taken from status.code, and success is recognized only
					// by an exact match on status.msg, not by a numeric code.
					String path = status.getString("code");
					if (status.getString("msg").equals("上传成功")) {
						if (type==0) {
							weifa=path;
							imageLoader.displayImage("https://api.app-server.example/"+path, 
									imag1, gridViewoptions, null);
						}else{
							xingshi=path;
							imageLoader.displayImage("https://api.app-server.example/"+path, 
									imag2, gridViewoptions, null);
						}
						// Only the camera's fixed-name file is removed; the timestamped compressed
						// copy made in onActivityResult stays on disk.
						if (mPhotoPath != null) {
							File f = new File(mPhotoPath);
							if (f.exists()) {
								f.delete();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				disDialog();
				showToast("上传失败，请重试！");
			}
		});
	}
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {

		}
	}
	// 图片展示配置
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * These options use RGB_565 to halve bitmap memory, skip the memory cache but keep a disk
	 * cache, honor EXIF orientation, downsample by powers of two and round the corners with a
	 * 30-pixel radius. They are field initializers, so they exist before onCreate and before any
	 * network callback uses them.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.displayer(new RoundedBitmapDisplayer(30)).build();
}

/*
 * Edits one of the user's saved cars. On start it posts the car id from the launching intent to
 * the server, fills the form and loads both car photos, and only then attaches change watchers
 * that reveal the save button. Tapping either photo opens a chooser for gallery or camera. The
 * chosen image is compressed, rotated upright and uploaded, and the server path it returns is kept
 * for that photo slot. Saving posts every field plus both photo paths and, on success, raises a
 * flag on MyCars before closing.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.view.AllCapTransformationMethod;
import com.king.photo.util.AppInfoTool;
import com.king.photo.util.FileCompressUtil;
import com.king.photo.util.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BjCaiActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Car id as returned by the detail request; sent back as "id" when saving.
	 */
	String ids;
	@ViewInject(R.id.add_car_et_time)
	private EditText mEtTime;
	@ViewInject(R.id.add_car_et_niankuan)
	private EditText mEtNiankuan;
	@ViewInject(R.id.add_car_et_type)
	private EditText mEtType;
	@ViewInject(R.id.add_car_et_licheng)
	private EditText mEtLicheng;
	@ViewInject(R.id.add_car_et_chejiahao)
	private EditText mEtChejiahao;
	@ViewInject(R.id.add_car_et_chepaihao)
	private EditText mEtChepai;
	/**
	 * Camera output file path; set by photo() and read again in onActivityResult and after an
	 * upload, so it must outlive the camera round trip.
	 */
	private String mPhotoPath = null;
	String name;
	/**
	 * carpai, jiahao and fadongj keep the server values of license, carriage and engine, so the
	 * watchers can tell a real edit from the initial fill.
	 */
	String carpai;
	String jiahao;
	String fadongj;
	String xing;
	@ViewInject(R.id.clsure)
	private TextView sure;
	@ViewInject(R.id.phot1)
	private ImageView photo1;
	@ViewInject(R.id.phot2)
	private ImageView photo2;
	/**
	 * Server-relative paths returned by uploads for photo1 and photo2; sent as car_img and
	 * steer_img on save.
	 */
	String path;
	String path1;
	private int type;// 1 photo1 (car_img) 2 photo2 (steer_img)
	/**
	 * Becomes true after the first differing edit or upload. Nothing resets it, so the save button
	 * stays visible even if the text is typed back to its original value.
	 */
	boolean isxiugai=false;
	/**
	 * Request code 4 for the camera, kept apart from code 1, which the gallery picker uses.
	 */
	private static final int TAKE_PICTURE = 0x0004;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * RGB_565 halves bitmap memory against ARGB_8888, and images are cached on disk only, not in
	 * memory.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bj_my_car);
		// Injection binds the @ViewInject fields, so it must run before any of them is touched
		// below.
		ViewUtils.inject(this);
		// The transformation only changes how text is shown; the stored text keeps its case, which
		// is why surehuo uppercases the same three fields.
		mEtChejiahao.setTransformationMethod(new AllCapTransformationMethod());
		mEtChepai.setTransformationMethod(new AllCapTransformationMethod());
		mEtLicheng.setTransformationMethod(new AllCapTransformationMethod());
		// The watchers are not attached here; getdail attaches them after filling the fields, so
		// the initial setText calls do not count as edits.
		getdail();

	}

	/**
	 * Attaches a watcher to each of the three editable identity fields. Each compares the new text
	 * with the value loaded from the server and shows or hides the save button.
	 */
	private void isnato() {
		mEtChepai.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("ssss", s.toString());
				if (!s.toString().equals(carpai)) {
					isxiugai=true;
				}
				if (isxiugai) {
					sure.setVisibility(View.VISIBLE);
				} else {
					sure.setVisibility(View.GONE);
				}
			}
		});
		mEtChejiahao.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("ssss", s.toString());
				if (!s.toString().equals(jiahao)) {
					isxiugai=true;
				}
				if (isxiugai) {
					sure.setVisibility(View.VISIBLE);
				} else {
					sure.setVisibility(View.GONE);
				}
				
			}
		});
		//检查是否有变动
		mEtLicheng.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("ssss", s.toString());
				// The mileage-labelled field displays the engine value (see getdail), so it is
				// compared against fadongj.
				if (!s.toString().equals(fadongj)) {
					isxiugai=true;
				}
				if (isxiugai) {
					sure.setVisibility(View.VISIBLE);
				} else {
					sure.setVisibility(View.GONE);
				}
				
			}
		});

	}

	private void getdail() {
		RequestParams params = new RequestParams();
		// The car id comes from the intent extra "id"; the token identifies the user to the
		// server.
		params.put("id", getIntent().getStringExtra("id"));
		params.put("token", Constants.gettoken(BjCaiActivity.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.vehicle-service.example/api.php/Car/index",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("请求失败");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String result = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							// "status" is read as a string and parsed again as an object, and
							// "code" 0 means success.
							JSONObject status = new JSONObject(
									jsonObject.getString("status"));
							int code = status.getInt("code");
							if (code == 0) {
								// Each getString throws JSONException if its key is missing. That
								// aborts the fill partway, and the watchers are then never
								// attached.
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								name = jsonObject3.getString("brand");
								ids = jsonObject3.getString("id");
								xing = jsonObject3.getString("type");
								mEtChepai
										.setText(jsonObject3.getString("license"));
								carpai = jsonObject3.getString("license");
								mEtChejiahao.setText(jsonObject3
										.getString("carriage"));
								jiahao = jsonObject3.getString("carriage");
								mEtTime.setText(jsonObject3.getString("car_time"));
								fadongj = jsonObject3.getString("engine");
								mEtNiankuan.setText(jsonObject3
										.getString("car_style"));
								mEtType.setText(jsonObject3.getString("gearbox"));
								// This field is filled with the engine value, the same value sent
								// back as "engine" on save.
								mEtLicheng.setText(fadongj);
								// Image fields hold server-relative paths, so they are prefixed
								// with the API host to form a full URL.
								imageLoader.displayImage("https://api.vehicle-service.example/"
										+ jsonObject3.getString("car_img"),
										photo1, gridViewoptions, null);
								imageLoader.displayImage("https://api.vehicle-service.example/"
										+ jsonObject3.getString("steer_img"),
										photo2, gridViewoptions, null);
								// Attached last, so the setText calls above do not flag the form
								// as changed.
								isnato();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	@OnClick({ R.id.add_car_iv_back, R.id.clsure, R.id.phot1, R.id.phot2 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_car_iv_back:
			finish();
			break;
		case R.id.clsure:
			// Only the license field is required; the other fields may be sent empty.
			if (!mEtChepai.getText().toString().equals("")) {
				try {
					surehuo();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				showToast("请填写完整信息");
			}
			break;
		case R.id.phot1:
			// type records which slot the next upload fills: 1 for photo1 (car_img), 2 for photo2
			// (steer_img).
			type = 1;
			selectPopupWindow();
			break;

		case R.id.phot2:
			type = 2;
			selectPopupWindow();
			break;
		default:
			break;
	
			
		}
	}

	/**
	 * Shows a full-screen, focusable popup with take-photo, pick-from-gallery and cancel choices.
	 * Each choice dismisses the popup itself.
	 */
	void selectPopupWindow() {
		final View localView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_select_photo_layout, null);
		final PopupWindow popupWindow = new PopupWindow(localView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		TextView photo = (TextView) localView
				.findViewById(R.id.popupwindow_select_photo_tv_photo);
		TextView select = (TextView) localView
				.findViewById(R.id.popupwindow_select_photo_tv_select);
		TextView cancel = (TextView) localView
				.findViewById(R.id.popupwindow_select_photo_tv_cancel);
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent selectPicintent = new Intent(Intent.ACTION_PICK, null); // 选择手机里的图片
				selectPicintent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 1 routes the result to the gallery branch of onActivityResult.
				startActivityForResult(selectPicintent, 1);
				popupWindow.dismiss();
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photo();
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Launches the camera, telling it to write into a fixed file under Constants.PHOTO_PATH. Each
	 * capture overwrites the same file, and the result intent carries no image data, so
	 * onActivityResult reads the file from mPhotoPath.
	 */
	public void photo() {
		if (!AppInfoTool.isVaiSDCard()) {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
		} else {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			File rootpath = new File(Constants.PHOTO_PATH);

			if (!rootpath.exists()) {
				// The directory and the empty file are created up front so there is a file to
				// build an output URI for.
				rootpath.mkdirs();
			}

			mPhotoPath = Constants.PHOTO_PATH + "vehicle_default.jpg";

			File extraFile = new File(mPhotoPath);
			if (!extraFile.exists()) {
				try {
					extraFile.createNewFile();
				} catch (IOException e) {

				}
			}
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					getUriForFile(this, extraFile));

			startActivityForResult(getImageByCamera, TAKE_PICTURE);
		}

	}

	private static Uri getUriForFile(Context context, File file) {
		if (context == null || file == null) {
			throw new NullPointerException();
		}
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context.getApplicationContext(),
					"com.beltevan.chezuobiao_yh.fileprovider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: {
			// -1 is Activity.RESULT_OK; a cancelled pick returns no usable data.
			if (data != null && !"".equals(data) && resultCode == -1) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
					break;
				}
				Uri uri = data.getData(); // 得到图片从手机存储的位置
				// This local shadows the field, so a gallery pick leaves the camera path, and the
				// later delete in uplod, untouched.
				String mPhotoPath = null;
				String[] proj = { MediaStore.Images.Media.DATA };
				// The MediaStore DATA column gives the file path behind the content URI.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						mPhotoPath = cursor.getString(column_index);
						if (!TextUtils.isEmpty(mPhotoPath)
								&& mPhotoPath.length() >= 5) {

							// 根据图片的filepath获取到一个压缩的bitmap
							int degree = PhotoUtils
									.readPictureDegree(mPhotoPath);
							Bitmap bm = PhotoUtils
									.getSmallBitmap(mPhotoPath);
							Bitmap newbitmap = PhotoUtils.rotaingImageView(
									degree, bm);
							// The image is saved under a timestamp name, for example
							// "1700000000000.jpg", so successive uploads do not overwrite one
							// another.
							String mCompressPhotopath1 = PhotoUtils
									.saveBitmap2file(
											newbitmap,
											System.currentTimeMillis()
													+ ".jpg");

							if (!TextUtils.isEmpty(mCompressPhotopath1)) {
								File file = new File(mCompressPhotopath1);
								uplod(file);
							}
						}
					}
				}
			}
			break;
		}

		case TAKE_PICTURE: {// 拍得的图片
			// mPhotoPath is the field set in photo(). Null means no capture was started in this
			// activity instance.
			if (mPhotoPath != null && resultCode == RESULT_OK) {
				int degree = PhotoUtils.readPictureDegree(mPhotoPath);
				// The image is compressed first, then rotated by the EXIF degree read from the
				// original file, so the uploaded image is upright.
				Bitmap bitmap = FileCompressUtil.com(mPhotoPath);
				if (bitmap != null) {
					Bitmap newbitmap = PhotoUtils.rotaingImageView(degree,
							bitmap);
					String mCompressPhotopath = PhotoUtils.saveBitmap2file(
							newbitmap, System.currentTimeMillis() + ".jpg");
					if (!TextUtils.isEmpty(mCompressPhotopath)) {
						File file = new File(mCompressPhotopath);
						uplod(file);
					}
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads the prepared file as the "dir" part and, on success, puts the returned path into the
	 * slot chosen by type. The progress dialog is closed on both success and failure.
	 */
	private void uplod(File file) {
		createDialog("上传图片中...");
		RequestParams params = new RequestParams();
		try {
			params.put("dir", file);
			params.put("token", Constants.gettoken(BjCaiActivity.this));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Log.e("44444", "44444");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.vehicle-service.example/api.php/File/uploadPic",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						disDialog();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						disDialog();
						Log.e("33333", new String(arg2));
						String result = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject status = new JSONObject(
									jsonObject.getString("status"));
							// On upload, "code" holds the stored file's server path rather than a
							// status number.
							String code = status.getString("code");
							// Success is detected by comparing the message text with the server's
							// exact success message, not by a numeric code.
							if (status.getString("msg").equals("上传成功")) {
								if (type == 1) {
									path = code;
									imageLoader
											.displayImage("https://api.vehicle-service.example/"
													+ code, photo1,
													gridViewoptions, null);
								} else {
									path1 = code;
									imageLoader
											.displayImage("https://api.vehicle-service.example/"
													+ code, photo2,
													gridViewoptions, null);
								}
								// Removes the camera capture file once its compressed copy is
								// uploaded; the compressed copy itself is kept.
								if (mPhotoPath != null) {
									File files = new File(mPhotoPath);
									if (files.exists()) {
										files.delete();
									}
								}
								// A new photo counts as a change, so the save button is shown even
								// if no text changed.
								sure.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Posts the edited car. License, carriage and engine are uppercased to match what the user saw
	 * on screen.
	 */
	private void surehuo() throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(BjCaiActivity.this));
		params.put("license", mEtChepai.getText().toString().toUpperCase());
		params.put("carriage", mEtChejiahao.getText().toString().toUpperCase());
		params.put("car_time", mEtTime.getText().toString());
		params.put("car_style", mEtNiankuan.getText().toString());
		params.put("gearbox", mEtType.getText().toString());
		params.put("engine", mEtLicheng.getText().toString().toUpperCase());
		params.put("car_img", path);
		params.put("steer_img", path1);
		params.put("id", ids);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.vehicle-service.example/api.php/Car/edit",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String result = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									jsonObject.getString("status"));
							int code = status.getInt("code");
							String msg = status.getString("msg");
							// code 0 sets the static MyCars.ioover flag before finishing. On any
							// other code, the server's own msg is shown and the screen stays open.
							if (code == 0) {
								showToast("修改成功");
								MyCars.ioover = true;
								finish();
							} else {
								showToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("请求失败");
					}
				});

	}

}

/*
 * Lets a signed-in user write and submit a shared post with a title, a body, one of three
 * categories and a single picture. Choosing the picture offers the gallery (request 1) or the
 * camera (request 4); onActivityResult shrinks, rotates and saves a new file, and uplod sends it
 * to uploadPic. A successful upload sets path to the server's stored path and shows the image, and
 * getto is called only once path, the title and the body are all set. The category popup writes
 * both ka_type and the static Two_fragment.type, and a successful submission sets
 * Two_fragment.index to 1 before finishing.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.main.fragment.Two_fragment;
import com.beltevan.chezuobiao_yh.util.SetTopView;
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

public class Update extends BaseActivity{
	/**
	 * Camera output file; set only by photo(), read by the camera branch of onActivityResult and
	 * deleted after a successful upload.
	 */
	private String mPhotoPath = null;
	@ViewInject(R.id.add_update__type)
	private LinearLayout layout;
	@ViewInject(R.id.biaot)
	private EditText mEtname;
	@ViewInject(R.id.neirong)
	private EditText mEtcontext;
	@ViewInject(R.id.add_btn_commit)
	private Button btn;
	@ViewInject(R.id.upiamg)
	private ImageView imag;
	@ViewInject(R.id.add_tv_type)
	private TextView type;
	@ViewInject(R.id.textnum)
	private TextView num;
	private View parentView;
	/**
	 * Server-side image path from the last successful upload; it stays null until then, which
	 * keeps the commit button from submitting.
	 */
	String path = null;
	/**
	 * Category sent as type; starts at 1, matching the first popup option.
	 */
	int ka_type = 1;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Upload previews are cached on disk only, decoded as RGB_565 and subsampled by powers of two,
	 * with stub, empty and error placeholders.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.showImageOnFail(R.drawable.ic_error).cacheInMemory(false).cacheOnDisc(true)
	.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_update,
				null);
		setContentView(parentView);
		// Fills the @ViewInject fields and binds the @OnClick handler, so it must come before any
		// use of them, such as mEtcontext below.
		ViewUtils.inject(this);
		new SetTopView(this, parentView, R.string.share,
				true);
		mEtcontext.addTextChangedListener(new TextWatcher() {
			
			
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 200; for example, 35 characters gives "35/200".
				num.setText(s.length()+"/200");
				
			}
		});
	}
	
	@OnClick({R.id.add_update__type ,R.id.add_btn_commit,R.id.upiamg})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_update__type:
			selectPopupWindow2();
			break;
		case R.id.upiamg:
			selectPopupWindow();
			break;
		case R.id.add_btn_commit:
			// If the title, the body or the uploaded picture is missing, the tap does nothing and
			// shows no message.
			if(!mEtname.getText().toString().equals("")&&!mEtcontext.getText().toString().equals("")
					&&path!=null){
				try {
					getto();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Category chooser; each row sets the same number in ka_type and Two_fragment.type and shows
	 * its label.
	 */
	void selectPopupWindow2() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_select_photo_layout4, null);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		TextView hang1 = (TextView) view.findViewById(R.id.popupwindow_select1);
		TextView hang2 = (TextView) view.findViewById(R.id.popupwindow_select2);
		TextView hang3 = (TextView) view.findViewById(R.id.popupwindow_select3);
		TextView cancel = (TextView) view
				.findViewById(R.id.popupwindow_select_photo_tv_cancel);

		hang1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ka_type=1;
				Two_fragment.type = 1;
				type.setText("优惠补贴");
				popupWindow.dismiss();
			}
		});
		hang2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ka_type=2;
				Two_fragment.type = 2;
				type.setText("驾车技巧");
				popupWindow.dismiss();

			}
		});
		hang3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ka_type=3;
				Two_fragment.type = 3;
				type.setText("汽车常识");
				popupWindow.dismiss();

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The popup is focusable, fills the screen and is centred on the decor view.
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	private void getto() throws FileNotFoundException {
		Log.e("path", path);
		
			RequestParams params = new RequestParams();

			params.put("token", Constants.gettoken(this));
			params.put("title", mEtname.getText().toString());
			params.put("type", ka_type);
			// img carries the server path returned by uplod, not the local file.
			params.put("img", path);
			params.put("content", mEtcontext.getText().toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.parking.example/api.php/User/addshare",
					params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

							Log.e("33333",
									 new String(arg2));
							String retult = new String(arg2);
							try {
								JSONObject jsonObject = new JSONObject(retult);
								
								
								
									JSONObject statusObject = new JSONObject(jsonObject
											.getString("status"));
									

									int code = statusObject.getInt("code");
									
									// Code 0 is success; any other code is reported to the user as
									// already submitted.
									if (code == 0 ) {
										
										showToast("提交成功");
										Two_fragment.index = 1;
										finish();
										
									} else {
										showToast("已提交");
									}

								

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {
							// Network or HTTP failures only show a toast.
							showToast("提交失败");

							
						}

					});
	}

	/**
	 * Picture source chooser: a gallery pick with request code 1, or the camera through photo().
	 */
	void selectPopupWindow() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_select_photo_layout, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		TextView photo = (TextView) view
				.findViewById(R.id.popupwindow_select_photo_tv_photo);
		TextView select = (TextView) view
				.findViewById(R.id.popupwindow_select_photo_tv_select);
		TextView cancel = (TextView) view
				.findViewById(R.id.popupwindow_select_photo_tv_cancel);

		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_PICK on the external images URI; the chosen image comes back as a content
				// Uri in case 1 of onActivityResult.
				Intent selectPicintent = new Intent(Intent.ACTION_PICK, null);
				selectPicintent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(selectPicintent,
						1);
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

		popupWindow
				.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public void photo() {
		// Without external storage, no camera intent is sent.
		if (!AppInfoTool.isVaiSDCard()) {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File(Constants.PHOTO_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Every capture reuses the same file name, so a new photo overwrites the previous one
			// before it is compressed into its own timestamped file.
			mPhotoPath = Constants.PHOTO_PATH + "vehicle_default.jpg";
			File file = new File(mPhotoPath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
				}
			}
			// The camera writes the full image to this file, so case 4 reads the file and does not
			// use the result intent's data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, 4);

		}
	}
	/**
	 * Equal to 4, the request code that photo() passes as a literal.
	 */
	private static final int TAKE_PICTURE = 0X000004;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null && !"".equals(data)&& resultCode == Activity.RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the content Uri to a file path through the DATA column;
					// managedQuery ties the cursor to the activity's lifecycle.
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							// 获取图片路径
							String mPhotoPath = cursor
									.getString(column_index);
							// Paths shorter than 5 characters are skipped.
							if (!TextUtils.isEmpty(mPhotoPath)
									&& mPhotoPath.length() >= 5) {
								int degree = PhotoUtils
										.readPictureDegree(mPhotoPath);
								Bitmap bitmap = PhotoUtils
										.getSmallBitmap(mPhotoPath);
								Bitmap newbitmap = PhotoUtils
										.rotaingImageView(degree, bitmap);
								// The downscaled, upright copy goes to a new file named by the
								// current time in milliseconds; a time of 12345 ms gives
								// 12345.jpg.
								String galleryPhotoPath = PhotoUtils
										.saveBitmap2file(newbitmap,
												System.currentTimeMillis()
														+ ".jpg");
								if (!TextUtils.isEmpty(galleryPhotoPath)) {
									File file = new File(galleryPhotoPath);
									uplod(file);

								}
							}
						}
					}
				} else {
					Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case 4:
			if (mPhotoPath != null && resultCode == Activity.RESULT_OK) {
				int degree = PhotoUtils.readPictureDegree(mPhotoPath);
				// FileCompressUtil.com may return null, and then nothing is uploaded.
				Bitmap bitmap = FileCompressUtil.com(mPhotoPath);
				if (bitmap != null) {
					// 用于旋转图片
					Bitmap newbitmap = PhotoUtils.rotaingImageView(degree,
							bitmap);

					// 将图片保存为文件
					String mCompressPhotopath = PhotoUtils.saveBitmap2file(
							newbitmap, System.currentTimeMillis() + ".jpg");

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
	 * Uploads a file to uploadPic with the token; on success, the reply's status.code holds the
	 * stored path instead of a numeric result.
	 */
	private void uplod(File file) {
		RequestParams params = new RequestParams();
		try {

			// Passing a File makes this a multipart upload; a missing file throws
			// FileNotFoundException, which is only printed, and the request is still sent.
			params.put("dir", file);
			params.put("token", Constants.gettoken(this));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();

		client.post("https://api.parking.example/api.php/File/uploadPic", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						disDialog();

						Log.e("33333",
								new String(arg2));
						String retult = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(retult);
							JSONObject statusObject = new JSONObject(jsonObject
									.getString("status"));
							String data = statusObject.getString("code");

							String err = statusObject.getString("msg");
							// Success is recognised by msg matching the upload-success text, not
							// by the code.
							if (err.equals("上传成功")) {
								path = data;
								// The preview URL is the server host followed by the returned
								// path.
								imageLoader.displayImage("https://api.parking.example/"+data, imag, gridViewoptions, null);

								// Only the camera capture file is deleted; the compressed copy
								// that was uploaded stays in place.
								if (mPhotoPath != null) {
									File file = new File(mPhotoPath);
									if (file.exists()) {
										file.delete();
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						disDialog();
						showToast("上传失败");

						
					}

				});

	}

}

/*
 * Collects a new car's details and submits them with two photos, a car photo and a driving
 * licence. Each photo button sets type to 1 or 2 and opens a popup offering the camera or the
 * gallery. The chosen image comes back in onActivityResult, where it is loaded reduced, rotated
 * and saved as a new JPEG. uplod then posts that JPEG and stores the returned reference in path or
 * path1, according to type at the moment the reply arrives. surehuo finally sends the text fields
 * with both stored references; on success it sets the ioover flags on MyCars and MyCarActivity and
 * closes the screen.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加我的车
 */
public class AddMyCarActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.add_car_et_chepaihao)
    private EditText mEtChepai;
    @ViewInject(R.id.add_car_et_chejiahao)
    private EditText mEtChejiahao;
    @ViewInject(R.id.add_car_et_licheng)
    private EditText mEtLicheng;
    @ViewInject(R.id.add_car_tv_photo)
    private TextView mTvPhoto;
    @ViewInject(R.id.add_car_tv_xingshiphoto)
    private TextView mTvXingshi;
    @ViewInject(R.id.add_car_et_time)
    private EditText mEtTime;
    @ViewInject(R.id.add_car_et_niankuan)
    private EditText mEtNiankuan;
    @ViewInject(R.id.add_car_et_type)
    private EditText mEtType;
    @ViewInject(R.id.clsure)
    private TextView sure;
    /**
     * Request code for the camera intent. The gallery pick uses request code 1, and
     * onActivityResult tells the two apart by these codes.
     */
    private static final int TAKE_PICTURE = 0x000004;

    /**
     * Camera output file. It is set by photo() and deleted after any later successful upload. The
     * gallery branch declares a local variable of the same name, so it never changes this field.
     */
    private String mPhotoPath = null;
    /**
     * Photo slot for the next upload reply: 1 stores into path, and any other value stores into
     * path1.
     */
    private int type;
    /**
     * Server reference for the car photo, sent as "car_img". It stays null until an upload with
     * type 1 succeeds.
     */
    String path;
    /**
     * Server reference for the driving-licence photo, sent as "steer_img". It stays null until an
     * upload with type 2 succeeds.
     */
    String path1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_my_car);
        ViewUtils.inject(this);
        // A transformation method changes only how the text is displayed, not what getText
        // returns. For this reason surehuo upper-cases these same three fields itself before
        // sending them.
        mEtChejiahao.setTransformationMethod(new AllCapTransformationMethod());//设置英文大写
        mEtChepai.setTransformationMethod(new AllCapTransformationMethod());//设置英文大写
        mEtLicheng.setTransformationMethod(new AllCapTransformationMethod());//设置英文大写

    }

    @OnClick({R.id.add_car_iv_back,
            R.id.add_car_ll_photo,
            R.id.add_car_ll_xingshiphoto,
            R.id.clsure
    })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_car_iv_back://返回
                finish();
                break;
            case R.id.add_car_ll_photo://照片
                type = 1;
                selectPopupWindow();
                break;
            case R.id.add_car_ll_xingshiphoto://行驶证
                type = 2;
                selectPopupWindow();
                break;
            case R.id.clsure://提交
                // Only the plate number is required. Other fields may be empty, and either photo
                // reference may still be null when the form is submitted.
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
        }
    }

    // 选择打开相机或者打开相册的dialog
    void selectPopupWindow() {
        // 加载弹窗动画布局
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_photo_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        TextView photo = (TextView) view.findViewById(R.id.popupwindow_select_photo_tv_photo);
        TextView select = (TextView) view.findViewById(R.id.popupwindow_select_photo_tv_select);
        TextView cancel = (TextView) view.findViewById(R.id.popupwindow_select_photo_tv_cancel);

        select.setOnClickListener(new View.OnClickListener() { // 打开相册

            @Override
            public void onClick(View v) {
                Intent selectPicintent = new Intent(android.content.Intent.ACTION_PICK, null);
                // 设置数据类型
                selectPicintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 sends the result to the gallery branch of onActivityResult.
                startActivityForResult(selectPicintent, 1);
                popupWindow.dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() { // 打开相机

            @Override
            public void onClick(View v) {
                photo();
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() { // 取消

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        View rootview = new View(this);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    //照相
    public void photo() {
        if (!AppInfoTool.isVaiSDCard()) {
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
        } else {
            // action参数是拍照，保存图片intent
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定图片的保存路径
            File file = new File(Constants.PHOTO_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The same file name is used for every shot, so each capture overwrites the previous
            // one.
            mPhotoPath = Constants.PHOTO_PATH + "vehicle_default.jpg";
            File file2 = new File(mPhotoPath);
            if (!file2.exists()) {
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                }
            }
            // The camera app writes the full image to this file rather than returning it in the
            // result intent. For that reason the TAKE_PICTURE branch reads the file at mPhotoPath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, file2));
            startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    /**
     * From Android N onward, file URIs cannot be handed to another app in an intent, so a
     * FileProvider content URI is built instead. The authority string must match the app's
     * declared FileProvider. Older versions get a plain file URI.
     */
    private static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.beltevan.chezuobiao_yh.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    // 返回图片数据，主要是打开照相机返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // 返回系统相册照片
                if (data != null && !"".equals(data) && resultCode == RESULT_OK) {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri uri = data.getData();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // Resolves the picked content URI to a file-system path through the media DATA
                    // column. If there is no cursor or no row, the pick is ignored.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    if (cursor != null) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            String mPhotoPath = cursor.getString(column_index);
                            // An empty path, or one shorter than 5 characters, is dropped without
                            // any message.
                            if (TextUtils.isEmpty(mPhotoPath) || mPhotoPath.length() < 5) {
                                return;
                            }
                            // The source is loaded reduced, rotated by the degree read from it,
                            // and saved under a name built from the current time in milliseconds.
                            // Only a non-empty saved path is uploaded.
                            int degree = PhotoUtils.readPictureDegree(mPhotoPath);
                            Bitmap bitmap = PhotoUtils.getSmallBitmap(mPhotoPath);
                            Bitmap newbitmap = PhotoUtils.rotaingImageView(degree, bitmap);
                            final String mCompressPhotopath1 = PhotoUtils.saveBitmap2file(newbitmap, System.currentTimeMillis() + ".jpg");
                            if (!TextUtils.isEmpty(mCompressPhotopath1)) {
                                File file2 = new File(mCompressPhotopath1);
                                uplod(file2);


                            }
                        }
                    }
                }

                break;
            case TAKE_PICTURE:// 返回拍照
                // This reads the field set by photo(). After a successful upload the field still
                // holds the deleted file's path, and a later capture creates the file again.
                if (mPhotoPath != null && resultCode == RESULT_OK) {
                    int degree = PhotoUtils.readPictureDegree(mPhotoPath);
                    final Bitmap bitmap = FileCompressUtil.com(mPhotoPath);
                    // If the image could not be loaded, nothing is uploaded and no message is
                    // shown.
                    if (bitmap != null) {
                        Bitmap newbitmap = PhotoUtils.rotaingImageView(degree, bitmap);
                        final String mCompressPhotopath = PhotoUtils.saveBitmap2file(newbitmap, System.currentTimeMillis() + ".jpg");
                        if (!TextUtils.isEmpty(mCompressPhotopath)) {
                            File file2 = new File(mCompressPhotopath);
                            uplod(file2);
                        }
                    }
                }
                break;
        }
    }

    // 请求网络,上传图片接口
    private void uplod(File file) {
        RequestParams params = new RequestParams();
        try {
            // The image is sent as the "dir" part. A FileNotFoundException here is only logged,
            // and the request is still posted.
            params.put("dir", file);
            params.put("token", Constants.gettoken(this));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("44444", "44444");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carapp.example/api.php/File/uploadPic", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                disDialog();
                showToast("图片上传失败");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                disDialog();
                Log.e("33333", new String(arg2));
                String retult = new String(arg2);
                try {
                    JSONObject jsonObject = new JSONObject(retult);
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));

                    // On success "code" carries the uploaded picture's reference rather than a
                    // status number, so success is judged by the exact "msg" text 上传成功 instead.
                    String code = jsonObject2.getString("code");
                    if (jsonObject2.getString("msg").equals("上传成功")) {
                        // Uses type as it stands when the reply arrives. For example, after
                        // tapping the licence row (type 2), the reference lands in path1 and the
                        // licence label reads 已上传.
                        if (type == 1) {
                            path = code;
                            mTvPhoto.setText("已上传");
                        } else {
                            path1 = code;
                            mTvXingshi.setText("已上传");
                        }
                        // Removes the camera output file after any successful upload, including a
                        // gallery upload, if a photo was taken earlier. The saved compressed copy
                        // is left in place.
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
        });
    }

    private void surehuo() throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));
        // Upper-cased here to match the display-only capitals set in onCreate.
        params.put("license", mEtChepai.getText().toString().toUpperCase());
        params.put("carriage", mEtChejiahao.getText().toString().toUpperCase());
        params.put("car_time", mEtTime.getText().toString());
        params.put("car_style", mEtNiankuan.getText().toString());
        params.put("gearbox", mEtType.getText().toString());
        params.put("engine", mEtLicheng.getText().toString().toUpperCase());
        // Either reference may be null if that photo was never uploaded.
        params.put("car_img", path);
        params.put("steer_img", path1);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carapp.example/api.php/Car/add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Log.e("33333", new String(arg2));
                String retult = new String(arg2);
                try {
                    JSONObject jsonObject = new JSONObject(new String(arg2));
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject2.getInt("code");
                    String msg = jsonObject2.getString("msg");
                    if (code == 0) {
                        showToast("提交成功");
                        // Both static flags are set to true before the screen closes.
                        MyCars.ioover = true;
                        MyCarActivity.ioover = true;
                        finish();
                    } else {
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // The form keeps its input on failure, so the user can submit again.
                showToast("提交失败");
            }
        });
    }
}

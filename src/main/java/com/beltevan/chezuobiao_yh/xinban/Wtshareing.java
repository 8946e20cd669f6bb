/*
 * Lets the user report the current parking spot, whose position and area come in as intent extras,
 * with a category (type 1 or 2) and an optional photo. On creation it binds the views, builds the
 * photo-source popup and asks the server for explanatory text, which fills neirong. A photo taken
 * with the camera (request 4) or picked from the gallery (request 1) comes back in
 * onActivityResult. There it is rotated by the degree PhotoUtils reads from the file, saved to a
 * new file and posted by uplod, whose reply stores the server-side path in imagpath and shows the
 * thumbnail. The share button calls sendfile with type, location, token and imagpath; on code 0 it
 * shows a dialog for two seconds, then opens WeiTingBaobiao with the same location extras and
 * finishes.
 */
package com.beltevan.chezuobiao_yh.xinban;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.BaseActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DateUtils;
import com.beltevan.chezuobiao_yh.view.AlertDialog5;
import com.king.photo.util.AppInfoTool;
import com.king.photo.util.FileCompressUtil;
import com.king.photo.util.PhotoUtils;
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

public class Wtshareing extends BaseActivity {

    //相机请求码
    private static final int TAKE_PICTURE = 4;
    Button btn;
    LinearLayout back;
    ImageView tianjia1, tianjia, shanchu;
    int index = 1;
    ImageView cb1, cb2;
    /**
     * Category sent as the "type" parameter; check1 sets it to 1 and check2 to 2, and it stays 1
     * if neither is tapped.
     */
    int type = 1;
    /**
     * imagpath holds the relative path returned by the upload; an empty string means no photo, and
     * sendfile posts it as "img" either way.
     */
    String lat, lng, lation, city, area, imagpath = "";
    TextView neirong, content;
    String recordType;
    private LinearLayout ll_popup;
    private View parentView;
    private PopupWindow pop = null;
    /**
     * Path of the file the camera writes into, set only by photo(); case 4 needs it non-null, and
     * a successful upload deletes the file it names.
     */
    private String mPhotoPath = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    //设置图片显示的配置
    DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder().showImageOnLoading(
            R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.ic_error).cacheInMemory(false).cacheOnDisc(true)
            .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new
                    RoundedBitmapDisplayer(30)).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in a field because initvew looks up views through it and the
        // popup uses it as its anchor in showAtLocation.
        parentView = getLayoutInflater().inflate(R.layout.activity_wtshareing, null);
        setContentView(parentView);
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        lation = getIntent().getStringExtra("location");
        city = getIntent().getStringExtra("city");
        area = getIntent().getStringExtra("area");
        recordType = getIntent().getStringExtra("recordType");
        // initvew must run before getMoney, because the getMoney callback writes into neirong,
        // which initvew binds.
        initvew();
        init();
        getMoney();


    }

    /**
     * 初始化选择图片的弹出窗口
     **/
    private void init() {
        // The popup is built once and reused; each tap on tianjia1 shows it again rather than
        // creating a new window.
        pop = new PopupWindow(Wtshareing.this);
        View view = getLayoutInflater().inflate(R.layout.item_write_post_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup or the back key close it.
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
        // 点击空白处时，隐藏掉pop窗口
        parent.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // photo() starts the camera before the popup is dismissed; its result arrives
                // later in onActivityResult under TAKE_PICTURE.
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Picks one image from external media storage; the returned content URI is turned
                // into a file path in case 1 of onActivityResult.
                Intent selectPicintent = new Intent(Intent.ACTION_PICK, null);
                selectPicintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                //用户 选择的图片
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

    private void initvew() {
        back = (LinearLayout) parentView.findViewById(R.id.wtbbc);
        btn = (Button) parentView.findViewById(R.id.sharebtn);
        cb1 = (ImageView) parentView.findViewById(R.id.check1);
        cb2 = (ImageView) parentView.findViewById(R.id.check2);
        tianjia = (ImageView) parentView.findViewById(R.id.nono);
        tianjia1 = (ImageView) parentView.findViewById(R.id.tianjia1);
        content = (TextView) parentView.findViewById(R.id.cotnet);
        neirong = (TextView) parentView.findViewById(R.id.neirong);
        back.setOnClickListener(this);
        tianjia1.setOnClickListener(this);
        cb1.setOnClickListener(this);
        cb2.setOnClickListener(this);
        btn.setOnClickListener(this);
        String str = "(由用户138****0000于2017年7月10号分享)";
        String str1 = "<font color='" + getResources().getColor(R.color.black) + "'>此处为禁停区域" +
                "</font>";
        String str2 = "<font color='" + getResources().getColor(R.color.red) + "'>" + DateUtils
                .ToSBC(str) + "</font>";
        String str3 = "<font color='" + getResources().getColor(R.color.black) + "'>是否确认停在此处？" +
                "</font>";
        // The three fragments each carry their own font color, and joining them lets Html.fromHtml
        // show one line with the middle part in red and the rest in black; the middle text is
        // passed through DateUtils.ToSBC first.
        String all = str1 + str2 + str3;
        content.setText(Html.fromHtml(all));
        shanchu = (ImageView) parentView.findViewById(R.id.shanchu);
        // Deleting the photo restores the add button, hides the thumbnail and clears imagpath, so
        // a later share sends an empty img value.
        shanchu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tianjia1.setVisibility(View.VISIBLE);
                tianjia.setVisibility(View.GONE);
                shanchu.setVisibility(View.GONE);
                imagpath = "";
            }
        });
    }

    /**
     * 调用相机拍照
     */
    public void photo() {
        // Without external storage no camera intent is started and only a toast is shown.
        if (!AppInfoTool.isVaiSDCard()) {
            //没有SD卡时弹出提示
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
        } else {
            //1.创建调用相机的意图
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //2.创建封装相片路径的文件夹
            File dir = new File(Constants.PHOTO_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            //3.定义一个用来存储相片路径的文件
            mPhotoPath = Constants.PHOTO_PATH + "vehicle_default.jpg";
            File file = new File(mPhotoPath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                }
            }
            //在Android7.0以上给intent添加Uri的时候不在直接Uri.fromFile(file) 需要通过FileProvider这个类
            // 进行转化。getUriForFile(this, file)方法中需要设置android:authorities 与Manifest中的属性保持一致
            Uri uri = getUriForFile(this, file);
            //4.把封装相片路径的对象跟调用相机的意图对象关联
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            //5.调用启动相机的意图
            startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    /**
     * 解决Android 7.0以上版本无法调用摄像头
     */
    private static Uri getUriForFile(Context context, File file) {
        // Both arguments are checked up front and a NullPointerException is thrown explicitly
        // rather than failing inside FileProvider.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(),"com.beltevan" +
                    ".chezuobiao_yh.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches end the same way: rotate the image, save it under a new name made of the
        // current millisecond count plus ".jpg", and pass that file to uplod.
        switch (requestCode) {
            case 1:
                if (data != null && !"".equals(data)) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            Uri uri = data.getData();
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // The image URI is queried for its DATA column to get a file path on
                            // disk; the cursor comes from managedQuery, so the activity manages
                            // its lifetime and it is not closed here.
                            Cursor cursor = managedQuery(uri, proj, null, null, null);
                            if (cursor != null) {
                                int column_index = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                    String mPhotoPath = cursor.getString(column_index);
                                    // A path that is empty or shorter than five characters is
                                    // skipped silently, so nothing is uploaded and no message is
                                    // shown.
                                    if (!TextUtils.isEmpty(mPhotoPath) && mPhotoPath.length() >= 5)
                                    {
                                        int degree = PhotoUtils.readPictureDegree(mPhotoPath);
                                        // Gallery images are scaled down with
                                        // PhotoUtils.getSmallBitmap, while camera images go
                                        // through FileCompressUtil.com; after that both paths are
                                        // handled alike.
                                        Bitmap bitmap1 = PhotoUtils.getSmallBitmap(mPhotoPath);
                                        Bitmap newbitmap = PhotoUtils.rotaingImageView(degree,
                                                bitmap1);
                                        String mCompressPhotopath1 = PhotoUtils.saveBitmap2file
                                                (newbitmap, System.currentTimeMillis() + ".jpg");
                                        if (!TextUtils.isEmpty(mCompressPhotopath1)) {
                                            File file = new File(mCompressPhotopath1);
                                            uplod(file);
                                        }
                                    }

                                }
                            }
                        } else {
                            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 4:
                // A cancelled capture, or a result that arrives while no camera path has been set,
                // does nothing.
                if (resultCode == Activity.RESULT_OK && mPhotoPath != null) {
                    int degree = PhotoUtils.readPictureDegree(mPhotoPath);
                    Bitmap bitmap = FileCompressUtil.com(mPhotoPath);
                    // If the capture could not be decoded, bitmap is null and the upload is
                    // skipped with no message.
                    if (bitmap != null) {
                        Bitmap newbitmap = PhotoUtils.rotaingImageView(degree, bitmap);
                        String mCompressPhotopath = PhotoUtils.saveBitmap2file(newbitmap, System
                                .currentTimeMillis() + ".jpg");
                        if (!TextUtils.isEmpty(mCompressPhotopath)) {
                            File file = new File(mCompressPhotopath);
                            uplod(file);
                        }
                    }
                }
                break;
        }

    }

    private void sendfile() {
        // All fields come from the intent extras, the chosen type and the uploaded image path; the
        // token is read per request through Constants.gettoken.
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("lng", lng);
        params.put("lat", lat);
        params.put("token", Constants.gettoken(this));
        params.put("location", lation);
        params.put("area", area);
        params.put("city", city);
        params.put("img", imagpath);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carspot.example/api.php/Coordinate/uploadError", params, new
                AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.e("33333", new String(responseBody));
                        String str = new String(responseBody);
                        try {
                            // The reply carries "status" as a nested JSON value that is parsed a
                            // second time; a status code of 0 means success, and any other code
                            // shows the top-level "msg".
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("status"));
                            int code = jsonObject1.getInt("code");
                            if (code == 0) {
                                final AlertDialog5 dialog = new AlertDialog5(Wtshareing.this);
                                dialog.builder().setTitle(1).setMsg("...").show();
                                // 提示显示2秒后跳转
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                            dialog.dismiss();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The next screen gets the same location extras this
                                                    // one received, plus style 2.
                                                    Intent it = new Intent(Wtshareing.this,
                                                            WeiTingBaobiao.class);
                                                    it.putExtra("area", area);
                                                    it.putExtra("city", city);
                                                    it.putExtra("lat", lat);
                                                    it.putExtra("lng", lng);
                                                    it.putExtra("location", lation);
                                                    it.putExtra("recordType", recordType);
                                                    it.putExtra("style", 2);
                                                    startActivity(it);
                                                    finish();
                                                }
                                            });
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                String msg = jsonObject.getString("msg");
                                // A reply that cannot be parsed, or that lacks a key read above,
                                // lands in the catch below and shows a generic failure toast.
                                showToast(msg);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("提交失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {

                    }
                });
    }

    /**
     * Posts the image as a multipart file under the key "dir", together with the token.
     */
    private void uplod(File file) {
        RequestParams params = new RequestParams();
        try {
            params.put("dir", file);
            params.put("token", Constants.gettoken(this));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("44444", "44444");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carspot.example/api.php/file/uploadPic", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // disDialog runs first on every successful HTTP reply, before the body is parsed.
                disDialog();
                Log.e("33333", new String(responseBody));
                String retult = new String(responseBody);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(retult);
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("status"));
                    // 上传成功时 code 中为图片的相对路径
                    String code = jsonObject1.getString("code");
                    String msg = jsonObject1.getString("msg");
                    // Success is decided by comparing the msg text with a fixed string, not by the
                    // code value.
                    if (msg.equals("上传成功")) {

                        tianjia.setVisibility(View.VISIBLE);
                        tianjia1.setVisibility(View.GONE);
                        // Storing the relative path here is what attaches the photo to the next
                        // sendfile call; the thumbnail is loaded from the server host followed by
                        // that path.
                        imagpath = code;
                        imageLoader.displayImage("https://api.carspot.example/" + code, tianjia,
                                gridViewoptions, null);
                        shanchu.setVisibility(View.VISIBLE);
                        // This deletes whichever file mPhotoPath last named, so a gallery upload
                        // also removes a camera file left by an earlier capture.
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

    private void upccc() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first for every view; the ids below then handle back, the two type
        // choices, opening the photo popup and sharing.
        switch (v.getId()) {
            case R.id.wtbbc:
                finish();
                break;
            case R.id.check1:
                type = 1;
                // The two icons are swapped so that exactly one of check1 and check2 looks
                // selected, matching the value in type.
                cb1.setImageResource(R.drawable.popxuanz);
                cb2.setImageResource(R.drawable.popwxz);
                break;
            case R.id.check2:
                type = 2;
                cb2.setImageResource(R.drawable.popxuanz);
                cb1.setImageResource(R.drawable.popwxz);
                break;
            case R.id.tianjia1:
                // The popup content slides in and the window is pinned to the bottom of the
                // screen, full width as set in init.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim
                        .activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.sharebtn:
                // Sharing does not wait for a photo: if no upload has finished, img is sent as an
                // empty string.
                sendfile();
                break;
        }
    }

    //监听弹出框结束
    class poponDismissListener implements OnDismissListener {

        public void onDismiss() {

        }
    }

    /**
     * Asks the server for explanatory text, sending only the token, and shows the "data" string in
     * neirong when the status code is 0; any other code or a parse error leaves the text
     * unchanged.
     */
    private void getMoney() {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carspot.example/api.php/Coordinate/explain", params, new
                AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.e("33333", new String(responseBody));
                        String str = new String(responseBody);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(new String(responseBody));
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("status"));
                            int code = jsonObject1.getInt("code");
                            if (code == 0) {
                                String data = jsonObject.getString("data");
                                neirong.setText(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {

                    }
                });
    }

}

/*
 * Shows the signed-in user's stored profile and lets the user change the avatar, nickname, gender,
 * birthday, city and phone binding. On each resume the views are filled from the user held in
 * preferences, and the points value sets a progress bar and seven level icons. A new avatar comes
 * from the camera or the gallery: it is rotated upright, scaled down, saved as a JPEG and
 * uploaded, and the returned path is then written to the profile. Gender, birthday, city and
 * avatar each go through a single edit request that sends one field plus the token, and the
 * changed value is saved locally only when the server answers with code 0. Nickname and city
 * editing happen in other activities, whose results come back through onActivityResult.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.city.Activity01;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.util.ImageConfig;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料
 * 
 */
public class MyDataActivity extends BaseActivity implements OnClickListener {
    /**
     * Fields marked with ViewInject are null until ViewUtils.inject runs in onCreate, so no view
     * field may be used before that call.
     */
    @ViewInject(R.id.data_iv_head)
    private ImageView ivHead;
    @ViewInject(R.id.data_tv_name)
    private TextView tvName;
    @ViewInject(R.id.data_iv_level)
    private ImageView ivLevel;
    @ViewInject(R.id.data_tv_sex)
    private TextView tvSex;
    @ViewInject(R.id.data_tv_birthday)
    private TextView tvBirthday;
    @ViewInject(R.id.data_tv_city)
    private TextView tvCity;
    @ViewInject(R.id.data_tv_phone)
    private TextView tvPhone;
    // 上传照片
    private static final int TAKE_PICTURE = 0x000004;
    /**
     * Path of the file the camera writes into. It is set by photo(), read when the camera returns,
     * and deleted after a successful avatar upload.
     */
    private String mPhotoPath = null;
    /**
     * Panel inside the photo-source popup that gets the slide-in animation. Each popup button
     * clears that animation when it closes the popup.
     */
    private LinearLayout ll_popup;
    private PopupWindow pop = null;
    /**
     * Root view of the screen, kept so the popup can be anchored to the bottom of it with
     * showAtLocation.
     */
    private View parentView;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.data_iv_v1)
    private ImageView ivV1;
    @ViewInject(R.id.data_iv_v2)
    private ImageView ivV2;
    @ViewInject(R.id.data_iv_v3)
    private ImageView ivV3;
    @ViewInject(R.id.data_iv_v4)
    private ImageView ivV4;
    @ViewInject(R.id.data_iv_v5)
    private ImageView ivV5;
    @ViewInject(R.id.data_iv_v6)
    private ImageView ivV6;
    @ViewInject(R.id.data_iv_v7)
    private ImageView ivV7;
    @ViewInject(R.id.data_iv_back)
    private ImageView ivBack;
    /**
     * Reloaded from preferences in every onResume. The phone-row click reads it, so it must be set
     * before that click can happen.
     */
    User user;
    @ViewInject(R.id.data_ll_city)
    private LinearLayout llCity;
    @ViewInject(R.id.data_ll_birthday)
    private LinearLayout llBirthday;
    @ViewInject(R.id.data_ll_phone)
    private LinearLayout llPhone;
    @ViewInject(R.id.data_ll_sex)
    private LinearLayout llSex;
    /**
     * Indexed by level minus one, so level 1 maps to index 0 and level 7 to index 6. The array
     * must keep exactly seven entries.
     */
    int[] levelIconIds = new int[] { R.drawable.icon_v1, R.drawable.icon_v2,
            R.drawable.icon_v3, R.drawable.icon_v4, R.drawable.icon_v5,
            R.drawable.icon_v6, R.drawable.icon_v7 };
    private ImageLoader imageLoader = ImageLoader.getInstance();
    // 设置加载图片相关的configuration
    DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub) // resource or drawable
            .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码配置
            .showImageOnFail(R.drawable.ic_error) // resource or drawable
            .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
            .displayer(new RoundedBitmapDisplayer(100))// 圆角显示
            .build();// 构建完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand, not from a layout id, so the same root view can serve as the popup
        // anchor.
        parentView = getLayoutInflater().inflate(R.layout.activity_my_data,
                null);
        setContentView(parentView);
        // Binds the ViewInject fields and the OnClick method. init() only looks up views inside
        // the popup layout, but this call still has to run first so the screen's fields are filled
        // before any click arrives.
        ViewUtils.inject(this);
        init();

    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, and also after onActivityResult. The views
        // therefore show whatever the preferences hold at that moment.
        super.onResume();
        user = UserSharedPrefrerences.getUser(this);
        tvPhone.setText(user.getPhone());
        tvCity.setText(user.getArea());
        tvSex.setText(user.getGender());
        // The stored birthday is a numeric timestamp string. An empty string skips it, and any
        // other value that is not a number would make Long.valueOf throw.
        if (!user.getBirthday().equals("")) {
            long time = Long.valueOf(user.getBirthday());
            tvBirthday.setText(TimeUtil.getTime2(time));
        }
        // An empty nickname shows a prompt asking the user to change the name, so the row never
        // appears blank.
        if (user.getNickname().equals("")) {
            tvName.setText("修改名字");
        } else {
            tvName.setText(user.getNickname());
        }
        if (!user.getIntegral().equals("")) {
            showProgress(user.getIntegral());
        }
        // The head value is checked against the literal text "null", not against a Java null. A
        // user with no avatar keeps the layout's default image.
        if (!user.getHead().equals("null")) {
            imageLoader.displayImage(user.getHead(), ivHead,
                    ImageConfig.getCircleConfig(), null);
        }

    }

    /**
     * Builds the photo-source popup once. It shows only when the avatar is tapped, and it offers
     * camera, gallery or cancel.
     */
    private void init() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(
                R.layout.item_write_post_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // Giving the popup a background drawable lets outside touches and the back key dismiss it,
        // together with the focusable and outside-touchable settings.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setOnDismissListener(new poponDismissListener());
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view
                .findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the dimmed area around the panel closes the popup in the same way as cancel.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 0x00000001 (1) sends the picked image to the first case of
                // onActivityResult.
                Intent selectPicintent = new Intent(Intent.ACTION_PICK, null);
                selectPicintent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(selectPicintent, 0x00000001);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * 照相
     */
    public void photo() {
        // The camera writes into external storage, so the capture is refused with a toast when no
        // card is available.
        if (AppInfoTool.isVaiSDCard()) {
            Intent intent;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir = new File(Constants.PHOTO_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file;
            // Uses one fixed file name, so each capture overwrites the previous one. The field
            // keeps the path so the result handler can find the image.
            mPhotoPath = new String(Constants.PHOTO_PATH + "vehicle_default"
                    + ".jpg");
            file = new File(mPhotoPath);
            // Creates the file ahead of time so it exists before the camera is asked to write to
            // it. Any IOException is ignored.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {

                }

            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, file));
            startActivityForResult(intent, 4);
        } else {
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the URI passed to the camera as EXTRA_OUTPUT. From API 24 it uses a FileProvider
     * content URI, and the authority string must match a provider declared for the app. Older
     * versions use a plain file URI. A null argument throws NullPointerException.
     */
    private static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    "com.beltevan.chezuobiao_yh.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        Uri uri;
        switch (requestCode) {
        case 0x00000001:
            // Leaves the method quietly when the user backs out of the gallery, because there is
            // then no data or RESULT_OK.
            if (data == null || "".equals(data) || requestCode != 0x00000001
                    || resultCode != Activity.RESULT_OK) {
                return;
            }

            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            uri = data.getData();
            String[] proj = { MediaStore.Images.Media.DATA };
            // Turns the content URI into a file path by reading the MediaStore DATA column. When
            // the cursor is null or empty, nothing is uploaded.
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // This local variable hides the field of the same name. The gallery path is
                    // therefore never stored in the field and is not deleted after the upload.
                    String mPhotoPath = cursor.getString(column_index);
                    // Paths shorter than five characters are skipped as well as empty ones.
                    if (!(TextUtils.isEmpty(mPhotoPath))
                            && mPhotoPath.length() >= 5) {
                        // Reads the EXIF rotation before loading, then rotates the scaled-down
                        // bitmap by that angle so the upload is upright. The result is saved under
                        // a millisecond-timestamp name, such as 1700000000000.jpg.
                        int degree = PhotoUtils.readPictureDegree(mPhotoPath);
                        Bitmap bitmap1 = PhotoUtils
                                .getSmallBitmap(mPhotoPath);
                        bitmap1 = PhotoUtils.rotaingImageView(degree, bitmap1);
                        String mCompressPhotopath = PhotoUtils
                                .saveBitmap2file(bitmap1,
                                        System.currentTimeMillis() + ".jpg");
                        if (!(TextUtils.isEmpty(mCompressPhotopath))) {
                            File file = new File(mCompressPhotopath);
                            Log.e("file", mCompressPhotopath);
                            uplod(file);
                        }
                    }
                }

            }
            break;
        case TAKE_PICTURE:
            // mPhotoPath is set only by photo(), so a camera result that arrives without a prior
            // photo() call is ignored, as is a cancelled capture.
            if (mPhotoPath != null && resultCode == RESULT_OK) {
                int degree = PhotoUtils.readPictureDegree(mPhotoPath);
                // When FileCompressUtil.com returns null, the step is skipped with no message and
                // nothing is uploaded.
                bitmap = FileCompressUtil.com(mPhotoPath);
                if (bitmap != null) {
                    bitmap = PhotoUtils.rotaingImageView(degree, bitmap);
                    String mCompressPhotopath = PhotoUtils.saveBitmap2file(
                            bitmap, System.currentTimeMillis() + ".jpg");
                    if (!(TextUtils.isEmpty(mCompressPhotopath))) {
                        File file = new File(mCompressPhotopath);
                        uplod(file);
                    }

                }
            }

            break;
        case 12:
            // The nickname screen returns the new name under the "name" extra. Only the label is
            // updated here, with no edit request.
            if (data != null) {
                tvName.setText(data.getStringExtra("name"));
            }
            break;
        case 9:
            // The city picker returns the new place under the "weizhi" extra. It is shown at once
            // and sent as the area field (type 3). A failed request restores the stored city.
            if (data != null) {
                tvCity.setText(data.getStringExtra("weizhi"));
                getupdat(data.getStringExtra("weizhi"), 3);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Dismiss callback attached to the popup in init(). Its body is empty, so closing the popup
     * triggers nothing further.
     */
    class poponDismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {

        }

    }

    /**
     * Receives clicks both through the OnClick annotation, which ViewUtils binds for the listed
     * ids, and through the OnClickListener interface that the activity implements.
     */
    @Override
    @OnClick({ R.id.data_iv_back, R.id.data_iv_head, R.id.data_tv_name,
            R.id.data_ll_sex, R.id.data_ll_birthday, R.id.data_ll_city,
            R.id.data_ll_phone })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.data_iv_back:
            finish();
            break;
        case R.id.data_iv_head:
            // Starts the slide-in animation on the panel and then shows the popup at the bottom of
            // the screen. The popup buttons clear this animation when they close it.
            ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.activity_translate_in));
            pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            break;
        case R.id.data_tv_name:
            Intent it2 = new Intent(this, Personal.class);
            // Passes title 2 to the nickname screen and waits for its result under request code
            // 12.
            it2.putExtra("title", 2);
            startActivityForResult(it2, 12);
            break;
        case R.id.data_ll_sex:
            showSexDialog();
            break;
        case R.id.data_ll_birthday:// 生日
            Calendar calendar = Calendar.getInstance();
            // The picker opens on today's date. The chosen date is checked in the callback before
            // it is sent.
            dialog = new DatePickerDialog(this, new OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                        int monthOfYear, int dayOfMonth) {

                    System.out.println("年-->" + year + "月-->" + monthOfYear
                            + "日-->" + dayOfMonth);
                    // Only the year is compared: any year strictly before the current one is
                    // accepted, and the current or a later year shows a toast. monthOfYear counts
                    // from zero, so a pick of year 1990, month 4, day 3 becomes the string
                    // 1990-5-3.
                    String c = TimeUtil.getTime4(System.currentTimeMillis());
                    int currentYear = Integer.valueOf(c);
                    if (year < currentYear) {
                        String bir = year + "-" + (monthOfYear + 1) + "-"
                                + dayOfMonth;
                        getupdat(bir, 1);
                    } else {
                        showToast("请正确输入生日！");
                    }
                }

            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
            break;
        case R.id.data_ll_city:
            Intent it1 = new Intent(this, Activity01.class);
            // Opens the city picker with title 2 and request code 9, the code the city case in
            // onActivityResult waits for.
            it1.putExtra("title", 2);
            startActivityForResult(it1, 9);
            break;

        case R.id.data_ll_phone:// 修改手机
            // Opens the binding screen only when bindphone is not "1". If bindphone is "1", the
            // tap does nothing.
            if (!user.getBindphone().equals("1")) {
                startActivity(new Intent(this, BindPhoneActivity.class));
            }

            break;
        default:
            break;
        }

    }

    /**
     * 进度条、等级
     * 
     * @param level
     */
    private void showProgress(String level) {
        // Integer.valueOf throws on text that is not a number, so integral must hold digits.
        // Values below 350000 fall through every branch and keep level 1 with progress 10.
        int levels = Integer.valueOf(level);
        int leveld = 1;
        // Each band of 350000 points moves the level up by one and the bar by 14. For example,
        // 1,200,000 falls in the 1,050,000 to 1,400,000 band, giving progress 42 and level 3.
        if (levels >= 5000000) {
            progressBar.setProgress(100);
            leveld = 7;
        } else {
            progressBar.setProgress(10);
            if (levels >= 350000 && levels < 700000) {
                leveld = 1;
                progressBar.setProgress(14);
            } else if (levels >= 700000 && levels < 1050000) {
                progressBar.setProgress(28);
                leveld = 2;
            } else if (levels >= 1050000 && levels < 1400000) {
                progressBar.setProgress(42);
                leveld = 3;
            } else if (levels >= 1400000 && levels < 1750000) {
                progressBar.setProgress(56);
                leveld = 4;
            } else if (levels >= 1750000 && levels < 2100000) {
                progressBar.setProgress(70);
                leveld = 5;
            } else if (levels >= 2100000 && levels < 2450000) {
                progressBar.setProgress(84);
                leveld = 6;
            } else if (levels >= 2450000) {
                progressBar.setProgress(100);
                leveld = 7;
            }
        }
        /**
         * 等级图标
         */
        ImageView[] image = new ImageView[] { ivV1, ivV2, ivV3, ivV4, ivV5,
                ivV6, ivV7 };

        // The large level icon uses the same order as lightImage, so level 3 shows icon_v3.
        ivLevel.setImageResource(levelIconIds[leveld - 1]);
        int[] lightImage = new int[] { R.drawable.icon_v1, R.drawable.icon_v2,
                R.drawable.icon_v3, R.drawable.icon_v4, R.drawable.icon_v5,
                R.drawable.icon_v6, R.drawable.icon_v7 };
        int[] grayImage = new int[] { R.drawable.icon_v1_gray,
                R.drawable.icon_v2_gary, R.drawable.icon_v3_gray,
                R.drawable.icon_v4_gray, R.drawable.icon_v5_gray,
                R.drawable.icon_v6_gray, R.drawable.icon_v7_gray };

        // Lights the first leveld icons and grays out the rest. For example, level 3 gives v1 to
        // v3 in color and v4 to v7 in gray.
        for (int i = 0; i < 7; i++) {
            if (i < leveld) {
                image[i].setImageResource(lightImage[i]);
            } else {
                image[i].setImageResource(grayImage[i]);
            }
        }
    }

    /**
     * 上传头像
     * 
     * @param file
     */
    private void uplod(File file) {
        // Sends the image file as a multipart field named "dir", together with the token.
        // RequestParams.put(File) throws FileNotFoundException when the file is missing. The stack
        // trace is printed and the request is still sent.
        RequestParams params = new RequestParams();
        try {
            params.put("dir", file);
            params.put("token", Constants.gettoken(this));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("44444", "44444");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.rideapp.example/api.php/File/uploadPic", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                            byte[] arg2, Throwable arg3) {
                        // Both callbacks close the dialog first, so failure and success end the
                        // loading state in the same way.
                        disDialog();
                        showToast("上传失败");
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        disDialog();
                        Log.e("33333", new String(arg2));
                        String retult = new String(arg2);
                        try {
                            JSONObject jsonObject = new JSONObject(retult);
                            // The status field holds a JSON string that is parsed a second time.
                            // Its code is the server-relative path of the stored image, and msg
                            // must exactly equal the success text.
                            JSONObject jsonObject2 = new JSONObject(
                                    jsonObject.getString("status"));
                            String code = jsonObject2.getString("code");
                            String msg = jsonObject2.getString("msg");
                            if (msg.equals("上传成功")) {
                                // The avatar is shown from the host plus the returned path. The
                                // same relative path is then saved to the profile as the head
                                // field through getupdat with type 2.
                                imageLoader.displayImage("https://api.rideapp.example/" + code, ivHead, ImageConfig.getCircleConfig(),
                                        null);

                                getupdat(code, 2);
                                // After the upload, the camera capture file is removed. A gallery
                                // pick never sets this field, so its source file is left alone.
                                if (mPhotoPath != null) {
                                    File file=new File(mPhotoPath);
                                    if(file.exists()){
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

    /**
     * @param value
     * @param type
     *            0为性别1为生日，2为头像，3为城市
     */
    private void getupdat(String value, final int type) {

        RequestParams params = new RequestParams();
        if (type == 1) {
            // The yyyy-MM-dd text, for example 1990-5-3, is converted to a timestamp and divided
            // by 1000 before it is sent.
            long birthdayTime = TimeUtil.stringToLong(value, "yyyy-MM-dd") / 1000;
            params.put("birthday", "" + birthdayTime);// 字符串转换成时间戳
        }
        if (type == 0) {
            params.put("gender", value);
        }
        if (type == 3) {
            params.put("area", value);
        }
        if (type == 2) {
            params.put("head", value);
        }
        params.put("token", Constants.gettoken(this));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.rideapp.example/api.php/User/edit", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                            byte[] arg2, Throwable arg3) {
                        showToast("修改失败");
                        // On network failure, gender and city are reset from the stored user,
                        // because both were shown before the request went out. Birthday and avatar
                        // have no such reset.
                        User saved = UserSharedPrefrerences
                                .getUser(MyDataActivity.this);
                        if (type == 0) {
                            tvSex.setText(saved.getGender());
                        } else if (type == 3) {
                            tvCity.setText(saved.getArea());
                        }
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        Log.e("33333", new String(arg2));
                        String result = new String(arg2);
                        try {
                            JSONObject jsonObject = new JSONObject(new String(
                                    arg2));
                            JSONObject jsonObject2 = new JSONObject(
                                    jsonObject.getString("status"));
                            // Only code 0 counts as success. Any other code leaves preferences
                            // unchanged and shows no message, and a JSON parse error is only
                            // printed.
                            int code = jsonObject2.getInt("code");
                            if (code == 0) {
                                showToast("修改成功");
                                if (type == 1) {
                                    // Shows the date text just as it was picked. The value saved
                                    // below is the same seconds timestamp that was sent, which
                                    // matches how onResume reads the birthday.
                                    tvBirthday.setText(value);
                                    DBSharedPreferences
                                            .getPreferences()
                                            .init(MyDataActivity.this)
                                            .SaveResultString(
                                                    "birthday",
                                                    ""
                                                            + TimeUtil
                                                                    .stringToLong(
                                                                            value,
                                                                            "yyyy-MM-dd") / 1000);
                                } else if (type == 0) {
                                    DBSharedPreferences
                                            .getPreferences()
                                            .init(MyDataActivity.this)
                                            .SaveResultString("gender", value);
                                } else if (type == 3) {
                                    DBSharedPreferences
                                            .getPreferences()
                                            .init(MyDataActivity.this)
                                            .SaveResultString("area", value);
                                } else if (type == 2) {
                                    // Saves the host prefix together with the relative path. The
                                    // head then holds a full URL that onResume can pass straight
                                    // to the image loader.
                                    DBSharedPreferences
                                            .getPreferences()
                                            .init(MyDataActivity.this)
                                            .SaveResultString(
                                                    "head",
                                                    "https://api.rideapp.example/"
                                                            + value);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Shows a gender chooser at 80 percent of mWidth. A choice updates the label at once, sends
     * gender (type 0) and closes the dialog. A failed request puts back the stored gender.
     */
    public void showSexDialog() {
        final Dialog dialog = new Dialog(this,
                R.style.jmui_default_dialog_style);
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_set_sex, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout((int) (0.8 * mWidth),
                LayoutParams.WRAP_CONTENT);
        dialog.show();

        RelativeLayout manRl = (RelativeLayout) view
                .findViewById(R.id.man_rl);
        RelativeLayout womanRl = (RelativeLayout) view
                .findViewById(R.id.woman_rl);
        ImageView manSelectedIv = (ImageView) view
                .findViewById(R.id.man_selected_iv);
        ImageView womanSelectedIv = (ImageView) view
                .findViewById(R.id.woman_selected_iv);

        // Both check marks stay hidden whatever the current gender is, so the dialog does not show
        // the current selection.
        manSelectedIv.setVisibility(View.GONE);
        womanSelectedIv.setVisibility(View.GONE);

        // A single listener serves both rows and tells them apart by view id. Any other id falls
        // to default and leaves the dialog open.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.man_rl:
                    tvSex.setText("男");
                    getupdat("男", 0);
                    dialog.cancel();
                    break;
                case R.id.woman_rl:
                    tvSex.setText("女");
                    getupdat("女", 0);
                    dialog.cancel();
                    break;

                default:
                    break;
                }

            }
        };
        manRl.setOnClickListener(listener);
        womanRl.setOnClickListener(listener);

    }
}

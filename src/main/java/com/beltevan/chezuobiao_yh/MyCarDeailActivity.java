/*
 * Shows one car's details fetched from the server and lets the user delete that car after a
 * confirmation popup. onCreate inflates the layout, injects the annotated views and calls getMUli,
 * which posts the intent's "id" with the token to Car/index. On status code 0 it fills the text
 * fields, loads two photos and keeps the record's id in xid. The delete button opens a full-screen
 * popup whose confirm button calls deleto, which posts xid to Car/del and, on code 0, raises
 * MyCarActivity.ioover and closes the screen. deleto depends on xid, which is only set once a
 * detail response with code 0 has been parsed.
 */
package com.beltevan.chezuobiao_yh;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarDeailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.add_car_et_chepaihao)
    private TextView mEtChepai;

    @ViewInject(R.id.add_car_et_chejiahao)
    private TextView mEtChejiahao;

    @ViewInject(R.id.add_car_et_name)
    private TextView mEtName;

    @ViewInject(R.id.add_car_et_xinghao)
    private TextView mEtXinghao;

    @ViewInject(R.id.add_car_et_time)
    private TextView mEtTime;

    @ViewInject(R.id.add_car_et_niankuan)
    private TextView mEtNiankuan;

    @ViewInject(R.id.add_car_et_type)
    private TextView mEtType;

    @ViewInject(R.id.add_car_et_licheng)
    private TextView mEtLicheng;

    @ViewInject(R.id.phot1)
    private ImageView photo1;
    @ViewInject(R.id.phot2)
    private ImageView photo2;

    @ViewInject(R.id.add_car_title)
    private TextView mTitle;
    private int type;
    private static final int TAKE_PICTURE = 0x004;
    private String mPhotoPath = null;
    String path;
    @ViewInject(R.id.add_car_tv_photo)
    private TextView mTvPhoto;
    @ViewInject(R.id.add_car_tv_xingshiphoto)
    private TextView mTvXingshi;
    String path1;
    @ViewInject(R.id.delete)
    private ImageView delete;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Images show a stub while loading and fixed drawables for an empty URI or a failure. They are
     * cached on disk but not in memory, decoded as RGB_565 (2 bytes per pixel instead of 4 for
     * ARGB_8888), downsampled by powers of two, and have their EXIF orientation applied.
     */
    DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();
    /**
     * Server-side id of the displayed car, set from the detail response and sent by deleto.
     */
    String xid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mycardeail);
        // Injection finds the annotated fields in the content view, so it must follow
        // setContentView. getMUli must come after it because its callback writes into those
        // fields.
        ViewUtils.inject(this);
        getMUli();
    }

    @Override
    @OnClick({2131624071, 2131624079, 2131624081, 2131624318})
    public void onClick(View v) {
        // Only the back and delete ids act here; any other clicked id falls through with no
        // effect.
        switch (v.getId()) {
            case R.id.add_car_iv_back:
                finish();
                break;
            case R.id.delete:
                delete();
                break;
        }
    }


    private void getMUli() {
        RequestParams params = new RequestParams();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.autoapp.example/api.php/Car/index", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("33333", new String(responseBody));
                String retult = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // The response nests a "status" object holding "code" and a "data" object with
                    // the car; both are read as strings and parsed again.
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject1.getInt("code");
                    // A nonzero code leaves every field with its layout default and shows no
                    // message.
                    if (code == 0) {
                        JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
                        // If a key is absent, getString throws and the catch below swallows it, so
                        // fields set before that key stay filled and later ones stay unchanged.
                        xid = jsonObject3.getString("id");
                        mTitle.setText(jsonObject3.getString("brand") + " " + jsonObject3.getString("type"));
                        mEtName.setText(jsonObject3.getString("brand"));
                        mEtXinghao.setText(jsonObject3.getString("type"));
                        mEtChepai.setText(jsonObject3.getString("license"));
                        mEtChejiahao.setText(jsonObject3.getString("carriage"));
                        mEtTime.setText(jsonObject3.getString("engine"));
                        mEtNiankuan.setText(jsonObject3.getString("car_style"));

                        mEtType.setText(jsonObject3.getString("gearbox"));
                        mEtLicheng.setText(jsonObject3.getString("car_km"));
                        // car_img and steer_img hold paths that are appended to the server host to
                        // build the URLs for photo1 and photo2.
                        imageLoader.displayImage("https://api.autoapp.example/"
                                + jsonObject3.getString("car_img"), photo1, gridViewoptions, null);
                        imageLoader.displayImage("https://api.autoapp.example/"
                                + jsonObject3.getString("steer_img"), photo2, gridViewoptions, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("请求失败");
            }
        });
    }

    /**
     * Runs only from the popup's confirm button and posts the stored xid, not the intent's id.
     */
    private void deleto() {

        RequestParams params = new RequestParams();
        params.put("id", xid);
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.autoapp.example/api.php/Car/del", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("33333", new String(responseBody));
                String retult = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject1.getInt("code");
                    if (code == 0) {
                        showToast("删除成功");
                        // Static flag on MyCarActivity, raised only after a successful delete and
                        // just before this screen finishes.
                        MyCarActivity.ioover = true;
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("请求失败");
            }
        });
    }

    private void delete() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_delete2_layout, null);
        // The fourth argument makes the popup focusable so it receives touches and the back key.
        // Setting a background drawable on the next line lets back presses and outside touches
        // dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.tran));
        TextView cancel = (TextView) view.findViewById(R.id.popupwindow_tv_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.popupwindow_tv_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed first so it is gone before deleto's response can finish
                // the activity.
                popupWindow.dismiss();
                deleto();
            }
        });
        // Anchored to the decor view and centred with no offset; with MATCH_PARENT on both sides
        // it covers the whole window.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}

/*
 * Displays one shared post, received as a Serializable Twoitem under the intent extra "id":
 * nickname, title, time, content, avatar and image. Image paths from the item are prefixed with
 * the site root before loading. The right title button opens a share panel whose link ends with
 * the code stored in preferences under "tjma", with the post title as both title and text.
 */
package com.beltevan.chezuobiao_yh;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Twoitem;
import com.beltevan.chezuobiao_yh.util.ImageConfig;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ShareDetaling extends BaseActivity {
    Twoitem twoitem;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Options for the post image: stub, empty and error drawables; disk cache but no memory cache;
     * RGB_565 decoding at two bytes per pixel; power-of-two downsampling; and EXIF orientation
     * applied.
     */
    DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
            .cacheOnDisc(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    TextView name, time, content, titles;
    ImageView head;
    ImageView imags;
    private View parentView;
    private RelativeLayout title;
    private ImageView back;
    private ImageView right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(
                R.layout.activity_sharedeail, null);
        setContentView(parentView);
        // Every field shown below is read from twoitem, so this extra must be present when the
        // screen starts.
        twoitem = (Twoitem) getIntent().getSerializableExtra("id");
        back = (ImageView) findViewById(R.id.back_img);
        right = (ImageView) findViewById(R.id.right_img);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share SDK is initialised on each tap before the panel is built. The title,
                // link and site URL all use the same share address built from the stored code.
                ShareSDK.initSDK(ShareDetaling.this);
                OnekeyShare oks = new OnekeyShare();
                String string = DBSharedPreferences.getPreferences().init(ShareDetaling.this).GetResultString("tjma", "");
                String currentStrUrl = "https://api.mall.example/Home/Download/share/code/"+string;
                // 关闭sso授权
                oks.disableSSOWhenAuthorize();
                oks.setTitle(twoitem.getTitle());
                if (!TextUtils.isEmpty(currentStrUrl)) {
                    oks.setTitleUrl(currentStrUrl);
                }
                oks.setImageUrl("http://www.mob.com/static/app/icon/1476276187.png");
                oks.setUrl(currentStrUrl);
                oks.setSiteUrl(currentStrUrl);
                oks.setText(twoitem.getTitle());
                // 启动分享GUI
                oks.show(ShareDetaling.this);
            }
        });

        name = (TextView) parentView.findViewById(R.id.names);
        time = (TextView) parentView.findViewById(R.id.times);
        content = (TextView) parentView.findViewById(R.id.contexts);
        titles = (TextView) parentView.findViewById(R.id.titles);
        head = (ImageView) parentView.findViewById(R.id.heads);
        imags = (ImageView) parentView.findViewById(R.id.coupon_images);
        name.setText(twoitem.getNickname());
        titles.setText(twoitem.getTitle());
        // add_time must be a numeric string; Long.valueOf throws NumberFormatException otherwise.
        long times = Long.valueOf(twoitem.getAdd_time());
        time.setText(TimeUtil.getTime(times));
        content.setText(twoitem.getContent());
        // The avatar loads with the options from ImageConfig.getCircleConfig, and the post image
        // with gridViewoptions. Neither load sets a listener.
        imageLoader.displayImage("https://api.mall.example/" + twoitem.getHead(), head,
                ImageConfig.getCircleConfig(), null);
        imageLoader.displayImage("https://api.mall.example/" + twoitem.getImg(), imags,
                gridViewoptions, null);
    }
}

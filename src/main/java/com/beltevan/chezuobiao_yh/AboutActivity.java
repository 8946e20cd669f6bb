/*
 * Shows an about screen whose heading comes from the "title" intent extra and whose body depends
 * on the "tyop" extra. A value of 0, which is also the default when the extra is absent, shows the
 * about string resource with the picture. Any other value shows a fixed text and hides the
 * picture. The back button closes the screen.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.about_title)
	private TextView titles;
    @ViewInject(R.id.about_tv_title)
    private TextView content;
    String title;
    int tyop;
    private ImageView mTvTitle;
    @ViewInject(R.id.about_iv_pic)
	private ImageView mIvPic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// This must run after setContentView, because it looks up the annotated view IDs in the
		// inflated layout. Until it runs, titles, content and mIvPic are null.
		ViewUtils.inject(this);
        title = getIntent().getStringExtra("title");

        titles.setText(title);
        tyop=getIntent().getIntExtra("tyop",0);
        if(tyop==0){
            content.setText(getResources().getString(R.string.about));
        }
        else      if(tyop!=0){
            content.setText("这是内容");
            mIvPic.setVisibility(View.GONE);
        }


	}

	@OnClick({R.id.about_iv_back})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_iv_back:
			finish();
			break;

		default:
			break;
		}		
	}
}

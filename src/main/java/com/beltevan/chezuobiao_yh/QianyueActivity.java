/*
 * Shows the sign-up screen: it inflates its layout, sets the title bar text through SetTopView,
 * and attaches a listener to the back image in the title so a tap finishes the activity. Nothing
 * is loaded or sent from here.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltevan.chezuobiao_yh.util.SetTopView;

/**
 * 立即签约
 */
public class QianyueActivity extends BaseActivity {
	private View parentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_qianyue, null);
		setContentView(parentView);
		RelativeLayout title=(RelativeLayout) findViewById(R.id.title);
		ImageView back=(ImageView) title.findViewById(R.id.back_img);
		new SetTopView(QianyueActivity.this, parentView, R.string.fabu, true);
		back.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
	}
}

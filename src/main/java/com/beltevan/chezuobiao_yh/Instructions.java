/*
 * Shows a help menu of four rows, and each row opens Webviews with its own "commids" value: re1
 * sends "7", re2 "4", re3 "5" and re4 "3". Any other click is left to BaseActivity's onClick,
 * which runs first.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.beltevan.chezuobiao_yh.util.SetTopView;

public class Instructions extends BaseActivity {
	private RelativeLayout r1,r2,r3,r4;
	private View parentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_instru, null);
		setContentView(parentView);
		new SetTopView(this, parentView, R.string.shuom,true);
		r1=(RelativeLayout) parentView.findViewById(R.id.re1);
		r2=(RelativeLayout) parentView.findViewById(R.id.re2);
		r3=(RelativeLayout) parentView.findViewById(R.id.re3);
		r4=(RelativeLayout) parentView.findViewById(R.id.re4);
		r1.setOnClickListener(this);
		 r2.setOnClickListener(this);
		 r3.setOnClickListener(this);
		 r4.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		// The base handler runs before the switch, so shared views such as the top bar from
		// SetTopView keep their click behaviour.
		super.onClick(arg0);
		Intent it1;
		switch (arg0.getId()) {
		case R.id.re1:
			 it1=new Intent(Instructions.this, Webviews.class);
			it1.putExtra("commids", "7");
			 startActivity(it1);
			break;
		case R.id.re2:
			 it1=new Intent(Instructions.this, Webviews.class);
			it1.putExtra("commids", "4");
			 startActivity(it1);	
			break;
		case R.id.re3:
			 it1=new Intent(Instructions.this, Webviews.class);
			it1.putExtra("commids", "5");
			 startActivity(it1);	
			break;
		case R.id.re4:
			 it1=new Intent(Instructions.this, Webviews.class);
			it1.putExtra("commids", "3");
			 startActivity(it1);	
			break;
			default:
				break;
		}
	}
}

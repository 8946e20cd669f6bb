/*
 * Shows a Three_fragment as this screen's only content, placed into the fragment_conainers
 * container of a layout without a title bar.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import com.beltevan.chezuobiao_yh.main.fragment.Three_fragment;

public class ChebiShop extends FragmentActivity {
	private View parentView;
	private FragmentManager fragmentManager;
	private Three_fragment three_fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title removal must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_chebishop, null);
		setContentView(parentView);
		initViewAndData();
	}

	protected void initViewAndData() {
		fragmentManager = getSupportFragmentManager();
		// The field is null for each new activity, so a fragment is created here and then swapped
		// into the container.
		if (three_fragment == null) {
			three_fragment = new Three_fragment();
		}
		fragmentManager.beginTransaction().replace(R.id.fragment_conainers, three_fragment).commit();
	}

}

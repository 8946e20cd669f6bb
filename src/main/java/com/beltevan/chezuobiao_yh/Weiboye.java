/*
 * Loads the "commids" extra itself as the whole page address.
 */
package com.beltevan.chezuobiao_yh;

/**
 * 横幅、弹窗的网页："commids" 是整个地址
 */
public class Weiboye extends Webviews {

	@Override
	protected String url() {
		return getIntent().getStringExtra("commids");
	}
}

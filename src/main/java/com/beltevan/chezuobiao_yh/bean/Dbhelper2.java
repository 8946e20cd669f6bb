/*
 * Search history kept in all_seach.db, using the same Dbhelper logic.
 */
package com.beltevan.chezuobiao_yh.bean;

import android.content.Context;

//商品、店铺搜索记录
public class Dbhelper2 extends Dbhelper {

    public Dbhelper2(Context context) {
        super(context, "all_seach");
    }
}

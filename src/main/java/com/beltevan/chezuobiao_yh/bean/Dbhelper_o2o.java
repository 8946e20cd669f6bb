/*
 * Same history logic as Dbhelper, stored in o2o_seach.db with table o2o_seach.
 */
package com.beltevan.chezuobiao_yh.bean;

import android.content.Context;

//服务搜索记录
public class Dbhelper_o2o extends Dbhelper {

    public Dbhelper_o2o(Context context) {
        super(context, "o2o_seach");
    }
}

/*
 * Static helpers for three jobs: reading screen size from the display metrics, opening the page
 * named in a push message, and starting driving directions to a shop. push builds one Intent from
 * the message extras, then opens it at once or after a confirm dialog. open starts that Intent and
 * catches a missing target activity so it cannot crash the caller. startNavi tries the Baidu Maps
 * app URI first and falls back to the web page.
 */
package com.beltevan.chezuobiao_yh.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.beltevan.chezuobiao_yh.Weiboye;

import java.util.Map;

/** 屏幕尺寸、推送消息打开的页面、到店导航 */
public class AppUtils {

    /**
     * Returns the width in pixels, not dp.
     */
    public static int getScreeWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreeHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 打开推送指定的页面，与首页轮播图相同：extra "type"为"web"时用Weiboye打开"page"，
     * 否则"page"为页面类名，其余extra原样带上。应用在前台(inFront==1)时先询问。
     */
    public static void push(int inFront, Map<String, String> extra, final Activity activity) {
        // A null map, or a missing or empty "page", means there is nothing to open, so the push is
        // ignored.
        if (extra == null || TextUtils.isEmpty(extra.get("page"))) {
            return;
        }
        final Intent it;
        if ("web".equals(extra.get("type"))) {
            it = new Intent(activity, Weiboye.class);
            it.putExtra("commids", extra.get("page"));
        } else {
            try {
                // "page" must be a fully qualified class name; for an unknown name the stack trace
                // is printed and the push is dropped.
                it = new Intent(activity, Class.forName(extra.get("page")));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // Every extra, including "page" and "type", is copied onto the Intent so the target
            // activity can read its own parameters.
            for (Map.Entry<String, String> e : extra.entrySet()) {
                it.putExtra(e.getKey(), e.getValue());
            }
        }
        // Any inFront value other than 1 opens the page directly, with no dialog.
        if (inFront == 1) {
            new AlertDialog.Builder(activity).setTitle("提示").setMessage("收到新消息，是否查看？")
                    .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            open(activity, it);
                        }
                    }).setNegativeButton("取消", null).show();
        } else {
            open(activity, it);
        }
    }

    private static void open(Activity activity, Intent it) {
        try {
            activity.startActivity(it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从用户位置(lat1,lng1)导航到店铺(lat2,lng2)，坐标为bd09ll。
     * 装有百度地图时用百度地图，否则打开百度地图网页版。
     */
    public static void startNavi(Context context, double lat1, double lng1, double lat2, double lng2) {
        String src = context.getPackageName();
        // Coordinates are concatenated in Java's double text form, so 39.9 and 116.4 give
        // origin=39.9,116.4. src carries the app's package name.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=" + lat1 + "," + lng1
                + "&destination=" + lat2 + "," + lng2 + "&coord_type=bd09ll&mode=driving&src=" + src));
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            // This branch runs when no installed app handles the baidumap URI. The Chinese place
            // labels go through Uri.encode so they are valid in the query string.
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.map.baidu.com/direction?origin=latlng:"
                    + lat1 + "," + lng1 + "|name:" + Uri.encode("我的位置") + "&destination=latlng:" + lat2 + ","
                    + lng2 + "|name:" + Uri.encode("店铺") + "&coord_type=bd09ll&mode=driving&output=html&src=" + src));
            context.startActivity(web);
        }
    }
}

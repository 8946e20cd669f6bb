/*
 * Maps login details and a user profile to and from preference keys through DBSharedPreferences.
 * saveLoginAccount records the login type and that type's credentials, and setShardPreferences
 * writes 23 User fields, each under a key matching its field name. getUser reads 14 of those keys
 * back into a new User. No method caches state between calls.
 */
package com.beltevan.chezuobiao_yh.bean;

import android.content.Context;

import com.beltevan.chezuobiao_yh.entity.User;

/**
 * Each method fetches the preferences helper again for every key it reads or writes.
 */
public class UserSharedPrefrerences {

    //保存登陆账号
    public static void saveLoginAccount(Context v, Integer loginType, String account_name, String account_pwd,String openid) {
        // The login type is saved on every call, and loginType must not be null because the
        // comparisons below unbox it. A value of 1 saves account_name and account_pwd, and 2 saves
        // account_qq_openid. Any other value, e.g. 3, saves account_weixin_openid. Keys belonging
        // to the other login types keep whatever values they held before.
        DBSharedPreferences.getPreferences().init(v).SaveResultInt("account_type", loginType);
        if (loginType == 1) {
            DBSharedPreferences.getPreferences().init(v).SaveResultString("account_name", account_name);
            DBSharedPreferences.getPreferences().init(v).SaveResultString("account_pwd", account_pwd);
        } else if (loginType == 2) {
            DBSharedPreferences.getPreferences().init(v).SaveResultString("account_qq_openid",openid);
        } else {
            DBSharedPreferences.getPreferences().init(v).SaveResultString("account_weixin_openid",openid);
        }
    }

    //保存用户信息
    public static void setShardPreferences(Context v, User UserInfo) {
        // UserInfo must not be null, since each line calls one of its getters.
        DBSharedPreferences.getPreferences().init(v).SaveResultString("uid", UserInfo.getUid());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("phone", UserInfo.getPhone());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("nickname", UserInfo.getNickname());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("wxnickname", UserInfo.getWxnickname());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("qqnickname", UserInfo.getQqnickname());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("bindphone", UserInfo.getBindphone());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("bindwx", UserInfo.getBindwx());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("bindqq", UserInfo.getBindqq());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("head", UserInfo.getHead());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("level", UserInfo.getLevel());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("gender", UserInfo.getGender());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("contact", UserInfo.getContact());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("token", UserInfo.getToken());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("enable", UserInfo.getEnable());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("createtime", UserInfo.getCreatetime());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("collectgoodscount", UserInfo.getCollectgoodscount());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("collectshopcount", UserInfo.getCollectshopcount());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("pay_password", UserInfo.getPay_password());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("integral", UserInfo.getIntegral());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("chebi", UserInfo.getChebi());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("area", UserInfo.getArea());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("birthday", UserInfo.getBirthday());
        DBSharedPreferences.getPreferences().init(v).SaveResultString("password", UserInfo.getPassword());
    }

    //取出用户信息
    public static User getUser(Context v) {
        // Only 14 keys are read back. contact, token, enable, createtime, both collect counts,
        // pay_password, chebi and password stay unset on the returned User. A key that was never
        // saved comes back as an empty string.
        User user = new User();
        user.setUid(DBSharedPreferences.getPreferences().init(v).GetResultString("uid", ""));
        user.setPhone(DBSharedPreferences.getPreferences().init(v).GetResultString("phone", ""));
        user.setGender(DBSharedPreferences.getPreferences().init(v).GetResultString("gender", ""));
        user.setNickname(DBSharedPreferences.getPreferences().init(v).GetResultString("nickname", ""));
        user.setWxnickname(DBSharedPreferences.getPreferences().init(v).GetResultString("wxnickname", ""));
        user.setQqnickname(DBSharedPreferences.getPreferences().init(v).GetResultString("qqnickname", ""));
        user.setBindphone(DBSharedPreferences.getPreferences().init(v).GetResultString("bindphone", ""));
        user.setBindwx(DBSharedPreferences.getPreferences().init(v).GetResultString("bindwx", ""));
        user.setBindqq(DBSharedPreferences.getPreferences().init(v).GetResultString("bindqq", ""));
        user.setLevel(DBSharedPreferences.getPreferences().init(v).GetResultString("level", ""));
        user.setArea(DBSharedPreferences.getPreferences().init(v).GetResultString("area", ""));
        user.setBirthday(DBSharedPreferences.getPreferences().init(v).GetResultString("birthday", ""));
        user.setHead(DBSharedPreferences.getPreferences().init(v).GetResultString("head", ""));
        user.setIntegral(DBSharedPreferences.getPreferences().init(v).GetResultString("integral", ""));
        return user;
    }
}

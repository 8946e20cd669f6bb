/*
 * Plain data holder for a user profile. It covers account identity (uid, phone, token), nicknames
 * from several sources, bind flags, profile fields, counters, balances and two password fields,
 * every one a String. Getters return fields as set and setters store arguments unchanged. Flags
 * such as enable and the bind values, and numbers such as integral and chebi, stay in text form
 * and must be parsed by whoever uses them. No field is validated or defaulted, so an unset field
 * reads as null.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 用户信息（登录返回、本地保存） */
public class User {
    /**
     * uid and token have no invariant tying them together; setting one leaves the other as it was.
     */
    private String uid;
    private String phone;
    private String nickname;
    private String wxnickname;
    private String qqnickname;
    /**
     * bindphone, bindwx and bindqq are independent strings; nothing keeps them consistent with
     * phone, wxnickname or qqnickname.
     */
    private String bindphone;
    private String bindwx;
    private String bindqq;
    private String head;
    private String level;
    private String gender;
    private String contact;
    private String token;
    private String enable;
    private String createtime;
    /**
     * Both collect counts are text, so changing one means parsing it, adjusting it and setting the
     * new string back.
     */
    private String collectgoodscount;
    private String collectshopcount;
    private String pay_password;
    /**
     * integral and chebi are separate text balances; no method converts or sums them, and null
     * stays null.
     */
    private String integral;
    private String chebi;
    private String area;
    /**
     * birthday is a bare string with no date parsing, so its format is whatever the setter
     * received.
     */
    private String birthday;
    private String password;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWxnickname() {
        return wxnickname;
    }

    public void setWxnickname(String wxnickname) {
        this.wxnickname = wxnickname;
    }

    public String getQqnickname() {
        return qqnickname;
    }

    public void setQqnickname(String qqnickname) {
        this.qqnickname = qqnickname;
    }

    public String getBindphone() {
        return bindphone;
    }

    public void setBindphone(String bindphone) {
        this.bindphone = bindphone;
    }

    public String getBindwx() {
        return bindwx;
    }

    public void setBindwx(String bindwx) {
        this.bindwx = bindwx;
    }

    public String getBindqq() {
        return bindqq;
    }

    public void setBindqq(String bindqq) {
        this.bindqq = bindqq;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCollectgoodscount() {
        return collectgoodscount;
    }

    public void setCollectgoodscount(String collectgoodscount) {
        this.collectgoodscount = collectgoodscount;
    }

    public String getCollectshopcount() {
        return collectshopcount;
    }

    public void setCollectshopcount(String collectshopcount) {
        this.collectshopcount = collectshopcount;
    }

    public String getPay_password() {
        return pay_password;
    }

    public void setPay_password(String pay_password) {
        this.pay_password = pay_password;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getChebi() {
        return chebi;
    }

    public void setChebi(String chebi) {
        this.chebi = chebi;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

/*
 * Serializable holder for one shared post, storing its id, img, type, uid, head, add_time,
 * content, nickname and title as strings behind plain accessors. The class declares no
 * serialVersionUID, so the runtime derives one from the class shape. Adding or removing a field
 * therefore changes that id, and copies serialized earlier can no longer be read.
 */
package com.beltevan.chezuobiao_yh.entity;

import java.io.Serializable;

/** 车友分享 */
public class Twoitem implements Serializable {
    private String id;
    private String img;
    private String type;
    private String uid;
    /**
     * head and nickname are stored as given next to uid; nothing here looks them up or keeps them
     * in step with uid.
     */
    private String head;
    private String add_time;
    private String content;
    private String nickname;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

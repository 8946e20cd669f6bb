/*
 * Mutable, Serializable holder of fourteen string fields, each with a getter and setter that store
 * and return values unchanged, so any field may be null until set. No serialVersionUID is
 * declared, so Java derives one from the class shape; adding, removing or retyping a member stops
 * earlier serialized copies from being read back.
 */
package com.beltevan.chezuobiao_yh.entity;

import java.io.Serializable;

/** 我的车辆 */
public class Car implements Serializable {
    private String id;
    /**
     * car_img and steer_img are plain strings; nothing here fetches or validates what they refer
     * to.
     */
    private String car_img;
    private String brand;
    private String type;
    /**
     * car_km and car_time are strings as well, so numeric or date handling needs parsing by the
     * caller, and bad input only fails there.
     */
    private String car_km;
    private String car_style;
    private String car_time;
    private String carriage;
    private String steer_img;
    private String license;
    private String engine;
    /**
     * selected is a string rather than a boolean, so checks must compare text and handle null for
     * an unset value.
     */
    private String selected;
    /**
     * move_phone is stored exactly as given, with no format or length check.
     */
    private String move_phone;
    private String gearbox;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCar_img() {
        return car_img;
    }

    public void setCar_img(String car_img) {
        this.car_img = car_img;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCar_km() {
        return car_km;
    }

    public void setCar_km(String car_km) {
        this.car_km = car_km;
    }

    public String getCar_style() {
        return car_style;
    }

    public void setCar_style(String car_style) {
        this.car_style = car_style;
    }

    public String getCar_time() {
        return car_time;
    }

    public void setCar_time(String car_time) {
        this.car_time = car_time;
    }

    public String getCarriage() {
        return carriage;
    }

    public void setCarriage(String carriage) {
        this.carriage = carriage;
    }

    public String getSteer_img() {
        return steer_img;
    }

    public void setSteer_img(String steer_img) {
        this.steer_img = steer_img;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getMove_phone() {
        return move_phone;
    }

    public void setMove_phone(String move_phone) {
        this.move_phone = move_phone;
    }

    public String getGearbox() {
        return gearbox;
    }

    public void setGearbox(String gearbox) {
        this.gearbox = gearbox;
    }
}

/*
 * Plain data holder for one parking record: id, time, city, area, location, status, b_time,
 * butie_price, record_type, name and record, all strings. Getters return fields as set and setters
 * store arguments unchanged. Nothing parses the times or the price, so their format is whatever
 * the source supplied.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 停车记录 */
public class Stop {
    private String id;
    /**
     * time and b_time are two independent strings; no method orders them, compares them or checks
     * that one precedes the other.
     */
    private String time;
    private String city;
    private String area;
    private String location;
    /**
     * status is held as text; no constant set or check limits its values in this class.
     */
    private String status;
    private String b_time;
    /**
     * butie_price is never converted to a number here, so a null or empty value stays as it is.
     */
    private String butie_price;
    private String record_type;
    private String name;
    private String record;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getB_time() {
        return b_time;
    }

    public void setB_time(String b_time) {
        this.b_time = b_time;
    }

    public String getButie_price() {
        return butie_price;
    }

    public void setButie_price(String butie_price) {
        this.butie_price = butie_price;
    }

    public String getRecord_type() {
        return record_type;
    }

    public void setRecord_type(String record_type) {
        this.record_type = record_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }
}

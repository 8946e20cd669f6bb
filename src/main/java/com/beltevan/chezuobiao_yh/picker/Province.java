/*
 * Province area acting as the first picker level, its City list serving as the second level. Each
 * constructor starts with an empty list, and setList replaces it with the given one.
 */
package com.beltevan.chezuobiao_yh.picker;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Province extends Area implements LinkageFirst<City> {
	private List<City> list;
	private String province;

	public Province() {
		list = new ArrayList<City>();
	}

	public Province(String areaName) {
		super(areaName);
		list = new ArrayList<City>();
	}

	public Province(String areaId, String areaName) {
		super(areaId, areaName);
		list = new ArrayList<City>();
	}

	public List<City> getList() {
		return list;
	}

	public void setList(List<City> list) {
		this.list = list;
	}
	
	public void setProvince(String province) {
		this.province = province;
		// Keeps the area name in step, so getName and equality see the province.
		setAreaName(province);
	}
	
	public String getProvince() {
		return province;
	}

	@Override
	public List<City> getSeconds() {
		return list;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Province))
			return false;
		Province other = (Province) obj;
		// Compares ids, else names, else lsprefix. With this id "p1" and the other's id null but
		// name "X", the name comparison is used.
		return !TextUtils.isEmpty(getAreaId()) && (other.getAreaId() != null || other.getAreaName() == null && other.getLsprefix() == null) ? getAreaId().equals(other.getAreaId()) : 
			(!TextUtils.isEmpty(getAreaName()) && (other.getAreaName() != null || other.getLsprefix() == null)) ? getAreaName().equals(other.getAreaName()) : getLsprefix().equals(other.getLsprefix());
	}

}

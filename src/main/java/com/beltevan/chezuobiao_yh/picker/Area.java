/*
 * Abstract picker entry with an id, a display name and four optional strings, giving LinkageItem
 * its id and name. Equality uses the id when set, else the name.
 */
package com.beltevan.chezuobiao_yh.picker;

import android.text.TextUtils;

public abstract class Area extends JavaBean implements LinkageItem {
	private String areaId;// 地区的唯一标识
	private String areaName;// 地区的名字

	private String lsprefix;
	private String lsnum;
	private String frameno;
	private String engineno;
	
	public Area() {
	}
	
	public Area(String areaName) {
		// An empty id makes equals fall back to comparing names.
		this.areaId = "";
		this.areaName = areaName;
	}

	public Area(String areaId, String areaName) {
		this.areaId = areaId;
		this.areaName = areaName;
	}
	
	/**
	 * The four extra strings are stored only by this constructor or their setters; other
	 * constructors leave them null.
	 */
	public Area(String areaId, String areaName, String lsprefix, String lsnum, String frameno, String engineno) {
		this.areaId = areaId;
		this.areaName = areaName;
		this.lsprefix = lsprefix;
		this.lsnum = lsnum;
		this.frameno = frameno;
		this.engineno = engineno;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}
	
	public void setLsprefix(String lsprefix) {
		this.lsprefix = lsprefix;
	}
	
	public String getLsprefix() {
		return lsprefix;
	}
	
	public void setLsnum(String lsnum) {
		this.lsnum = lsnum;
	}
	
	public String getLsnum() {
		return lsnum;
	}
	
	public void setFrameno(String frameno) {
		this.frameno = frameno;
	}
	
	public String getFrameno() {
		return frameno;
	}
	
	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}
	
	public String getEngineno() {
		return engineno;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	@Override
	public Object getId() {
		return areaId;
	}

	@Override
	public String getName() {
		return areaName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Area))
			return false;
		Area other = (Area) obj;
		// Two areas with id "a" are equal whatever their names; with an empty id, names "X" and
		// "X" are equal.
		return !TextUtils.isEmpty(areaId) ? areaId.equals(other.getAreaId()) : areaName.equals(other.getAreaName());
	}

	@Override
	public String toString() {
		return "areaId=" + areaId + ",areaName=" + areaName;
	}

}

/*
 * Plain holder for a door's id, name and coordinates. SmartEvsaToInfo.setData copies the name and
 * coordinates from it but takes the door id from the SmartEvsaToData argument instead.
 */
package com.quavolio.evsato.service.smartkeywe.data;

public class SmartEvsaToDoorInfo {
	private long doorId;					// 도어아이디
	private String doorName;				// 도어이름
	private double locLat;					// 위도
	private double locLong;					// 경도

	public long getDoorId() {
		return doorId;
	}

	public String getDoorName() {
		return doorName;
	}

	public void setDoorId(long doorId) {
		this.doorId = doorId;
	}

	public double getLocLat() {
		return locLat;
	}

	public void setLocLat(double locLat) {
		this.locLat = locLat;
	}

	public void setDoorName(String doorName) {
		this.doorName = doorName;
	}

	public double getLocLong() {
		return locLong;
	}

	public void setLocLong(double locLong) {
		this.locLong = locLong;
	}
}

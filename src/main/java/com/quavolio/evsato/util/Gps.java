/*
 * Holds a latitude/longitude pair in degrees, as returned by the coordinate converters. The
 * constructor does not set the radius, so it stays 0.0 until setWbRadius is called.
 */
package com.quavolio.evsato.util;

public class Gps {
	private double wgLat;	//위도
	private double wgLon;	//경도
	private double wbRadius;	//반경

	public Gps(double wgLat, double wgLon) {
		setWgLat(wgLat);
		setWgLon(wgLon);
	}

	public double getWgLat() {
		return wgLat;
	}

	public void setWgLat(double wgLat) {
		this.wgLat = wgLat;
	}

	public double getWgLon() {
		return wgLon;
	}

	public void setWgLon(double wgLon) {
		this.wgLon = wgLon;
	}
	
	public double getWbRadius() {
		return wbRadius;
	}

	public void setWbRadius(double wbRadius) {
		this.wbRadius = wbRadius;
	}

	/**
	 * Prints "lat,lon" with no space and leaves the radius out.
	 */
	public String toString() {
		return wgLat + "," + wgLon;
	}
}

/*
 * Holds a latitude and longitude in degrees and derives the radians and the two radii that
 * GeographyHelper uses to turn metres into angles.
 */
package com.synero.fjfxt_v2.tflj.util;

/**
 * 方法描述：地理坐标点类。
 * 
 */
public class GeographicPoint {
	/** 地球半径（m） */
	public static final double EARTH_RADIUS = 6378137;
	/** 地球极半径（m） */
	public static final double POLAR_RADIUS = 6356725;

	/** 纬度（度），默认0 */
	public double latitude;
	/** 经度（度），默认0 */
	public double longitude;

	public GeographicPoint() {

	}

	public GeographicPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * 方法描述：获取纬度的弧度
	 * 
	 */
	public double getRadianOfLatitude() {
		return (latitude * Math.PI) / 180;
	}

	/**
	 * 方法描述：获取经度的弧度
	 * 
	 */
	public double getRadianOfLongitude() {
		return (longitude * Math.PI) / 180;
	}

	/**
	 * 方法描述：获取子午线曲率半径
	 *
	 */
	public double getEc() {
		// Linear blend from the equatorial radius at 0° to the polar radius at 90°: latitude 45
		// gives 6356725 + 21412 × 45/90 = 6367431 m.
		return POLAR_RADIUS + (EARTH_RADIUS - POLAR_RADIUS) * (90 - latitude) / 90;
	}

	/**
	 * 方法描述：获取纬线圈半径
	 *
	 */
	public double getEd() {
		// Scaled by cos(latitude), so at 60° it is half of getEc's value.
		return getEc() * Math.cos(getRadianOfLatitude());
	}
}

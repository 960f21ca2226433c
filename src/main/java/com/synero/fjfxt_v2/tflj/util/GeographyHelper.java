/*
 * Two helpers on GeographicPoint values: a spherical distance in kilometres, and the point reached
 * by moving a distance along a bearing.
 */
package com.synero.fjfxt_v2.tflj.util;

/**
 * 类描述：GIS工具类
 * 
 */
public class GeographyHelper {
	/**
	 * 方法描述：计算两个地理坐标点之间的距离(大圆距离算法)
	 * 
	 * @param sourcePoint
	 *            点1
	 * @param destinationPoint
	 *            点2
	 */
	public static double GetDistance(GeographicPoint sourcePoint,
			GeographicPoint destinationPoint) {
		// Any latitude beyond ±90 or longitude beyond ±180 returns 0 instead of a distance.
		// Otherwise the spherical law of cosines gives the central angle, times 6378.137 km: two
		// equator points 1° of longitude apart give about 111.32 km.
		if(Math.abs(sourcePoint.latitude) > 90 || Math.abs(destinationPoint.latitude) > 90 
				|| Math.abs(sourcePoint.longitude) > 180 || Math.abs(destinationPoint.longitude) > 180)
			return 0;
		else
			return (GeographicPoint.EARTH_RADIUS / 1000)
				* Math.acos(Math.cos(sourcePoint.getRadianOfLatitude())
						* Math.cos(destinationPoint.getRadianOfLatitude())
						* Math.cos(destinationPoint.getRadianOfLongitude()
								- sourcePoint.getRadianOfLongitude())
						+ Math.sin(sourcePoint.getRadianOfLatitude())
						* Math.sin(destinationPoint.getRadianOfLatitude()));
	}

	/**
	 * 方法描述：给定起点，通过距离和角度计算终点
	 * 
	 * @param sourcePoint
	 *            起点
	 * @param distance
	 *            距离（千米）
	 * @param angle
	 *            角度
	 */
	public static GeographicPoint GetGeographicPoint(
			GeographicPoint sourcePoint, double distance, double angle) {
		// Angle 0 moves north and 90 moves east; dx and dy are the east and north offsets in
		// metres.
		double dx = distance * 1000 * Math.sin((Math.PI * angle) / 180);
		double dy = distance * 1000 * Math.cos((Math.PI * angle) / 180);
		// Offsets become angles using only the source point's radii: 111.32 km north from (0, 0)
		// adds 111320 / 6378137 ≈ 0.01745 rad, about 1° of latitude.
		double longitude = ((dx / sourcePoint.getEd()) + sourcePoint
				.getRadianOfLongitude()) * 180 / Math.PI;
		double latitude = ((dy / sourcePoint.getEc()) + sourcePoint
				.getRadianOfLatitude()) * 180 / Math.PI;
		return new GeographicPoint(latitude, longitude);
	}
}

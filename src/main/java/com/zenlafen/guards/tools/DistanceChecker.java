/*
 * Tests whether two Baidu map coordinates are closer than maxDistance (50,000), measured by
 * DistanceUtil; isWithinRange reads no other field.
 */
package com.zenlafen.guards.tools;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class DistanceChecker {
	private static int minSpeed = 70;
	private static int minAccuracy = 20;
	public static boolean enabled = false;
	private static int sampleRate = 1;
	private static int maxDistance = 50000;

	public static boolean isWithinRange(LatLng location1, LatLng location2) {
		double distance = DistanceUtil.getDistance(location1, location2);
		// Strictly less than, so a distance of exactly 50,000 returns false.
		return distance < maxDistance;
	}
}

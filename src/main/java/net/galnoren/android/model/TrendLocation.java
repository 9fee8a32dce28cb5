/*
 * Holds one place in a location tree. It keeps fixed identifiers copied from a twitter4j Location,
 * the key of its parent, and its sorted child names. Its trends and their update time stay null
 * until assigned.
 */
package net.galnoren.android.model;

import java.util.Date;
import java.util.TreeSet;

import twitter4j.Location;
import twitter4j.Trend;

public class TrendLocation {
	public final String parentKey;
	public final String name;
	public final int woeid;
	public final String countryCode;
	public final int placeCode;
	public TreeSet childNames = new TreeSet();
	public Date updated = null;
	public Trend[] trends = null;

	public TrendLocation(String parentKey, Location location) {
		this(parentKey, location.getPlaceCode(), location.getWoeid(), location.getCountryCode(), location.getName());
	}

	public TrendLocation(String parentKey, int placeCode, int woeid, String countryCode, String name) {
		this.parentKey = parentKey;
		this.placeCode = placeCode;
		this.woeid = woeid;
		this.countryCode = countryCode;
		this.name = name;
	}
}

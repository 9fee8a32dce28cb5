/*
 * Keeps places in a key-sorted map. Each entry records its parent's key, and each parent gathers
 * its children's names. A parentless add makes its key the current one, and addChildPlace attaches
 * under that key.
 */
package net.galnoren.android.model;

import java.io.Serializable;
import java.util.TreeMap;

import twitter4j.Location;

public class LocationTree implements Serializable {
	public String rootKey = null;
	public String currentKey = null;
	public TreeMap placesByKey = new TreeMap();

	public void addRootPlace(Location place) {
		addPlace(null, place.getName(), place);
	}

	public void addChildPlace(Location place) {
		addPlace(this.currentKey, place.getName(), place);
	}

	public void addCountryPlace(Location place) {
		// Example: country Japan and place Tokyo are stored under Japan/Tokyo and linked under the
		// key Japan.
		addPlace(place.getCountryName(), place.getCountryName() + "/" + place.getName(), place);
	}

	public TrendLocation getRootPlace() {
		return (TrendLocation)this.placesByKey.get(this.rootKey);
	}

	public void addPlace(String parentKey, String placeKey, Location place) {
		this.placesByKey.put(placeKey, new TrendLocation(parentKey, place));
		if (parentKey == null) {
			this.currentKey = placeKey;
		} else {
			TrendLocation parent = (TrendLocation)this.placesByKey.get(parentKey);
			if (parent != null) {
				parent.childNames.add(place.getName());
			}
		}
	}
}

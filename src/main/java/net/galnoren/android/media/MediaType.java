/*
 * Types a media entry can carry, with a name parser that never throws.
 */
package net.galnoren.android.media;

import java.util.ArrayList;
import java.util.List;

/**
 * メディア情報が登録されるときのタイプ
 */
public enum MediaType {

	photo, video, animated_gif, unknown, MediaType;

	public static MediaType parse(String value) {
		MediaType result = MediaType.unknown;

		try {
			// A null or unmatched name makes valueOf throw, so parse returns unknown instead.
			result = MediaType.valueOf(value);
		} catch(Exception e) {
			result = MediaType.unknown;
		}

		return result;
	}

	public static String[] toNames(List<MediaType> valueList) {
		List<String> results = new ArrayList<String>();
		for (MediaType value : valueList) {
			results.add(value.toString());
		}

		return results.toArray(new String[0]);
	}
}

package net.galnoren.util;

public class ArrayUtils {

	/**
	 * nullまたは空の判定
	 * @param values
	 * @return
	 */
	public static <T> boolean isNullOrEmpty(T[] values) {
		// Treats a null array and a zero-length array the same way, as empty.
		return values == null || values.length == 0;
	}
}

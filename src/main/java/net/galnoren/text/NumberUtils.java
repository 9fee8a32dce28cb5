package net.galnoren.text;

/**
 * Number conversions.
 */
public final class NumberUtils {
	private NumberUtils() {
	}

	/**
	 * Keeps the low 32 bits, so a colour stored as a long comes back as its ARGB int.
	 */
	public static int toInt(long value) {
		return (int) value;
	}
}

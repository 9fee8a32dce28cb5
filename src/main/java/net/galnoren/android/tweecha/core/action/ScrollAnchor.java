package net.galnoren.android.tweecha.core.action;

public enum ScrollAnchor {

	top, bottom;

	/**
	 * Unknown names, wrong case and null all fall back to top instead of throwing.
	 */
	public static ScrollAnchor parse(String anchor) {
		ScrollAnchor result = ScrollAnchor.top;
		try {
			result = ScrollAnchor.valueOf(anchor);
		} catch (Exception e) {
		}
		return result;
	}
}

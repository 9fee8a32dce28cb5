package net.galnoren.android.tweecha.core.action;

public enum UpdateMode {

	manual, auto;

	/**
	 * Unknown names, wrong case and null all fall back to manual instead of throwing.
	 */
	public static UpdateMode parse(String mode) {
		UpdateMode result = UpdateMode.manual;
		try {
			result = UpdateMode.valueOf(mode);
		} catch (Exception e) {
		}
		return result;
	}
}

package net.galnoren.android.tweecha.core.action;

/**
 * Declaration order runs from high to low, and ordinal() and compareTo follow that order.
 */
public enum Priority {

	high,

	medium,

	low;

}

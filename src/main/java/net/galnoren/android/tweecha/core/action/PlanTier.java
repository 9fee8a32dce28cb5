/*
 * Lists the plans that EditionUtil.getEdition picks from package name and donation state. Plus
 * tiers get 5 tabs against 3 for the others, every tier allows 6 accounts, and only the two Normal
 * tiers are not prime.
 */
package net.galnoren.android.tweecha.core.action;

/**
 * エディションのプラン
 *
 */
public enum PlanTier {

	Normal( false, "tweecha", 3, 6),
	Prime( true, "tweechaPrime", 3, 6),
	PrimePlus( true, "tweechaPrime+", 5, 6),
	Normal4jp( false, "tweecha4jp", 3, 6),
	Prime4jp( true, "tweechaPrime4jp", 3, 6),
	PrimePlus4jp( true ,"tweechaPrime4jp+", 5, 6);

	public final boolean isPrime;
	public final String displayName;
	public final int tabCount;
	public final int maxAccounts;

	PlanTier(boolean isPrime, String displayName, int tabCount, int maxAccounts) {
		this.isPrime = isPrime;
		this.displayName = displayName;
		this.tabCount = tabCount;
		this.maxAccounts = maxAccounts;
	}
}

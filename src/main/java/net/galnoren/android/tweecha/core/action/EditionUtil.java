/*
 * Derives plan and edition facts from the running app's package name and donation state.
 * getEdition is the hub: it turns the package name plus BillingManager.isDonated into a PlanTier,
 * and the name, tab count, account limit and plus checks all read that tier. Icon lookups and
 * isPrimeEdition go through Edition.detect instead. startPrimePurchase either subscribes inside a
 * prime package or asks to open the store page of the matching prime edition.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;

public final class EditionUtil {

	/**
	 * パッケージ判定
	 */
	public static boolean isPrimePackage(Context con) {
		// A prefix test, so both "...tweecha.prime" and "...tweecha.prime.forjapan" count as
		// prime.
		return con.getPackageName().startsWith("net.galnoren.android.tweecha.prime");
	}
	
	/**
	 * 日本向けエディション判定
	 */
	public static boolean isPrimeEdition(Context con) {
		final Edition edition = Edition.detect(con);
		
		// True only for the two forjapan editions; an unrecognised package gives null here and so
		// false.
		return ((Edition.tweecha4jp == edition) || (Edition.tweechaPrime4jp == edition));
	}
	
	/**
	 * 日本向けエディションまたは日本語環境の判定
	 */
	public static boolean isPrimeUser(Context con) {
		return isPrimeEdition(con) || AppUtils.isJapaneseLocale();
	}
	
	public static String getEditionName(Context con) {
		return getEdition(con).displayName;
	}

	public static Drawable getEditionIcon(Context con) {
		return TweetHelper.loadDrawable(con, getEditionIconRes(con));
	}

	public static int getEditionIconRes(Context con) {
		return Edition.detect(con).iconRes;
	}

	public static PlanTier getEdition(Context con) {
		if(con.getPackageName().contains("forjapan")) {
			// Donation outranks the package: a donated forjapan install is PrimePlus4jp even when
			// its package is not prime.
			return (BillingManager.isDonated(con)) ? PlanTier.PrimePlus4jp : ((isPrimePackage(con)) ? PlanTier.Prime4jp : PlanTier.Normal4jp);
		} else {
			return (BillingManager.isDonated(con)) ? PlanTier.PrimePlus : ((isPrimePackage(con)) ? PlanTier.Prime : PlanTier.Normal);
		}
	}
	
	public static int getEditionTier(Context con) {
		return getEdition(con).tabCount;
	}

	public static int getPrimeTier(Context con) {
		// Both plus tiers have tabCount 5, so this returns 5 in either case.
		return (isPrimeEdition(con)) ? PlanTier.PrimePlus4jp.tabCount : PlanTier.PrimePlus.tabCount;
	}

	public static int getMaxAccounts(Context con) {
		return getEdition(con).maxAccounts;
	}

	public static boolean isPlusEdition(Context context) {
		return (PlanTier.PrimePlus == EditionUtil.getEdition(context)) || (PlanTier.PrimePlus4jp == EditionUtil.getEdition(context));
	}

	public static void startPrimePurchase(final Activity activity, final IabHelper mHelper, final SubscriptionListener purchaseListener) {
		if(isPrimePackage(activity)) {
			BillingManager.subscribePrime(mHelper, activity, purchaseListener);
		} else {
			// Users of the non-prime forjapan package are pointed at tweechaPrime4jp; every other
			// non-prime package is pointed at tweechaPrime.
			final Edition edition = (Edition.tweecha4jp == Edition.detect(activity)) ? Edition.tweechaPrime4jp : Edition.tweechaPrime;
			DialogHelper.showConfirm(activity,
					activity.getString(ResourceIds.you_can_donate_every_month_in_the_tweecha_prime_app_do_you_want_to_open_the_play_store, edition.name(), edition.donationPrice),
					new PrimeDialogListener(activity, edition));
		}
	}

	public static void setActionBarTitle(android.support.v7.app.AppCompatActivity activity, final String text) {
		setActionBarTitle(activity, text, false);
	}
	
	public static void setActionBarTitle(android.support.v7.app.AppCompatActivity activity, final String text, boolean withEdition) {
		// When activity.getSupportActionBar() returns null, the title is left unchanged.
		android.support.v7.app.ActionBar ab = activity.getSupportActionBar();

		if(null != ab) {
			// Strips every "tweecha:" and the spaces after it, so "tweecha:  Settings" becomes
			// "Settings", or "tweechaPrime: Settings" when withEdition is set on a Prime install.
			String title = text.replaceAll("tweecha:[ ]*", "");
			if(!withEdition) {
				ab.setTitle(title);
			} else {
				ab.setTitle(EditionUtil.getEditionName(activity) + ": " + title);
			}
		}
	}
	
	public static void setActionBarTitleRes(android.support.v7.app.AppCompatActivity activity, int resId) {
		EditionUtil.setActionBarTitle(activity, activity.getResources().getString(resId));
	}
		
}

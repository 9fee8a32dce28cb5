/*
 * Works out which edition of the client is running from the package name, and derives that
 * edition's settings. TweechaClientType ties each known package name to its billing key, icon,
 * gift days, monthly fee, ad and promotion ids and API credentials. TweechaAppMode adds the
 * account limit and ad hours. getAppType picks one of its six modes from the package name plus the
 * prime-plus state reported by TweechaBillingUtils. The title, icon, account and donation helpers
 * all go through these two lookups and keep no state here, so each call reads the package name
 * again.
 */
package net.galnoren.android.tweecha.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

public final class TweechaPrimeUtils {
	// Tweecha
	public static final String APP_NAME_TWEECHA = "tweecha";

	public static final String APP_CLIENT_NAME_TWEECHA = "tweecha for android";

	/**
	 * Passed to tweechaPrime as its billing public key.
	 */
	public static final String BILLING_PUBLIC_KEY_TWEECHA_RPIME = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw0SMFb+OuaqkbnZESIbxKg2y5wBXpiID0V3w6/2PKJ1Irj3G2FQWT7gzI3v4TI4Ej2nbA3QtUz8P14f6rjzu5budfOyMawGMEnNF8FtaGyuK876RTvhcm2SUkiJqQ+46sPao8NteYkHcQCQ6kYr0mfv/saH364rVR6PUYA8ntZ9LNsKVU0UNRbh7LmbQ+/jCJp3wUS+i0FDwovnhsbAYZ23a3a805VAgVPtYMMtn/QuV1ygVHVXqYPykl+Q0zwWlyYxg1jZjtmB541CZ59SjuWFfTZkHIyHGe30n2X5anQqQCSF61Ar7L8D9CFq6onY2ZK1bEG991U1NqvGz+sCApwIDAQAB";

	// Tweecha for Prime
	public static final String APP_NAME_TWEECHA_PRIME = "tweechaPrime";

	public static final String APP_CLIENT_NAME_TWEECHA_PRIME = "tweechaPrime";

	/**
	 * Passed to tweechaPrime4jp as its billing public key.
	 */
	public static final String BILLING_PUBLIC_KEY_TWEECHA_RPIME_4JP = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgw2A74s3eu++qu+1JyHHtjAr5UYqFKlAdzbNUnP53d62fiI5wQJY4/4lPA3nzgp7jOplGZNM7JtGRQgKzySe9aOYM2TxRolqvwaEO1PLkzpcNs0rokmi9ssilBu6xUKdqoB+wfY/Hi0F/n/oNnLxFkS3OvDpzd3+umXoc1vzZgDRmVfxfs8SpG934PSqbbQwpYJcRe90yL7jGqA8hcIfQvA2hTSQtDbCluGM/p99rm//E0rCG1Gqld8fKSa4Zauv1e+6Vg0fFfTJkEHQf/d5xLiQV+wWqsC5WKoOi6UYWrV1ra6YMxFEZxPyazHSV4geOL9gvtpL1d1EZ/IhjCJEFQIDAQAB";

	// Tweecha for Prime+
	public static final String APP_NAME_TWEECHA_PRIME_PLUS = "tweechaPrime+";

	// Tweecha (4jp)
	public static final String APP_NAME_TWEECHA_4JP = "tweecha4jp";

	public static final String APP_CLIENT_NAME_TWEECHA_4JP = "tweecha4jp";

	/**
	 * Substring that getAppType looks for in the package name to choose the 4jp modes.
	 */
	public static final String PAKCKAGE_NAME_FORJAPAN = "forjapan";

	// Tweecha for Prime (4jp)
	public static final String APP_NAME_TWEECHA_PRIME_4JP = "tweechaPrime4jp";

	public static final String APP_CLIENT_NAME_TWEECHA_PRIME_4JP = "tweechaPrime4jp";

	public static final String APP_NAME_TWEECHA_PRIME_PLUS_4JP = "tweechaPrime4jp+";

	private TweechaPrimeUtils() {
	}

	/**
	 * This is a prefix test, so both the prime package and the prime forjapan package count; the
	 * plain and forjapan editions do not.
	 */
	public static boolean isPrime(Context context) {
		return context.getPackageName()
						.startsWith("net.galnoren.android.tweecha.prime");
	}

	/**
	 * TweechaClientType.get returns null for an unlisted package name; null equals neither
	 * constant, so such a build counts as not for Japan.
	 */
	public static boolean isForJapan(Context context) {
		TweechaClientType clientType = TweechaClientType.get(context);

		return TweechaClientType.tweecha4jp == clientType
						|| TweechaClientType.tweechaPrime4jp == clientType;
	}

	/**
	 * A for-Japan edition is always treated as Japanese; otherwise the device check in
	 * AndroidUtils decides.
	 */
	public static boolean isJapanese(Context context) {
		return isForJapan(context) ? true : AndroidUtils.isJapanese();
	}

	/**
	 * For example, a forjapan package with prime plus active gives "tweechaPrime4jp+".
	 */
	public static String getAppName(Context context) {
		return getAppType(context)._title;
	}

	public static Drawable getIcon(Context context) {
		return TweechaUtils.getIcon(context, getIconResourceId(context));
	}

	/**
	 * Reads the field straight off TweechaClientType.get, so a package name not listed in that
	 * enum makes this throw NullPointerException.
	 */
	public static int getIconResourceId(Context context) {
		return TweechaClientType.get(context)._iconResId;
	}

	public static void setAppTitle(ActionBarActivity activity, String title,
					boolean showsAppName) {
		ActionBar actionBar = activity.getSupportActionBar();

		if (actionBar != null) {
			// Removes every "tweecha:" label and the spaces after it before the app name is
			// optionally added, e.g. "tweecha: Home" becomes "Home"; title must not be null here.
			title = title.replaceAll("tweecha:[ ]*", "");

			if (showsAppName == false) {
				actionBar.setTitle(title);
			}
			else {
				// For example, this gives "tweechaPrime: Home" in the Prime mode.
				actionBar.setTitle(getAppName(activity) + ": " + title);
			}
		}
	}

	public static void setAppTitle(ActionBarActivity activity, String title) {
		setAppTitle(activity, title, false);
	}

	/**
	 * Resolves the string resource and delegates with showsAppName false.
	 */
	public static void setAppTitle(ActionBarActivity activity,
					int titleResourceId) {
		setAppTitle(activity, activity.getResources()
						.getString(titleResourceId));
	}

	/**
	 * A package name containing "forjapan" selects the 4jp family. Within each family, prime plus
	 * from billing outranks prime from the package prefix, which outranks normal. For example,
	 * "net.galnoren.android.tweecha.prime.forjapan" without prime plus gives Prime4jp. The Japan
	 * test here is a substring match, whereas isForJapan needs an exact listed package name.
	 */
	public static TweechaAppMode getAppType(Context context) {
		TweechaAppMode appType = null;

		if (context.getPackageName()
						.contains(PAKCKAGE_NAME_FORJAPAN)) {
			if (TweechaBillingUtils.isPrimePlus(context)) {
				appType = TweechaAppMode.PrimePlus4jp;
			}
			else if (TweechaPrimeUtils.isPrime(context)) {
				appType = TweechaAppMode.Prime4jp;
			}
			else {
				appType = TweechaAppMode.Normal4jp;
			}
		}
		else {
			if (TweechaBillingUtils.isPrimePlus(context)) {
				appType = TweechaAppMode.PrimePlus;
			}
			else if (TweechaPrimeUtils.isPrime(context)) {
				appType = TweechaAppMode.Prime;
			}
			else {
				appType = TweechaAppMode.Normal;
			}
		}

		return appType;
	}

	public static int getMaxAccountCount(Context context) {
		return getAppType(context)._maxAccount;
	}

	/**
	 * Gives the prime-plus limit for the current region whatever the current mode is; both entries
	 * are 5.
	 */
	public static int getPrimePlusAccountCount(Context context) {
		return isForJapan(context) ? TweechaAppMode.PrimePlus4jp._maxAccount
						: TweechaAppMode.PrimePlus._maxAccount;
	}

	/**
	 * 6 in every mode as the table stands.
	 */
	public static int getDisappearAdsHours(Context context) {
		return getAppType(context)._disappearAdsHours;
	}

	/**
	 * Calls getAppType twice, so the billing state can be read twice per call.
	 */
	public static boolean isPrimePlus(Context context) {
		return TweechaAppMode.PrimePlus == getAppType(context)
						|| TweechaAppMode.PrimePlus4jp == getAppType(context);
	}

	/**
	 * Only a prime build starts the subscription purchase; any other build only shows an info
	 * message.
	 */
	public static void showDonateEveryMonth(final Activity activity,
					IabHelper iabHelper,
					TweechaBillingUtils.OnIabPurchaseFinishedListener listener) {
		if (TweechaPrimeUtils.isPrime(activity)) {
			TweechaBillingUtils.requestSubscriptionBillingForPrimePlus(
							iabHelper, activity, listener);
		}
		else {
			DialogUtils.showInfo(
							activity,
							activity.getString(R.string.info_tweecha_prime_plus_donation));
		}
	}

	/**
	 * Same as showDonateEveryMonth for prime builds; a non-prime build is instead offered the
	 * store page of the matching prime edition.
	 */
	public static void showDonateEveryMonthOpenPlayStore(final Activity activity,
					IabHelper iabHelper,
					TweechaBillingUtils.OnIabPurchaseFinishedListener listener) {
		if (TweechaPrimeUtils.isPrime(activity)) {
			TweechaBillingUtils.requestSubscriptionBillingForPrimePlus(
							iabHelper, activity, listener);
		}
		else {
			// tweecha4jp maps to tweechaPrime4jp; every other result, including null for an
			// unlisted package, maps to tweechaPrime.
			final TweechaClientType primeClientType =
							TweechaClientType.tweecha4jp == TweechaClientType
											.get(activity)
							? TweechaClientType.tweechaPrime4jp
							: TweechaClientType.tweechaPrime;

			// The message is formatted with the target's enum name and its monthly fee, e.g.
			// "tweechaPrime" and 150.
			DialogUtils
							.showConfirm(
											activity,
											activity.getString(
															R.string.you_can_donate_every_month_in_the_tweecha_prime_app_do_you_want_to_open_the_play_store,
															primeClientType
																			.name(),
															primeClientType
																			._monthlyFee),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
																int which) {
													// Only the positive button opens the store; any
													// other button just closes the dialog.
													if (DialogUtils
																	.isPositive(which)) {
														AndroidUtils.openPlayStore(
																		activity,
																		primeClientType._packageName);
													}
												}
											});
		}
	}

	/**
	 * Arguments are the prime flag, the title, the maximum account count and the ad hours. The
	 * prime-plus modes allow 5 accounts against 3 for the others, and every mode has 6 hours.
	 */
	public static enum TweechaAppMode {
		Normal(false, APP_NAME_TWEECHA, 3, 6),
		Prime(true, APP_NAME_TWEECHA_PRIME, 3, 6),
		PrimePlus(true, APP_NAME_TWEECHA_PRIME_PLUS, 5, 6),
		Normal4jp(false, APP_NAME_TWEECHA_4JP, 3, 6),
		Prime4jp(true, APP_NAME_TWEECHA_PRIME_4JP, 3, 6),
		PrimePlus4jp(true, APP_NAME_TWEECHA_PRIME_PLUS_4JP, 5, 6);

		public final boolean _isPrime;

		public final String _title;

		public final int _maxAccount;

		public final int _disappearAdsHours;

		private TweechaAppMode(boolean isPrime, String title, int maxAccount,
						int disappearAdsHours) {
			_isPrime = isPrime;

			_title = title;

			_maxAccount = maxAccount;

			_disappearAdsHours = disappearAdsHours;
		}
	}

	/**
	 * One constant per distributed package. Constructor order is package name, billing key, client
	 * name, icon, gift days, monthly fee, then the five ad and promotion ids. The two non-prime
	 * entries have a null billing key and a fee of 0.
	 */
	public static enum TweechaClientType {
		tweecha("net.galnoren.android.tweecha", null,
						APP_CLIENT_NAME_TWEECHA, R.drawable.icon_tweecha, 1, 0,
						"YOUR_ADCOLONY_APP_ID_TWEECHA",
						"YOUR_ADCOLONY_ZONE_ID_TWEECHA",
						"YOUR_APPLI_PROMOTION_APP_ID_TWEECHA",
						"YOUR_APPLI_PROMOTION_TRIGGER_KEY_TWEECHA",
						"YOUR_APPLI_PROMOTION_SECRET_KEY_TWEECHA"),

		tweechaPrime("net.galnoren.android.tweecha.prime",
						BILLING_PUBLIC_KEY_TWEECHA_RPIME,
						APP_CLIENT_NAME_TWEECHA_PRIME,
						R.drawable.icon_tweecha_prime, 2, 150,
						"YOUR_ADCOLONY_APP_ID_TWEECHA_PRIME",
						"YOUR_ADCOLONY_ZONE_ID_TWEECHA_PRIME",
						"YOUR_APPLI_PROMOTION_APP_ID_TWEECHA_PRIME",
						"YOUR_APPLI_PROMOTION_TRIGGER_KEY_TWEECHA_PRIME",
						"YOUR_APPLI_PROMOTION_SECRET_KEY_TWEECHA_PRIME"),

		tweecha4jp("net.galnoren.android.tweecha.forjapan", null,
						APP_CLIENT_NAME_TWEECHA_4JP,
						R.drawable.icon_tweecha_4jp, 1, 0,
						"YOUR_ADCOLONY_APP_ID_TWEECHA_4JP",
						"YOUR_ADCOLONY_ZONE_ID_TWEECHA_4JP",
						"YOUR_APPLI_PROMOTION_APP_ID_TWEECHA_4JP",
						"YOUR_APPLI_PROMOTION_TRIGGER_KEY_TWEECHA_4JP",
						"YOUR_APPLI_PROMOTION_SECRET_KEY_TWEECHA_4JP"),

		tweechaPrime4jp("net.galnoren.android.tweecha.prime.forjapan",
						BILLING_PUBLIC_KEY_TWEECHA_RPIME_4JP,
						APP_CLIENT_NAME_TWEECHA_PRIME_4JP,
						R.drawable.icon_tweecha_prime_4jp, 2, 200,
						"YOUR_ADCOLONY_APP_ID_TWEECHA_PRIME_4JP",
						"YOUR_ADCOLONY_ZONE_ID_TWEECHA_PRIME_4JP",
						"YOUR_APPLI_PROMOTION_APP_ID_TWEECHA_PRIME_4JP",
						"YOUR_APPLI_PROMOTION_TRIGGER_KEY_TWEECHA_PRIME_4JP",
						"YOUR_APPLI_PROMOTION_SECRET_KEY_TWEECHA_PRIME_4JP");

		/**
		 * Compared by get(String) against a client label after tags are stripped.
		 */
		public final String _clientName;

		public final String _packageName;

		public final String _billingPublicKey;

		public final int _iconResId;

		public final int _giftDays;

		public final int _monthlyFee;

		public final String _adColonyAppId;

		public final String _adColonyZoneId;

		public final String _appliPromotionAppId;

		public final String _appliPromotionTriggerKey;

		public final String _appliPromotionSecretKey;

		private TweechaClientType(String packageName,
						String billingPublicKey, String clientName, int iconResId,
						int giftDays, int monthlyFee, String adColonyAppId,
						String adColonyZoneId, String appliPromotionAppId,
						String appliPromotionTriggerKey,
						String appliPromotionSecretKey) {
			_packageName = packageName;
			_billingPublicKey = billingPublicKey;
			_clientName = clientName;
			_iconResId = iconResId;
			_giftDays = giftDays;
			_monthlyFee = monthlyFee;
			_adColonyAppId = adColonyAppId;
			_adColonyZoneId = adColonyZoneId;
			_appliPromotionAppId = appliPromotionAppId;
			_appliPromotionTriggerKey = appliPromotionTriggerKey;
			_appliPromotionSecretKey = appliPromotionSecretKey;
		}

		/**
		 * Linear search for an exact package-name match; returns null when no entry's package
		 * equals it.
		 */
		public static TweechaClientType get(Context context) {
			String currentPackageName = context.getPackageName();

			for (TweechaClientType clientType : TweechaClientType.values()) {
				if (StringUtils.equals(clientType._packageName,
								currentPackageName)) {
					return clientType;
				}
			}

			return null;
		}

		/**
		 * Strips every tag non-greedily and then each " NEW" before matching. For example,
		 * "<b>tweecha4jp</b> NEW" becomes "tweecha4jp" and returns tweecha4jp. The plain edition
		 * matches only "tweecha for android", and a null label throws.
		 */
		public static TweechaClientType get(String clientName) {
			clientName = clientName.replaceAll("<.*?>", "")
							.replace(" NEW", "");

			for (TweechaClientType clientType : TweechaClientType.values()) {
				if (StringUtils.equals(clientType._clientName, clientName)) {
					return clientType;
				}
			}

			return null;
		}

		/**
		 * Picks one of two key sets depending on whether TweechaSignatureUtils accepts the
		 * signature, and that check runs on every call. With the four current constants the
		 * default branches are never reached; they throw if a constant is added without a case.
		 */
		public String getConsumerKey(Context context) {
			boolean isValidSignature =
							TweechaSignatureUtils.isValidSignature(context);

			String consumerKey;

			if (isValidSignature == false) {
				switch (this) {
					case tweecha:
						consumerKey = "YOUR_FALLBACK_CONSUMER_KEY_TWEECHA";
					break;

					case tweechaPrime:
						consumerKey = "YOUR_FALLBACK_CONSUMER_KEY_TWEECHA_PRIME";
					break;

					case tweecha4jp:
						consumerKey = "YOUR_FALLBACK_CONSUMER_KEY_TWEECHA_4JP";
					break;

					case tweechaPrime4jp:
						consumerKey = "YOUR_FALLBACK_CONSUMER_KEY_TWEECHA_PRIME_4JP";
					break;

					default:
						throw new IllegalStateException("unknow: " + name());
				}
			}
			else {
				switch (this) {
					case tweecha:
						consumerKey = "YOUR_CONSUMER_KEY_TWEECHA";
					break;

					case tweechaPrime:
						consumerKey = "YOUR_CONSUMER_KEY_TWEECHA_PRIME";
					break;

					case tweecha4jp:
						consumerKey = "YOUR_CONSUMER_KEY_TWEECHA_4JP";
					break;

					case tweechaPrime4jp:
						consumerKey = "YOUR_CONSUMER_KEY_TWEECHA_PRIME_4JP";
					break;

					default:
						throw new IllegalStateException("unknow: " + name());
				}
			}

			return consumerKey;
		}

		/**
		 * Uses the same selection as getConsumerKey, so a new constant needs a case in both
		 * switches of both methods.
		 */
		public String getConsumerSecret(Context context) {
			boolean isValidSignature =
							TweechaSignatureUtils.isValidSignature(context);

			String consumerSecret;

			if (isValidSignature == false) {
				switch (this) {
					case tweecha:
						consumerSecret =
										"YOUR_FALLBACK_CONSUMER_SECRET_TWEECHA";
					break;

					case tweechaPrime:
						consumerSecret =
										"YOUR_FALLBACK_CONSUMER_SECRET_TWEECHA_PRIME";
					break;

					case tweecha4jp:
						consumerSecret =
										"YOUR_FALLBACK_CONSUMER_SECRET_TWEECHA_4JP";
					break;

					case tweechaPrime4jp:
						consumerSecret =
										"YOUR_FALLBACK_CONSUMER_SECRET_TWEECHA_PRIME_4JP";
					break;

					default:
						throw new IllegalStateException("unknow: " + name());
				}
			}
			else {
				switch (this) {
					case tweecha:
						consumerSecret =
										"bCcaquDxGUBWXvJhmdAQOQxnpUh6r5dmdkkoMSVsrchze3oCW/S5tbQexKXNRqXbEadTyD4MrFicsK65aaQrqA==";
					break;

					case tweechaPrime:
						consumerSecret =
										"Z8HC1y95fbddc8BfYDPC0kpW0aB/YinY6RZiKMeoZa9HMh7ZjihydBfm4X/VMqvcAmHu1EvcRzNi/CDEcrM87w==";
					break;

					case tweecha4jp:
						consumerSecret =
										"HCaaQfl9+GHz7SJBxcBmDKJyGgNUL/Pm8NzSNfQ8jUxiIqCnhCJ4Y7dkfunm9uHDYCv6/sqkNS7hPczNCvsngQ==";
					break;

					case tweechaPrime4jp:
						consumerSecret =
										"HW07NGgluzsFNf4uw7NAAVZgDCG1a8dv+8uCmxslVgM4MpP76IJxP8s4SajooMuOzGAZqXpc14dK48wmzyPv1A==";
					break;

					default:
						throw new IllegalStateException("unknow: " + name());
				}
			}

			return consumerSecret;
		}
	}
}

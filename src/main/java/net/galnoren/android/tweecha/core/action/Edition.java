/*
 * Maps each app package to a fixed bundle of per-build settings: package name, optional license
 * key, display label, icon, tier, donation price, and ad and store identifiers. detect looks the
 * bundle up by the running Context's package name. fromName looks it up by a label that may carry
 * HTML tags or a " NEW" suffix. Both return null when nothing matches. getStoreSecret and
 * getStoreToken return a per-constant literal after branching on
 * SignatureChecker.isSignatureValid, so every call reruns that check.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.Context;

import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.text.StringUtils;

/**
 * translate a package name into the different property holder
 */
public enum Edition {

	/**
	 * Non-prime editions have no license key (null), tier 1 and donation price 0; the prime
	 * editions have tier 2 and prices 150 and 200.
	 */
	tweecha(
		"net.galnoren.android.tweecha",
		null,
		"tweecha for android",
		DrawableResourceIds.icon_tweecha,
		1,
		0,
		"YOUR_BANNER_AD_UNIT_ID",
		"YOUR_INTERSTITIAL_AD_UNIT_ID",
		"YOUR_APP_ID",
		"YOUR_ZONE_ID",
		"YOUR_PRIMARY_SKU",
		"YOUR_SECONDARY_SKU",
		"YOUR_TERTIARY_SKU"),

	tweechaPrime(
		"net.galnoren.android.tweecha.prime",
		"YOUR_LICENSE_KEY",
		"tweechaPrime",
		DrawableResourceIds.icon_tweecha_prime,
		2,
		150,
		"YOUR_BANNER_AD_UNIT_ID",
		"YOUR_INTERSTITIAL_AD_UNIT_ID",
		"YOUR_APP_ID",
		"YOUR_ZONE_ID",
		"YOUR_PRIMARY_SKU",
		"YOUR_SECONDARY_SKU",
		"YOUR_TERTIARY_SKU"),

	tweecha4jp(
		"net.galnoren.android.tweecha.forjapan",
		null,
		"tweecha4jp",
		DrawableResourceIds.icon_tweecha_4jp,
		1,
		0,
		"YOUR_BANNER_AD_UNIT_ID",
		"YOUR_INTERSTITIAL_AD_UNIT_ID",
		"YOUR_APP_ID",
		"YOUR_ZONE_ID",
		"YOUR_PRIMARY_SKU",
		"YOUR_SECONDARY_SKU",
		"YOUR_TERTIARY_SKU"),

	tweechaPrime4jp(
		"net.galnoren.android.tweecha.prime.forjapan",
		"YOUR_LICENSE_KEY",
		"tweechaPrime4jp",
		DrawableResourceIds.icon_tweecha_prime_4jp,
		2,
		200,
		"YOUR_BANNER_AD_UNIT_ID",
		"YOUR_INTERSTITIAL_AD_UNIT_ID",
		"YOUR_APP_ID",
		"YOUR_ZONE_ID",
		"YOUR_PRIMARY_SKU",
		"YOUR_SECONDARY_SKU",
		"YOUR_TERTIARY_SKU");

	/**
	 * Gets the edition matching the package name given, if any
	 *
	 * @param context the context to ask the package name for, if any
	 * @return an edition matching the context's package name, or null if no matches were found
	 */
	public static Edition detect(final Context context) {
		// Matching needs exact equality with packageName: "net.galnoren.android.tweecha.prime"
		// gives tweechaPrime, and a package with any other text, such as an extra suffix, gives
		// null.
		final String packageName = context.getPackageName();

		for(Edition edition : values()) {
			if(StringUtils.isEqual(edition.packageName, packageName))
				return edition;
		}

		return null;
	}

	/**
	 * Gets the edition matching the name given, if any
	 *
	 * @param editionName the name of the edition to return
	 * @return an edition matching the name given, or null
	 */
	public static Edition fromName(final String editionName) {
		// The lazy pattern removes each tag on its own before " NEW" is dropped, so
		// "<b>tweechaPrime</b> NEW" becomes "tweechaPrime". A null editionName throws here before
		// the loop runs.
		final String _name = editionName.replaceAll("<.*?>","").replace(" NEW", "");

		for(Edition edition : values()) {
			// Compared with label, not the enum name, so "tweecha for android" finds tweecha while
			// "tweecha" finds nothing.
			if(StringUtils.isEqual(edition.label, _name))
				return edition;
		}

		return null;
	}

	public final String packageName;
	public final String licenseKey;
	public final String label;
	public final int iconRes;
	public final int tier;
	/**
	 * Shown by EditionUtil.startPrimePurchase in its confirm message, next to the edition's enum
	 * name.
	 */
	public final int donationPrice;
	public final String bannerAdUnit;
	public final String interstitialAdUnit;
	public final String appId;
	public final String zoneId;
	public final String primarySku;
	public final String secondarySku;
	public final String tertiarySku;

	Edition(final String packageName, final String licenseKey, final String label, final int iconRes, final int tier, final int donationPrice, final String bannerAdUnit, final String interstitialAdUnit, final String appId, final String zoneId, final String primarySku, final String secondarySku, final String tertiarySku) {
		this.packageName = packageName;
		this.licenseKey = licenseKey;
		this.label = label;
		this.iconRes = iconRes;
		this.tier = tier;
		this.donationPrice = donationPrice;
		this.bannerAdUnit = bannerAdUnit;
		this.interstitialAdUnit = interstitialAdUnit;
		this.appId = appId;
		this.zoneId = zoneId;
		this.primarySku = primarySku;
		this.secondarySku = secondarySku;
		this.tertiarySku = tertiarySku;
	}

	public String getStoreSecret(Context context) {
		String result = null;
		// Which switch runs depends on the signature check, which may also write the accepted
		// signature to preferences (see SignatureChecker).
		if(!SignatureChecker.isSignatureValid(context)) {
			switch(this) {
			case tweecha:
				result = "YOUR_STORE_SECRET";
				break;
			case tweechaPrime:
				result = "YOUR_STORE_SECRET";
				break;
			case tweecha4jp:
				result = "YOUR_STORE_SECRET";
				break;
			case tweechaPrime4jp:
				result = "YOUR_STORE_SECRET";
				break;
			// Every constant has a case, so default is reached only if a constant is added to the
			// enum without a matching case here; the same holds for each switch in getStoreToken.
			default:
				throw new IllegalStateException("unknow: " + name());
			}
		} else {
			switch(this) {
			case tweecha:
				result = "YOUR_STORE_SECRET";
				break;
			case tweechaPrime:
				result = "YOUR_STORE_SECRET";
				break;
			case tweecha4jp:
				result = "YOUR_STORE_SECRET";
				break;
			case tweechaPrime4jp:
				result = "YOUR_STORE_SECRET";
				break;
			default:
				throw new IllegalStateException("unknow: " + name());
			}
		}
		return result;
	}

	public String getStoreToken(Context context) {
		String result = null;
		// Same shape as getStoreSecret: the signature check decides which of the two per-edition
		// literal sets is returned.
		if(!SignatureChecker.isSignatureValid(context)) {
			switch(this) {
			case tweecha:
				result = "YOUR_STORE_TOKEN";
				break;
			case tweechaPrime:
				result = "YOUR_STORE_TOKEN";
				break;
			case tweecha4jp:
				result = "YOUR_STORE_TOKEN";
				break;
			case tweechaPrime4jp:
				result = "YOUR_STORE_TOKEN";
				break;
			default:
				throw new IllegalStateException("unknow: " + name());
			}
		} else {
			switch(this) {
			case tweecha:
				result = "bCcaquDxGUBWXvJhmdAQOQxnpUh6r5dmdkkoMSVsrchze3oCW/S5tbQexKXNRqXbEadTyD4MrFicsK65aaQrqA==";
				break;
			case tweechaPrime:
				result = "68dvkPk+wwRo52L+nFXmZhPI3bZbAVzb9enwjf7PiZyBiaKqfEAnJI3aHmX4HToEvKmvMzfpg2PkTVghv3YzWQ==";
				break;
			case tweecha4jp:
				result = "HCaaQfl9+GHz7SJBxcBmDKJyGgNUL/Pm8NzSNfQ8jUxiIqCnhCJ4Y7dkfunm9uHDYCv6/sqkNS7hPczNCvsngQ==";
				break;
			case tweechaPrime4jp:
				result = "/cJYYyNkQA4SXnDQZRaWyK836A9wBFPWruNkhOyzGYV2Pm0VHmj0wx+GeS0BABsnVqfCKU/RpR9BS44FyjRdHw==";
				break;
			default:
				throw new IllegalStateException("unknow: " + name());
			}
		}
		return result;
	}

}

/*
 * Works out which edition of the app is running and derives per-edition values from it. Prime
 * status comes from the package name, while PrimePlus comes from a billing check that getAppType
 * consults first. getAppType's AppType then supplies the app name, the maximum account count and
 * the ad-free hours. ClientType maps a client name, with markup stripped, to a number of gift
 * days. The setAppTitle overloads put the app name in front of an activity title and apply the
 * theme's title colour.
 */
package net.galnoren.android.tweecha.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import net.galnoren.android.tweecha.ThemeUtils;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.util.StringUtils;

/**
 * prime版とそうじゃない版の振り分けと、その対策などをします。
 */
public final class TweechaPrimeUtils {

    public static final String APP_NAME_TWEECHA = "tweecha";
    public static final String APP_NAME_TWEECHA_PRIME = "tweechaPrime";
    public static final String APP_NAME_TWEECHA_PRIME_PLUS = "tweechaPrime+";
    public static final String APP_CLIENT_NAME_TWEECHA = "tweecha for android";
    public static final String APP_CLIENT_NAME_TWEECHA_PRIME = APP_NAME_TWEECHA_PRIME;

    /**
     * _giftDays holds the number of days linked to each client name. get returns null when no name
     * matches.
     */
    public enum ClientType {
        tweecha(TweechaPrimeUtils.APP_CLIENT_NAME_TWEECHA, 7),
        tweechaPrime(TweechaPrimeUtils.APP_CLIENT_NAME_TWEECHA_PRIME, 10),
        ;

        public final String _clientName;
        public final int _giftDays;

        ClientType(String clientName, int giftDays) {
            _clientName = clientName;
            _giftDays = giftDays;
        }

        public static ClientType get(String clientName) {
            // The lazy pattern removes each tag separately, so "<a href=x>tweecha for android</a>"
            // reduces to "tweecha for android" before the comparison.
            final String clientName2 = clientName.replaceAll("<.*?>", "");
            for (final ClientType type : values()) {
                if (StringUtils.equals(type._clientName, clientName2)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * _disappearAdsHours is in hours; for example, Normal's 3 * 24 is 72 and Prime's 5 * 24 is
     * 120.
     */
    public enum AppType {
        Normal(false, APP_NAME_TWEECHA, 3, 3 * 24),
        Prime(true, APP_NAME_TWEECHA_PRIME, 1, 5 * 24),
        PrimePlus(true, APP_NAME_TWEECHA_PRIME_PLUS, 5, 5 * 24),
        ;

        public final boolean _isPrime;
        public final String _title;
        public final int _maxAccount;
        public final int _disappearAdsHours;

        AppType(boolean isPrime, String title, int maxAccount, int disappearAdsHours) {
            _isPrime = isPrime;
            _title = title;
            _maxAccount = maxAccount;
            _disappearAdsHours = disappearAdsHours;
        }
    }

    private TweechaPrimeUtils() {
    }

    /**
     * <p>primeバージョンかそうでないかを返します。
     */
    public static boolean isPrime(Context context) {
        // Compares only the package name; PrimePlus status is not part of this check.
        return "net.galnoren.android.tweecha.prime".equals(context.getPackageName());
    }

    /**
     * <p>アプリ名を返します。
     */
    public static String getAppName(Context context) {
        return getAppType(context)._title;
    }

    /**
     * <p>アプリのアイコンを返します。</p>
     */
    public static Drawable getIcon(Context context) {
        return TweechaUtils.getIcon(context, getIconResourceId(context));
    }

    /**
     * <p>アプリのアイコンのリソースIDを返します。</p>
     */
    public static int getIconResourceId(Context context) {
        // The icon depends only on the package, so a PrimePlus purchase made in the normal package
        // still shows the normal icon.
        final int iconId = isPrime(context) ? R.drawable.icon_tweecha_prime
                : R.drawable.icon_tweecha;
        return iconId;
    }

    /**
     * アプリ名+指定されたタイトルをタイトルバーに表示します。
     */
    public static void setAppTitle(Activity activity, String title) {
        final String appName = getAppName(activity);
        // Removes "tweecha:" and any spaces after it, so "tweecha:  Home" becomes "Home" before
        // the current app name is added back.
        final String title2 = title.replaceAll("tweecha:[ ]*", "");
        activity.setTitle(appName + ": " + title2);
        ThemeUtils.setAppTitleColor(activity);
    }

    /**
     * アプリ名+指定されたタイトルをタイトルバーに表示します。
     */
    public static void setAppTitle(Activity activity, int resId) {
        final String title = activity.getResources().getString(resId);
        setAppTitle(activity, title);
    }

    /**
     * アプリ名+指定されたタイトルをタイトルバーに表示します。
     */
    public static void setAppTitle(Activity activity) {
        // Rebuilds the title from the one the activity already shows, running it through the same
        // prefix handling.
        final String currentTitle = activity.getTitle().toString();
        setAppTitle(activity, currentTitle);
    }

    /**
     * <p>
     * アプリのタイプを返します。
     * </p>
     */
    public static AppType getAppType(Context context) {
        // PrimePlus is checked first, so the purchase takes precedence over the package-based
        // Prime check.
        if (TweechaBillingUtils.isPrimePlus(context)) {
            return AppType.PrimePlus;
        } else if (isPrime(context)) {
            return AppType.Prime;
        } else {
            return AppType.Normal;
        }
    }

    public static int getMaxAccount(Context context) {
        return getAppType(context)._maxAccount;
    }

    public static int getDisappearAdsHours(Context context) {
        return getAppType(context)._disappearAdsHours;
    }

    public static boolean isPrimePlus(Context context) {
        return AppType.PrimePlus == getAppType(context);
    }
}

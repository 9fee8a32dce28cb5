/*
 * Static helpers for activities: theme and locale from settings, toolbar setup, market and URL
 * intents, package checks with an install prompt, external storage folders, version strings and
 * SDK tests. No state is kept; each method works from the Context or Activity passed in. Install
 * checks chain: checkPackageOrPrompt calls isPackageInstalled, which for a missing package either
 * opens the market page or first asks through DialogHelper.showConfirm with a
 * MarketRedirectListener. buildAppInfo supplies the app and device line used in DialogHelper's
 * error text.
 */
package net.galnoren.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.galnoren.android.ResourceIds;
import net.galnoren.text.StringUtils;

public final class AppUtils
{
    public static void applyTheme(Context context, int light, int dark)
    {
        // Any stored value other than exactly "Light", including an unset key, selects dark.
        context.setTheme(isLightTheme(context) ? light : dark);
    }

    public static Boolean isLightTheme(Context context)
    {
        return "Light".equals(getColorTheme(context));
    }

    public static String getColorTheme(Context context)
    {
        return (PreferenceManager.getDefaultSharedPreferences(context).getString(
                "color_theme", null));
    }

    public static void applyWindowFlag(Activity activity, boolean flag)
    {
        if (flag)
        {
            // isSdkAtMost(GINGERBREAD_MR1) is true through API 10, so hardware acceleration is set
            // only from API 11 on; a false flag does nothing at all.
            if (!isSdkAtMost(Build.VERSION_CODES.GINGERBREAD_MR1))
            {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
    }

    public static void enableIndeterminateProgress(android.support.v7.app.AppCompatActivity activity, boolean flag)
    {
        if (flag)
        {
            // Both the support and platform requests are made; window features must be requested
            // before the content view is set.
            activity.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            activity.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
    }

    public static void setupToolbar(android.support.v7.app.AppCompatActivity activity, int id, Boolean visible, Drawable logo)
    {
        Toolbar toolbar = (Toolbar) activity.findViewById(id);
        if (toolbar != null)
        {
            activity.setSupportActionBar(toolbar);
            // visible is unboxed here, so it must not be null.
            if (!visible)
            {
                toolbar.setVisibility(View.GONE);
            }
            else
            {
                toolbar.setVisibility(View.VISIBLE);
                if (logo != null)
                {
                    toolbar.setLogo(logo);

                    // Looks for the ImageView holding the logo by exact class and by the same
                    // Drawable instance, then sizes it to 30dp square with 4dp right padding;
                    // subclasses of ImageView are skipped.
                    for (int i = 0; i < toolbar.getChildCount(); i++)
                    {
                        View child = toolbar.getChildAt(i);
                        if (ImageView.class == child.getClass())
                        {
                            ImageView v = (ImageView) child;

                            if (logo == v.getDrawable())
                            {
                                int size = 30;
                                ViewGroup.LayoutParams param = v.getLayoutParams();
                                param.width = param.height = dpToPx(activity, size);
                                v.setPadding(0, 0, dpToPx(activity, 4), 0);
                            }
                        }
                    }
                }
            }
        }
    }

    public static int dpToPx(Context context, int dp)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 30dp at density 2.625 is 78.75, and
        // adding 0.5 truncates to 79 instead of 78.
        return (int) (dp * density + 0.5f);
    }

    public static ListAdapter getBaseAdapter(ListView list)
    {
        ListAdapter listAdapter;
        // Lists with header or footer views wrap the caller's adapter in a HeaderViewListAdapter;
        // this returns that inner adapter, or otherwise whatever getAdapter returns, including
        // null.
        if ((list.getAdapter() instanceof HeaderViewListAdapter))
        {
            listAdapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        }
        else
        {
            listAdapter = list.getAdapter();
        }
        return listAdapter;
    }

    public static void openUrl(Activity activity, String url)
    {
        Uri uri = Uri.parse(url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static Uri buildMarketDetailsUri(String packageName)
    {
        // The package name is appended as is, without the encoding openMarketSearch applies.
        return Uri.parse("market://details?id=" + packageName);
    }

    public static void openMarketDetails(Activity activity, String packageName)
    {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, buildMarketDetailsUri(packageName)));
    }

    public static void openOwnMarketPage(Activity activity)
    {
        openMarketDetails(activity, activity.getPackageName());
    }

    public static void openMarketSearch(Activity activity, String word)
    {
        // Uri.encode escapes spaces and reserved characters, e.g. "a b" becomes "a%20b".
        Uri uri = Uri.parse("market://search?q=" + Uri.encode(word));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void showInstallConfirm(final Activity activity, String packageName,
                                          String question, boolean finish)
    {
        // The listener opens the market page on the positive button and, when finish is true,
        // finishes the activity after either button.
        DialogHelper.showConfirm(activity, question, new MarketRedirectListener(activity, packageName, finish));
    }

    public static void promptInstall(final Activity activity, String packageName, String question)
    {
        showInstallConfirm(activity, packageName, question, false);
    }

    public static boolean isPackageInstalled(final Activity activity, String packageName,
                                             boolean prompt, String message)
    {
        boolean result = false;
        try
        {
            // Only existence is tested: an absent package throws NameNotFoundException, which
            // turns into false. With prompt set, a null message opens the market page at once, and
            // any other message asks first in a confirm dialog.
            activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            result = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            result = false;
            if (prompt)
            {
                if (message == null)
                {
                    openMarketDetails(activity, packageName);
                }
                else
                {
                    promptInstall(activity, packageName, message);
                }
            }
        }
        return result;
    }

    public static boolean checkPackageOrPrompt(Activity activity, String packageName, String appName)
    {
        // The message comes from a format resource with appName filled in, so this path always
        // asks before redirecting.
        return (isPackageInstalled(activity, packageName, true,
                activity.getString(net.galnoren.android.ResourceIds.confirm_install_app, appName)));
    }

    public static void shareToGoogleTranslate(Activity activity, String appName, String text, String from, String to)
    {
        // When the translate app is missing, the user is prompted and nothing is sent.
        if (isPackageInstalled(activity, "com.google.android.apps.translate", true, appName))
        {
            // Setting the package sends the plain-text ACTION_SEND to that app only, with no
            // chooser.
            Intent intent = new Intent();
            intent.setPackage("com.google.android.apps.translate");
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(intent);
        }
    }

    public static void translateToLocale(Activity activity, String appName, String text)
    {
        shareToGoogleTranslate(activity, appName, text, "auto", Locale.getDefault().getLanguage());
    }

    public static boolean isSdCardMounted()
    {
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    public static File getOrCreateSdCardDir(final Context context, String dirPath)
    {
        File result = null;
        // Unmounted storage shows an alert and returns null, so callers must check for null.
        if (!isSdCardMounted())
        {
            DialogHelper.showAlert(context, "SD card is not mounted.");
        }
        else
        {
            result = new File(Environment.getExternalStorageDirectory(), dirPath);
            // mkdirs also creates missing parents; its result is not checked, so the File is
            // returned whether the directory existed, was made, or could not be made.
            result.mkdirs();
        }
        return result;
    }

    public static void restartActivity(Activity activity, boolean showMessage, String message)
    {
        // Finishing and then starting a new instance of the same class relaunches the screen; the
        // new intent is a plain one, so extras of the old intent are not carried over.
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));

        if (showMessage)
        {
            DialogHelper.showToast(activity, message);
        }
    }

    public static void showContextMenuFor(Activity activity, View view)
    {
        // Registering, opening and unregistering in one go shows the menu now without leaving the
        // view registered for long presses.
        activity.registerForContextMenu(view);
        activity.openContextMenu(view);
        activity.unregisterForContextMenu(view);
    }

    public static void enableFullscreen(android.support.v7.app.AppCompatActivity activity)
    {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setLocale(Context context, String language)
    {
        // A null or empty language leaves everything unchanged.
        if (!StringUtils.isEmpty(language))
        {
            // "-" selects the system language
            if ("-".equals(language))
            {
                context.getResources();
                language = getSystemLanguage();
            }

            Locale.getDefault().getLanguage();
            // Both the JVM default locale and this context's resource configuration are set, so
            // string formatting and resource lookups agree on the language.
            Locale lane = new Locale(language);
            Locale.setDefault(lane);

            Configuration config = context.getResources().getConfiguration();
            config.locale = lane;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }
    }

    public static String getSystemLanguage()
    {
        // System resources reflect the device setting, not changes made through setLocale on app
        // resources.
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    public static boolean handleMenuKey(Menu menu, KeyEvent event, int id)
    {
        boolean result = false;
        if ((menu != null))
        {
            // Both the down and up events of the menu key return true, so the key is consumed, but
            // the item fires only on up, once per press; a null menu or another key returns false.
            if (KeyEvent.KEYCODE_MENU == event.getKeyCode())
            {
                if (KeyEvent.ACTION_UP == event.getAction())
                {
                    menu.performIdentifierAction(id, 0);
                }
                result = true;
            }
        }
        return (result);
    }

    public static String buildAppInfo(Context context, String name)
    {
        int code = 0;
        String version = "";
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionName;
            code = info.versionCode;
            if (name == null)
            {
                // Without a name, the package name with its prefix removed is used.
                name = info.packageName.replace("net.galnoren.android.", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Yields name version(code)/manufacturer model/release(sdk), e.g. "app 1.2(12)/Maker
        // Phone/9(28)"; if package info fails, version is empty and code is 0.
        return (String.format("%s %s(%s)/%s %s/%s(%s)", name, version, code,
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT));
    }

    public static boolean isJapaneseLocale()
    {
        // Only language codes are compared, so any Japanese region matches.
        return StringUtils.isEqual(Locale.JAPANESE.getLanguage(), Locale.getDefault().getLanguage());
    }

    public static void setToolbarLogo(android.support.v7.app.AppCompatActivity activity, int toolbarId, int logoId)
    {
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        if (toolbar != null)
        {
            toolbar.setLogo(logoId);
        }
    }

    public static String lookupArrayEntry(Context context, int keysId, int valuesId, String key)
    {
        String result = "";

        Resources resources = context.getResources();
        List<String> entries = Arrays.asList(resources.getStringArray(keysId));
        String[] values = resources.getStringArray(valuesId);

        // Keys and values are paired by index, so values needs at least as many entries as keys; a
        // key that is not found yields the empty string.
        int index = entries.indexOf(key);
        if (0 <= index)
        {
            result = values[index];
        }
        return (result);
    }

    public static boolean isSdkAtLeast(int value)
    {
        // Inclusive: at exactly API n, both isSdkAtLeast(n) and isSdkAtMost(n) are true.
        return (value <= Build.VERSION.SDK_INT);
    }

    public static boolean isSdkAtMost(int value)
    {
        return value >= Build.VERSION.SDK_INT;
    }

    public static boolean isHoneycombOrNewer()
    {
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static void showPopupMenu(Context context, View anchor, int resId, PopupMenu.OnMenuItemClickListener listener)
    {
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenuInflater().inflate(resId, menu.getMenu());
        menu.setOnMenuItemClickListener(listener);
        menu.show();
    }

    public static String getAppSignature(Context context)
    {
        String result;
        try
        {
            PackageInfo packageInfo = (context == null) ? null : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // A null context gives the empty string and a missing package gives "unknown";
            // otherwise the result is the first signature's hex characters.
            result = (packageInfo == null) ? "" : packageInfo.signatures[0].toCharsString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            result = "unknown";
        }
        return result;
    }

    public static void lockCurrentOrientation(Activity activity)
    {
        int or = activity.getResources().getConfiguration().orientation;

        // Only portrait and landscape are locked; any other value leaves the requested orientation
        // untouched.
        switch (or)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }
}

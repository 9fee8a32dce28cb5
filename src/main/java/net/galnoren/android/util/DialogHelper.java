/*
 * Shows toasts and alert, confirm and progress dialogs, and builds error text that is both logged
 * and returned. Every show method funnels into showDialog, which switches on DialogType and
 * returns the dialog as an Object for the wrapper to cast; the Toast branch returns null, so
 * Toast-based wrappers return null. The static icon, when set, overrides the per-type icon for all
 * later dialogs. buildErrorMessage pulls app and device details from AppUtils.buildAppInfo and
 * uses the first app frame in the stack trace as the location.
 */
package net.galnoren.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import net.galnoren.android.ResourceIds;
import net.galnoren.android.log.Logger;
import net.galnoren.text.StringUtils;

public final class DialogHelper
{
    /**
     * Shared by all callers; null means each type keeps its platform icon.
     */
    public static Drawable icon = null;

    public static Object showDialog(DialogType type, final Context context, String message,
                                    DialogInterface.OnClickListener listener)
    {
        String title;
        // Info icon by default; Alert and Error switch to the alert icon.
        int icon = android.R.drawable.ic_dialog_info;

        switch (type)
        {
            case Toast:
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                return (null);
            case Confirm:
            case ConfirmYesNo:
                title = context.getString(ResourceIds.dialog_title_confirm);
                break;
            case Alert:
                title = context.getString(ResourceIds.dialog_title_alert);
                icon = android.R.drawable.ic_dialog_alert;
                break;
            case Error:
                title = context.getString(ResourceIds.dialog_title_error);
                icon = android.R.drawable.ic_dialog_alert;
                break;
            case Infomation:
            // Information and any type without its own case share the info title; Progress still
            // reaches its own case, because where default is placed does not affect matching.
            default:
                title = context.getString(ResourceIds.dialog_title_information);
                break;
            case Progress:
                ProgressDialog loading = new ProgressDialog(context);
                if (DialogHelper.icon != null)
                {
                    loading.setIcon(DialogHelper.icon);
                }
                loading.setTitle(context.getString(ResourceIds.dialog_title_progress));
                loading.setMessage(message);
                loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Exceptions from show are printed and the dialog is still returned.
                try
                {
                    loading.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return (loading);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (DialogHelper.icon != null)
        {
            builder.setIcon(DialogHelper.icon);
        }
        else
        {
            builder.setIcon(icon);
        }

        builder.setTitle(title);
        builder.setMessage(message);

        if (listener == null)
        {
            // With no listener, every button simply dismisses.
            listener = new DismissListener();
        }

        builder.setPositiveButton(context.getString(ResourceIds.label_ok), listener);
        // Confirm adds Cancel beside OK. For ConfirmYesNo, the second setPositiveButton replaces
        // OK with Yes; one listener serves both buttons, so it must tell them apart by which, e.g.
        // with isPositiveResult.
        if (DialogType.Confirm == type)
        {
            builder.setNegativeButton(context.getString(ResourceIds.label_cancel), listener);
        }
        else if (DialogType.ConfirmYesNo == type)
        {
            builder.setPositiveButton(context.getString(ResourceIds.label_yes), listener);
            builder.setNegativeButton(context.getString(ResourceIds.label_no), listener);
        }

        AlertDialog dialog = null;
        try
        {
            // If show throws, null is returned.
            dialog = builder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return (dialog);
    }

    public static void showNotImplemented(Context context)
    {
        showToast(context, context.getText(ResourceIds.info_not_implemented).toString());
    }

    public static void showToast(Context context, String message)
    {
        showDialog(DialogType.Toast, context, message, null);
    }

    public static AlertDialog showWarning(Context context, String message)
    {
        // Uses the Toast type, so the result is null and the prefixed message appears as a long
        // toast.
        return ((AlertDialog) showDialog(DialogType.Toast, context, "WARNING: " + message, null));
    }

    public static AlertDialog showWarningFor(Context context, Throwable e, String title)
    {
        // Also a toast, so null is returned; buildErrorMessage logs the text as well.
        return ((AlertDialog) showDialog(DialogType.Toast, context,
                buildErrorMessage(context, MessageLevel.Warning, e, title), null));
    }

    public static AlertDialog showErrorFor(Context context, Throwable e, String title)
    {
        return ((AlertDialog) showDialog(DialogType.Toast, context,
                buildErrorMessage(context, MessageLevel.Error, e, title), null));
    }

    public static ProgressDialog showProgress(Context context, String message)
    {
        return ((ProgressDialog) showDialog(DialogType.Progress, context, message, null));
    }

    public static AlertDialog showInfo(Context context, String message)
    {
        return ((AlertDialog) showDialog(DialogType.Infomation, context, message, null));
    }

    public static AlertDialog showInfoWithAction(Context context, String message,
                                                 DialogInterface.OnClickListener listener)
    {
        return ((AlertDialog) showDialog(DialogType.Infomation, context, message, listener));
    }

    public static AlertDialog showAlert(Context context, String message)
    {
        return ((AlertDialog) showDialog(DialogType.Alert, context, message, null));
    }

    public static AlertDialog showAlertWithAppInfo(Context context, String message)
    {
        // The app and device line from buildAppInfo goes first.
        return showAlert(context, AppUtils.buildAppInfo(context, null) + "\n" + message); //$NON-NLS-1$
    }


    public static AlertDialog showAlertFor(Context context, Throwable e, String title)
    {
        return (showAlert(context, buildErrorMessage(context, MessageLevel.Warning, e, title)));
    }

    public static AlertDialog showErrorDialogFor(Context context, Throwable e, String title)
    {
        return ((AlertDialog) showDialog(DialogType.Error, context,
                buildErrorMessage(context, MessageLevel.Error, e, title), null));
    }

    public static AlertDialog showErrorDetail(Context context, String name, String method, String message)
    {
        // The dialog text is the single-line log entry from buildShortLog.
        return ((AlertDialog) showDialog(DialogType.Error, context,
                buildShortLog(context, MessageLevel.Warning, name, method, message), null));
    }

    public static AlertDialog showConfirm(Context context, String message,
                                          DialogInterface.OnClickListener listener)
    {
        return ((AlertDialog) showDialog(DialogType.Confirm, context, message, listener));
    }

    public static AlertDialog showConfirmYesNo(Context context, String message,
                                               DialogInterface.OnClickListener listener)
    {
        return ((AlertDialog) showDialog(DialogType.ConfirmYesNo, context, message, listener));
    }

    public static String buildErrorMessage(Context context, MessageLevel level, Throwable e, String title)
    {
        // Printing the trace is a side effect of every call; e must not be null.
        e.printStackTrace();
        String prefix = "";
        if (MessageLevel.Error == level)
        {
            prefix = "ERROR";
        }
        else if (MessageLevel.Warning == level)
        {
            prefix = "WARN";
        }
        else
        {
            prefix = "???";
        }
        String message = "";
        StackTraceElement[] trace = e.getStackTrace();
        String className = "";
        // A non-empty title gets a trailing space to separate it from the exception class; null
        // becomes empty.
        if (!StringUtils.isEmpty(title))
        {
            title += " ";
        }
        else
        {
            title = "";
        }
        if (e.getMessage() != null)
        {
            message = " " + e.getMessage(); //$NON-NLS-1$
        }
        // The default location is the top frame as File:line, or empty when the trace has no
        // frames.
        if (1 <= trace.length)
        {
            className = trace[0].getFileName() + ":" + trace[0].getLineNumber(); //$NON-NLS-1$
        }

        // prefer the first frame from the app's own code
        for (StackTraceElement element : trace)
        {
            // The loop overrides the default only when some frame's class name contains the
            // package prefix.
            if (element.getClassName().contains("net.galnoren")) //$NON-NLS-1$
            {
                className = element.getFileName() + ":" + element.getLineNumber(); //$NON-NLS-1$ 
                break;
            }
        }

        // Matched by a substring of the class name; this text replaces the whole message, so
        // prefix, title and location are dropped.
        if (e.getClass().getName().contains("FileNotFoundException"))
        {
            message = context.getString(ResourceIds.error_file_not_found, message);
        }
        else if (e instanceof OutOfMemoryError)
        {
            // The out-of-memory text is placed before the title.
            String outOfMemory = context.getString(ResourceIds.error_out_of_memory);
            message = String.format("%s\n%s %s%s at %s %s",
                    AppUtils.buildAppInfo(context, null),
                    prefix, outOfMemory + title, e.getClass().getName(), className, message);
        }
        else
        {
            // Gives the app info line, then e.g. "ERROR Save java.io.IOException at Foo.java:42"
            // followed by the exception message, which keeps its own leading space.
            message = String.format("%s\n%s %s%s at %s %s",
                    AppUtils.buildAppInfo(context, null),
                    prefix, title, e.getClass().getName(), className, message);
        }

        // Every built message is logged at error level, whatever the level argument.
        Logger.error("net.galnoren_android", message);
        return (message);
    }

    public static String buildShortLog(Context context, MessageLevel level, String name,
                                       String method, String text)
    {
        String prefix;
        if (MessageLevel.Error == level)
        {
            prefix = "ERROR";
        }
        else if (MessageLevel.Warning == level)
        {
            prefix = "WARN";
        }
        else
        {
            prefix = "UNKNOWN";
        }

        // Stays "????" when package info cannot be read.
        String build = "????";
        try
        {
            build = Integer.toString(context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // e.g. Error level, build 12, name Db, method open and text failed give "ERROR-12-Db-open:
        // failed".
        String message = String.format("%s-%s-%s-%s: %s", prefix, build, name, method, text);
        Logger.error("net.galnoren_android", message);
        return message;
    }

    public static void dismissDialog(Object dialog)
    {
        if (dialog != null)
        {
            try
            {
                // The isShowing checks and the catch let this accept an already dismissed dialog
                // or any other object without throwing.
                if (dialog instanceof AlertDialog)
                {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    if (alertDialog.isShowing())
                    {
                        alertDialog.dismiss();
                    }
                }
                else if (dialog instanceof ProgressDialog)
                {
                    ProgressDialog progressDialog = (ProgressDialog) dialog;
                    if (progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPositiveResult(int which)
    {
        // OK and Yes both use the positive slot, so this is true for either.
        return (DialogInterface.BUTTON_POSITIVE == which);
    }
}

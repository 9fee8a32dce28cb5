/*
 * Shows the app's standard user messages as toasts, progress spinners or alert dialogs, and builds
 * the error text that goes into them. Every show helper funnels into showDialog, which picks icon,
 * title and buttons from the DialogType and returns whatever it created, so each wrapper casts
 * that result to its own return type. The error helpers first turn a Throwable, or a supplied
 * class name and line, into a logged message through getErrorMessage, then display it. The static
 * s_iconDrawable, when set, replaces the per-type icon on every progress and alert dialog built
 * here, and dismiss closes what showDialog returned.
 */
package net.galnoren.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import net.galnoren.android.R;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.util.StringUtils;

/**
 * アラートダイアログ関連ユーティリティ.
 */
public final class DialogUtils {
    /**
     * エラーダイアログ表示の種別.
     *
     */
    public enum ErrorType {
        /**
         * Chooses the tag getErrorMessage puts in the text: Error gives ERROR, Warning gives WARN.
         */
        Error,
        Warning,
    };

    /**
     * ダイアログの種類.
     * Infomation, Confirm, ConfirmYesNo, Alert, Error, Toast, Progress
     */
    public enum DialogType {
        /**
         * showDialog gives Infomation, Confirm and ConfirmYesNo the info icon and Alert and Error
         * the alert icon; Toast and Progress bypass the AlertDialog builder entirely.
         */
        Infomation,
        Confirm,
        ConfirmYesNo,
        Alert,
        Error,
        Toast,
        Progress
    };

    /**
     * Shared by all callers; when non-null it overrides the type-specific icon for alert and
     * progress dialogs, and it stays in effect until reassigned.
     */
    public static Drawable s_iconDrawable = null;

    private DialogUtils() {
    }

    /**
     * 汎用ダイアログ表示メソッド.
     *
     * <PRE>
     * Confirmの場合は、listenerに以下のように条件をつけて利用する。
     * if (DialogInterface.BUTTON_POSITIVE == which) {
     * if (DialogInterface.BUTTON_NEGATIVE == which) {
     * </PRE>
     *
     * AlertDialogはDialogInterfaceを継承する。
     *
     * @param type ダイアログ種別
     * @param ctx Context
     * @param message メッセージ
     * @param listener ダイアログの選択肢Listener(null許可)
     * @return
     */
    @SuppressWarnings("deprecation")
    public static Object showDialog(DialogType type, Context ctx,
            String message, OnClickListener listener) {
        // Every branch that breaks out of the switch assigns both iconId and title before the
        // builder uses them; Toast and Progress return early instead.
        int iconId;
        String title;

        switch (type) {
        case Infomation:
            iconId = android.R.drawable.ic_dialog_info;
            title = ctx.getString(R.string.dialog_title_information);
            break;
        case Alert:
            iconId = android.R.drawable.ic_dialog_alert;
            title = ctx.getString(R.string.dialog_title_alert);
            break;
        case Error:
            iconId = android.R.drawable.ic_dialog_alert;
            title = ctx.getString(R.string.dialog_title_error);
            break;
        case Toast:
            // The Toast path shows a long toast and returns null, so the wrappers that cast this
            // result to AlertDialog get null back.
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
            return null;
        case Progress:
            final ProgressDialog progressDialog = new ProgressDialog(ctx);
            if (s_iconDrawable != null) {
                progressDialog.setIcon(s_iconDrawable);
            }
            progressDialog.setTitle(ctx.getString(R.string.dialog_title_progress));
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // If show() throws, the exception is only printed and the unshown ProgressDialog is
            // still returned, so callers should pass it to dismiss rather than assume it is on
            // screen.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return progressDialog;
        case Confirm:
            iconId = android.R.drawable.ic_dialog_info;
            title = ctx.getString(R.string.dialog_title_confirm);
            break;
        case ConfirmYesNo:
            iconId = android.R.drawable.ic_dialog_info;
            title = ctx.getString(R.string.dialog_title_confirm);
            break;
        default:
            iconId = android.R.drawable.ic_dialog_info;
            title = ctx.getString(R.string.dialog_title_information);
            break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (s_iconDrawable != null) {
            builder.setIcon(s_iconDrawable);
        }
        else {
            builder.setIcon(iconId);
        }
        builder.setTitle(title);
        builder.setMessage(message);

        // Listenerがnullの場合
        if (listener == null) {
            // A null listener is replaced by one that dismisses the dialog, so the buttons set
            // below always get a listener.
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        // The same listener serves every button, so it has to tell them apart by the which
        // argument (see isPositive).
        builder.setPositiveButton(ctx.getString(R.string.label_ok), listener);
        if (DialogType.Confirm == type) {
            builder.setNegativeButton(ctx.getString(R.string.label_cancel),
                    listener);
        } else if (DialogType.ConfirmYesNo == type) {
            // For ConfirmYesNo this second positive-button call replaces the OK label set above
            // with Yes, leaving Yes/No; Confirm keeps OK and adds Cancel, and the other types show
            // OK alone.
            builder.setPositiveButton(ctx.getString(R.string.label_yes),
                    listener);
            builder.setNegativeButton(ctx.getString(R.string.label_no),
                    listener);
        }

        AlertDialog dialog = null;
        // If showing fails, the exception is printed and null is returned instead of a dialog.
        try {
            dialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Toast: 未実装情報メッセージ表示.
     *
     * @param ctx
     */
    public static void showNotImplementedToast(Context ctx) {
        showInfoToast(ctx, ctx.getText(R.string.info_not_implemented).toString());
    }

    /**
     * Toast: 情報メッセージ表示.
     *
     * @param ctx
     * @param message
     */
    public static void showInfoToast(Context ctx, String message) {
        showDialog(DialogType.Toast, ctx, message, null);
    }

    /**
     * Toast: Debug情報メッセージ表示.
     *
     * @param ctx
     * @param message
     */
    public static void showDebugToast(Context ctx, String message) {
        // Same output as showInfoToast: the message goes to a long toast unchanged.
        showDialog(DialogType.Toast, ctx, message, null);
    }

    /**
     * Toast: Warning情報メッセージ表示.
     *
     * @param ctx
     * @param message
     * @return
     */
    public static AlertDialog showWarningToast(Context ctx, String message) {
        // The Toast path of showDialog returns null, so this and the other toast wrappers declared
        // to return AlertDialog always return null; the prefix only marks the toast text.
        return (AlertDialog) showDialog(DialogType.Toast, ctx, "WARNING: " + message, null);
    }

    /**
     * Toast: Warning情報メッセージ表示.
     *
     * @param ctx
     * @param e
     * @param messageKeyword
     * @return
     */
    public static AlertDialog showWarningToast(Context ctx, Throwable e, String messageKeyword) {
        // getErrorMessage prints the Throwable's stack trace and logs the text before it is
        // toasted.
        return (AlertDialog) showDialog(DialogType.Toast, ctx,
                getErrorMessage(ctx, ErrorType.Warning, e, messageKeyword),
                null);
    }

    /**
     * Toast: Error情報メッセージ表示.
     *
     * @param ctx
     * @param e
     * @param messageKeyword
     * @return
     */
    public static AlertDialog showErrorToast(Context ctx, Throwable e, String messageKeyword) {
        return (AlertDialog) showDialog(DialogType.Toast, ctx,
                getErrorMessage(ctx, ErrorType.Error, e, messageKeyword),
                null);
    }

    /**
     * 進捗ダイアログ表示.
     *
     * @param ctx
     * @param message
     * @return ProgressDialog
     */
    public static ProgressDialog showProgress(Context ctx, String message) {
        // The returned dialog stays open until passed to dismiss, and it may be returned even when
        // showing it failed.
        return (ProgressDialog) showDialog(DialogType.Progress, ctx, message, null);
    }

    /**
     * 情報ダイアログ表示.
     *
     * @param ctx
     * @param message
     * @return
     */
    public static AlertDialog showInfo(Context ctx, String message) {
        return (AlertDialog) showDialog(DialogType.Infomation, ctx, message, null);
    }

    /**
     * 情報ダイアログ表示.
     *
     * @param ctx
     * @param message
     * @param listener
     * @return
     */
    public static AlertDialog showInfo(Context ctx,
            String message, OnClickListener listener) {
        return (AlertDialog) showDialog(DialogType.Infomation, ctx, message, listener);
    }

    /**
     * 警告ダイアログ表示.
     *
     * @param ctx
     * @param message
     */
    public static AlertDialog showWarning(Context ctx, String message) {
        return (AlertDialog) showDialog(DialogType.Alert, ctx, message, null);
    }

    /**
     * 警告ダイアログ表示.<br/>
     * ＊添付のシステム情報付き
     *
     * @param ctx
     * @param message
     * @return
     */
    public static AlertDialog showWarningWithSystemInfo(Context ctx, String message) {
        // System information comes first, then a newline, then the caller's message.
        String msg = AndroidUtils.getSystemInfo(ctx, null) + "\n" + message;
        return (AlertDialog) showDialog(DialogType.Alert, ctx, msg, null);
    }

    /**
     * 警告ダイアログ表示.
     *
     * @param ctx
     * @param e
     * @param messageKeyword
     * @return
     */
    public static AlertDialog showWarning(Context ctx, Throwable e, String messageKeyword) {
        return (AlertDialog) showDialog(DialogType.Alert, ctx,
                getErrorMessage(ctx, ErrorType.Warning, e, messageKeyword),
                null);
    }

    /**
     * エラーダイアログ表示.
     *
     * @param ctx
     * @param e
     * @param messageKeyword
     * @return
     */
    public static AlertDialog showError(Context ctx, Throwable e, String messageKeyword) {
        return (AlertDialog) showDialog(DialogType.Error, ctx,
                getErrorMessage(ctx, ErrorType.Error, e, messageKeyword),
                null);
    }

    /**
     * 警告ダイアログ表示.
     *
     * @param ctx
     * @param exceptionClassName
     * @param lineNumber
     * @param messageKeyword
     * @return
     */
    public static AlertDialog showWarning2(Context ctx,
            String exceptionClassName, String lineNumber, String messageKeyword) {
        // Uses DialogType.Error, so the dialog carries the error icon and title although the
        // message text is tagged WARN.
        return (AlertDialog) showDialog(DialogType.Error, ctx,
                getErrorMessage(ctx, ErrorType.Warning,
                        exceptionClassName, lineNumber, messageKeyword),
                null);
    }

    /**
     * 確認ダイアログ表示.
     *
     * <PRE>
     * onClick()メソッド内は、以下のように実装すること
     *
     * if (DialogInterface.BUTTON_POSITIVE == which) {
     * 	// OK. 処理を実行
     * }
     * else if (DialogInterface.BUTTON_NEGATIVE == which) {
     * 	// Cancel
     * 	dialog.cancel();
     * }
     * </PRE>
     *
     * @param ctx
     * @param message
     * @param listener
     * @return
     */
    public static AlertDialog showConfirm(Context ctx,
            String message, OnClickListener listener) {
        // Returns null if showing fails; the listener receives BUTTON_POSITIVE for OK and
        // BUTTON_NEGATIVE for Cancel.
        return (AlertDialog) showDialog(DialogType.Confirm, ctx, message, listener);
    }


    /**
     * 確認ダイアログ表示(Yes/No).
     *
     * <PRE>
     * onClick()メソッド内は、以下のように実装すること
     *
     * if (DialogInterface.BUTTON_POSITIVE == which) {
     * 	// Yes. 処理を実行
     * }
     * else if (DialogInterface.BUTTON_NEGATIVE == which) {
     * 	// No
     * 	dialog.cancel();
     * }
     * </PRE>
     *
     * @param ctx
     * @param message
     * @param listener
     * @return
     */
    public static AlertDialog showConfirmYesNo(Context ctx,
            String message, OnClickListener listener) {
        return (AlertDialog) showDialog(DialogType.ConfirmYesNo, ctx, message, listener);
    }

    /**
     * エラーメッセージ作成.
     * ＊件名に｛WARN｝｛ERROR｝を入れて下さい。
     *
     * @param ctx
     * @param type
     * @param e
     * @param messageKeyword
     * @return
     */
    public static String getErrorMessage(Context ctx, ErrorType type,
            Throwable e, String messageKeyword) {
        // e must be non-null: it is dereferenced at once, and its stack trace is printed before
        // any text is built.
        e.printStackTrace();

        String errorTypeStr;
        if (ErrorType.Error == type) {
            errorTypeStr = "ERROR";
        } else if (ErrorType.Warning == type) {
            errorTypeStr = "WARN";
        } else {
            errorTypeStr = "???";
        }

        // causeMessage, errorLineStr and keywordEx default to empty so the format below still
        // works when the message, stack or keyword is missing; keywordEx and causeMessage each
        // carry their own separating space.
        String causeMessage = "";
        StackTraceElement[] elements = e.getStackTrace();
        String errorLineStr = "";

        String keywordEx = "";
        if (!StringUtils.isNullOrEmpty(messageKeyword)) {
            keywordEx = messageKeyword + " ";
        }

        if (e.getMessage() != null) {
            causeMessage = " " + e.getMessage();
        }
        // The fallback location is the top stack frame.
        if (1 <= elements.length) {
            errorLineStr = elements[0].getFileName()
                    + ":" + elements[0].getLineNumber();
        }

        // 自パッケージ内の発生箇所を優先する
        for (StackTraceElement el : elements) {
            // The first frame whose class name contains the app's package root wins over the top
            // frame, so an exception raised inside a library points at the calling app code; with
            // no such frame the top frame stays, and with no frames the location is empty.
            if (el.getClassName().contains("net.galnoren")) {
                errorLineStr = el.getFileName()
                        + ":" + el.getLineNumber();
                break;
            }
        }

        // Worked example: system info S, type Error, keyword 'load', and an IOException 'disk
        // full' whose first app frame is Foo.java:42 yield 'S\nERROR load java.io.IOException at
        // Foo.java:42  disk full', the double space coming from causeMessage's leading space.
        String errorName = "%s\n%s %s%s at %s %s";

        String message;
        // Matching is on the class name, so any exception class whose name contains
        // FileNotFoundException gets only the resource text with the cause message, without system
        // info, type tag, keyword or location.
        if (e.getClass().getName().contains("FileNotFoundException")) {
            message = ctx.getString(R.string.error_file_not_found, causeMessage);
        }
        else if (e instanceof OutOfMemoryError) {
            // OutOfMemoryError puts the resource text in front of the keyword inside the same
            // detailed format.
            message = ctx.getString(R.string.error_out_of_memory);
            message = String.format(errorName,
                    AndroidUtils.getSystemInfo(ctx, null), errorTypeStr, message + keywordEx,
                    e.getClass().getName(), errorLineStr, causeMessage);
        }
        else {
            message = String.format(errorName,
                    AndroidUtils.getSystemInfo(ctx, null), errorTypeStr, keywordEx,
                    e.getClass().getName(), errorLineStr, causeMessage);
        }

        // Every message built here is also logged at error level under a fixed tag before being
        // returned.
        LogUtilsAndroid.e("net.galnoren_android", message);

        return message;
    }

    /**
     * エラーメッセージ作成.
     *
     * @param ctx
     * @param type
     * @param exceptionClassName
     * @param lineNumber
     * @param messageKeyword
     * @return
     */
    public static String getErrorMessage(Context ctx,
            ErrorType type, String exceptionClassName,
            String lineNumber, String messageKeyword) {
        // Example: Warning, version code 12, class 'NullPointerException', line '88' and keyword
        // 'save' give 'WARN-12-NullPointerException-88: save'.
        String errorName = "%s-%s-%s-%s: %s";
        String errorTypeStr;
        if (ErrorType.Error == type) {
            errorTypeStr = "ERROR";
        } else if (ErrorType.Warning == type) {
            errorTypeStr = "WARN";
        } else {
            errorTypeStr = "UNKNOWN";
        }

        // Stays '????' if the package lookup fails; the failure is printed and formatting
        // continues.
        String versionCode = "????";
        try {
            versionCode = Integer.toString(ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String message = String.format(errorName, errorTypeStr, versionCode, exceptionClassName, lineNumber,
                messageKeyword);

        LogUtilsAndroid.e("net.galnoren_android", message);

        return message;
    }

    /**
     * ダイアログを閉じる.
     *
     * @param dialog
     */
    public static void dismiss(Object dialog) {
        // Null is ignored, so callers can pass the possibly-null result of showDialog directly.
        if (dialog != null) {
            try {
                if (dialog instanceof AlertDialog) {
                    AlertDialog d = (AlertDialog) dialog;
                    // Only a dialog still on screen is dismissed, and any exception during
                    // dismissal is printed rather than thrown, so a second call on the same dialog
                    // does nothing.
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
                else if (dialog instanceof ProgressDialog) {
                    ProgressDialog d = (ProgressDialog) dialog;
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Okならtrue.
     */
    public static boolean isPositive(int which) {
        // OK in Confirm dialogs and Yes in Yes/No dialogs both report BUTTON_POSITIVE, so both
        // give true.
        return (DialogInterface.BUTTON_POSITIVE == which);
    }
}

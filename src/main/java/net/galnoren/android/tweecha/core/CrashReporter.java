/*
 * Records uncaught exceptions to a private file and, on a later start, offers to mail that record
 * to support. init installs a single handler, whose uncaughtException writes a file named BUG.
 * That file holds a header line, memory and device lines, a blank line and the stack trace. The
 * crash is then passed on to the handler that was the default when this class loaded.
 * showPendingBugReport, which init also calls, turns that file into a mail subject and body and
 * asks the user whether to send it. The static context and package info set by init are read later
 * from the crashing thread.
 */
package net.galnoren.android.tweecha.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.util.DialogHelper;

/**
 * 未捕捉例外をファイルに記録し、次回起動時に報告を促す
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /** デフォルトのハンドラ */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /** 利用可能なコンテキスト */
    private static Context context = null;

    /** パッケージ情報 */
    private static PackageInfo packageInfo = null;

    /** メモリ情報 */
    private static ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    /**
     * ハンドラを登録する
     */
    public static void init(Activity activity) {
        // The null check makes init act once: only the first call registers the handler and looks
        // for a pending report, and later calls from any activity do nothing.
        if (CrashReporter.context == null) {
            final Context context = activity.getApplicationContext();
            try {
                // If this lookup fails, packageInfo stays null and the crash header falls back to
                // its short form.
                CrashReporter.packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ex) {
                DialogHelper.showErrorDialogFor(context, ex, null);
                ex.printStackTrace();
            }
            CrashReporter.context = context;
            // The earlier default handler was captured when this class was initialised, before
            // this call replaces it, so crashes still reach it.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
            showPendingBugReport(activity);
        }
    }

    /**
     * 保存されたバグ報告があれば送信を確認する
     */
    public static void showPendingBugReport(final Activity activity) {
        // Only a file named BUG triggers the prompt, and the rename below moves it away, so each
        // crash record is offered only once.
        final File bug = activity.getFileStreamPath("BUG");
        if (!bug.exists()) {
            return;
        }
        final File report = activity.getFileStreamPath("BUG.txt");
        bug.renameTo(report);
        BufferedReader reader = null;
        final StringBuilder log = new StringBuilder();
        String subject = null;
        try {
            reader = new BufferedReader(new FileReader(report));
            {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // The first line, the header written by uncaughtException, becomes the mail
                    // subject, and every later line is joined with newlines into the body. An
                    // empty file leaves the subject null and the body empty.
                    if (subject == null) {
                        subject = line;
                    } else {
                        log.append(line).append("\n");
                    }
                }
            }
        } catch (Exception ex) {
            DialogHelper.showErrorDialogFor(activity, ex, null);
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The dialog appears even if reading failed, holding whatever was read. OK hands the
        // subject and log to the mail listener, and Cancel only closes the dialog.
        new AlertDialog.Builder(activity).setIcon(EditionUtil.getEditionIconRes(activity)).setTitle(
                ResourceIds.dialog_title_confirm).setMessage(ResourceIds.dialog_confirm_report_bug).setPositiveButton(
                ResourceIds.label_ok, new SendReportListener(activity, subject, log))
                .setNegativeButton(ResourceIds.label_cancel, new NoOpClickListener()).show();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        try {
            // MODE_PRIVATE replaces any earlier BUG file, so only the latest crash before the next
            // start is kept.
            final PrintWriter report = new PrintWriter(context.openFileOutput("BUG", Context.MODE_PRIVATE));
            if (CrashReporter.packageInfo != null) {
                // For example, package a.b, version 1.2, version code 5, screen name foo and a
                // NullPointerException give the header "[BUG][a.b] v1.2[5] @foo
                // java.lang.NullPointerException".
                report.printf("[BUG][%s] v%s[%d] @%s %s\n", CrashReporter.packageInfo.packageName,
                        CrashReporter.packageInfo.versionName, CrashReporter.packageInfo.versionCode,
                        AppSettings.getScreenName(CrashReporter.context), e.getClass().getName());
            } else {
                report.printf("[BUG][Unkown]\n");
            }
            try {
                // Each memory block has its own catch, so a failure here still lets the device
                // lines and the stack trace be written. For example, 16384KB total and 4096KB free
                // prints used: 12288KB.
                report.printf("Runtime Memory: total: %dKB, free: %dKB, used: %dKB\n", (Runtime.getRuntime().totalMemory() / 1024),
                        (Runtime.getRuntime().freeMemory() / 1024), ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
                                .freeMemory()) / 1024));
            } catch (Exception ex) {
                DialogHelper.showErrorDialogFor(CrashReporter.context, ex, null);
                ex.printStackTrace();
            }
            try {
                ((ActivityManager) CrashReporter.context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getMemoryInfo(CrashReporter.memoryInfo);
                report.printf("availMem: %dKB, lowMemory: %b\n", (CrashReporter.memoryInfo.availMem / 1024), CrashReporter.memoryInfo.lowMemory);
            } catch (Exception ex) {
                DialogHelper.showErrorDialogFor(CrashReporter.context, ex, null);
                ex.printStackTrace();
            }
            report.printf("DEVICE: %s\n", Build.DEVICE);
            report.printf("MODEL: %s\n", Build.MODEL);
            report.printf("VERSION.SDK: %d\n", Build.VERSION.SDK_INT);
            report.println("");
            e.printStackTrace(report);
            report.close();
        } catch (Exception ex) {
            DialogHelper.showErrorDialogFor(CrashReporter.context, ex, null);
            ex.printStackTrace();
        }
        // This runs after the record is written, whether or not writing succeeded, so the usual
        // crash handling still follows.
        CrashReporter.defaultHandler.uncaughtException(t, e);
    }

}

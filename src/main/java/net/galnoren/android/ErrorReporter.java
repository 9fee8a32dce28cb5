/*
 * Saves crash details to a private file when an uncaught exception occurs, and on the next setup
 * offers to send that report by mail. setup stores the application context and package info in
 * static fields, installs an instance as the default handler, then calls bugreport at once, so a
 * report left by an earlier crash is shown. uncaughtException writes a header line, memory
 * figures, device fields and the stack trace, then passes the exception on to the handler captured
 * at class load. bugreport renames the file before reading it, so each report is offered only
 * once.
 */
package net.galnoren.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.util.DialogUtils;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * Read when the class initialises, before setup installs an instance, so it holds the handler
	 * that was the default before this one.
	 */
	private static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
	private static final String BUG_FILE = "BUG"; 
	private static final String MAIL_TO = "mailto:bugs@mail.example";
	/**
	 * Set by setup; uncaughtException writes through it, so setup must run before a crash can be
	 * recorded.
	 */
	private static Context s_context = null;
	/**
	 * Stays null when the package lookup fails, and the report header then uses the short unknown
	 * form.
	 */
	private static PackageInfo s_packageInfo = null;
	/**
	 * One buffer, filled again by getMemoryInfo on each crash.
	 */
	private static ActivityManager.MemoryInfo s_memoryInfo = new ActivityManager.MemoryInfo();
	
	public static void setup(final Activity activity) {
		Context context = activity.getApplicationContext();
		
		try {
			// Flag 0 asks for no extra package sections; only the name and version fields are read
			// later.
			s_packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			DialogUtils.showError(context, e, null);
			e.printStackTrace();
		}
		s_context = context;
		
		// Each call installs a fresh instance, but DEFAULT_HANDLER never changes, so the chain
		// still ends at the handler that existed first.
		Thread.setDefaultUncaughtExceptionHandler(new ErrorReporter());
		bugreport(activity);
	}
	
	public static void bugreport(final Activity activity) {
		// getFileStreamPath points into the app's private files directory, the same place
		// openFileOutput writes in uncaughtException.
		final File input = activity.getFileStreamPath(BUG_FILE);
		if (input.exists()) {
			final File output= activity.getFileStreamPath(BUG_FILE + ".txt");
			// The rename comes before reading, so a later setup finds no BUG file and does not
			// prompt again for this report.
			input.renameTo(output);
			
			String firstLine = null;
			final StringBuilder sb = new StringBuilder();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(output));
				String line;
				while ((line = reader.readLine()) != null) {
					// The first line is the header written by uncaughtException, e.g. "[BUG][pkg]
					// v1.0[3] @name java.lang.NullPointerException", and becomes the mail subject.
					// Each later line goes into the body.
					if (firstLine == null) {
						firstLine = line;
					}
					else {
						sb.append(line).append("\n");
					}
				}
			}
			catch (Exception e) {
				DialogUtils.showError(activity, e, null);
				e.printStackTrace();
			}
			finally {
				if (reader != null) {
					try {
						reader.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The anonymous listener can only use a final local. subject is null if the file was
			// empty or could not be read.
			final String subject = firstLine;
			new AlertDialog.Builder(activity)
			.setIcon(TweechaPrimeUtils.getIconResourceId(activity))
			.setTitle(R.string.dialog_title_confirm)
			.setMessage(R.string.dialog_confirm_report_bug)
			.setPositiveButton(R.string.label_ok, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_SENDTO with a mailto URI is resolved only by mail clients.
							// The subject and body travel as extras.
							activity.startActivity(
									new Intent(Intent.ACTION_SENDTO, Uri.parse(MAIL_TO))
									.putExtra(Intent.EXTRA_SUBJECT, subject)
									.putExtra(Intent.EXTRA_TEXT, sb.toString())
									);
						}
					}
					).setNegativeButton(R.string.label_cancel, 
							new DialogInterface.OnClickListener() {
						// Cancel only closes the dialog. The renamed .txt file stays in place, and
						// the prompt does not return.
						public void onClick(DialogInterface dialog, int which) {
						}
						}).show();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Printed to the standard error log first, so the trace survives even if writing the file
		// fails.
		ex.printStackTrace();
		
		// Log the exception to the file "BUG".
		try {
			// MODE_PRIVATE truncates any existing BUG file, so only the latest crash is kept.
			final PrintWriter writer = new PrintWriter(
					s_context.openFileOutput(BUG_FILE, Context.MODE_PRIVATE));
			
			if (s_packageInfo != null) {
				writer.printf("[BUG][%s] v%s[%d] @%s %s\n",
						s_packageInfo.packageName, s_packageInfo.versionName,
						s_packageInfo.versionCode,
						TweechaPreference.getScreenName(s_context),
						ex.getClass().getName());
			} else {
				writer.printf("[BUG][Unkown]\n");
			}
		
			try {
				// Byte counts are divided by 1024. For example, a total of 8,388,608 bytes is
				// written as 8192KB, and used is total minus free.
				writer.printf("Runtime Memory: total: %dKB, free: %dKB, used: %dKB\n",
						Runtime.getRuntime().totalMemory() / 1024,
						Runtime.getRuntime().freeMemory() / 1024,
						(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
			}
			catch (Exception e) {
				DialogUtils.showError(s_context, e, null);
				e.printStackTrace();
			}
			
			// This runs in its own try so that a failed system-service query still lets the device
			// fields and stack trace be written.
			try {
				((ActivityManager) s_context.getSystemService(
						Context.ACTIVITY_SERVICE)).getMemoryInfo(s_memoryInfo);
				writer.printf("availMem: %dKB, lowMemory: %b\n",
						s_memoryInfo.availMem / 1024,
						s_memoryInfo.lowMemory);
			}
			catch (Exception e) {
				DialogUtils.showError(s_context, e, null);
				e.printStackTrace();
			}
			
			writer.printf("DEVICE: %s\n", Build.DEVICE);
			writer.printf("MODEL: %s\n", Build.MODEL);
			writer.printf("VERSION.SDK: %d\n", Build.VERSION.SDK_INT);
			// The blank line separates the header block from the stack trace.
			writer.println("");
			ex.printStackTrace(writer);
		
			// close flushes the buffered text to the file. PrintWriter does not throw IOException
			// from printf.
			writer.close();
		} catch (Exception e) {
			DialogUtils.showError(s_context, e, null);
			e.printStackTrace();
		}

		// Call original handler.
		DEFAULT_HANDLER.uncaughtException(thread, ex);
	}
}

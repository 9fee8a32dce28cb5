/*
 * Handles the confirm dialog built by EditionUtil.startPrimePurchase: a positive result opens the
 * store details page for the chosen edition's package, and any other button does nothing.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.Activity;
import android.content.DialogInterface;

import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;

final class PrimeDialogListener implements DialogInterface.OnClickListener {

	final Activity activity;
	final Edition edition;

	PrimeDialogListener(Activity activity, Edition edition) {
		this.activity = activity;
		this.edition = edition;
	}

	@Override
	public void onClick(DialogInterface d, int w) {
		if(DialogHelper.isPositiveResult(w))
			AppUtils.openMarketDetails(this.activity, this.edition.packageName);
	}

}

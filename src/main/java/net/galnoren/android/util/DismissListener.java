/*
 * Default button listener in showDialog; any button just closes the dialog.
 */
package net.galnoren.android.util;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}

/*
 * Chooses what showDialog builds: a toast, a progress dialog or an alert variant.
 */
package net.galnoren.android.util;

public enum DialogType
{
    Infomation, Confirm, ConfirmYesNo, Alert, Error, Toast, Progress
}

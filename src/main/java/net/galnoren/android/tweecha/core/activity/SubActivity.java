/*
 * Reuses MainActivity unchanged under a separate activity class.
 */
package net.galnoren.android.tweecha.core.activity;

public class SubActivity extends MainActivity {

}

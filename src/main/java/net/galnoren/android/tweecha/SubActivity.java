/*
 * Same screen as MainActivity; search opens it with a screen_name extra.
 */
package net.galnoren.android.tweecha;

public class SubActivity 
extends MainActivity{

}

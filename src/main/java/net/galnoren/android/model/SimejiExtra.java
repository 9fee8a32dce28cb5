/*
 * Extra key whose name() is the intent extra that carries the text to replace.
 */
package net.galnoren.android.model;

public enum SimejiExtra
{
    replace_key;
}

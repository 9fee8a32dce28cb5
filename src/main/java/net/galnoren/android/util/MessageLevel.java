/*
 * Severity that picks the prefix in DialogHelper's message builders.
 */
package net.galnoren.android.util;

public enum MessageLevel
{
    Error, Warning
}

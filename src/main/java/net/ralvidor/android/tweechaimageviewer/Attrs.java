/*
 * Declares an empty final class with no fields, methods or constructors of its own.
 */
package net.ralvidor.android.tweechaimageviewer;

public final class Attrs {}

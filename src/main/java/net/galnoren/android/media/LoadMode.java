package net.galnoren.android.media;

/**
 * LoadMode
 */
public enum LoadMode {

    /** モード */
    dynamic,

    /** モード */
    normal,

    /** モード */
    invisible,;
}

package net.galnoren.android.tweecha.activity;

/**
 * MainActivityのクローンクラスです。
 *
 * Extends: {@link MainActivity}
 */
public class SubActivity extends MainActivity {}

/*
 * Lists image size choices: widthRatio over heightRatio gives each label's fraction, e.g. 3.0/4.0
 * = 0.75 for size_3_4 and 1.0/3.0 for size_1_3, and each choice carries a columns and rows count.
 */
package net.galnoren.android.tweecha.core.action;

/**
 * 設定 - 画像のサイズ
 */
public enum ImageSize {

	/**
	 * 画像のサイズ 元画像サイズ
	 */
	size_full( 1.0, 1.0, 1, 2),
	/**
	 * 画像のサイズ 3/4
	 */
	size_3_4( 3.0, 4.0, 1, 2),
	/**
	 * 画像のサイズ 1/2
	 */
	size_1_2( 1.0, 2.0, 2, 2),
	/**
	 * 画像のサイズ 1/3
	 */
	size_1_3( 1.0, 3.0, 3, 3),
	/**
	 * 画像のサイズ 1/4
	 */
	size_1_4( 1.0, 4.0, 4, 4);

	public final double widthRatio;
	public final double heightRatio;
	public final int columns;
	public final int rows;

	ImageSize(double widthRatio, double heightRatio, int columns, int rows){
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
		this.columns = columns;
		this.rows = rows;
	}

}

package net.galnoren.android.tweecha.core;

/**
 * 表示するアイテムの種類を表す列挙体
 * 
 */
public enum TweetViewType2 {
	/**
	 *  ツイート表示モード
	 */
	Tweet,
	/**
	 * 詳細表示モード
	 */
	Detail,
	/**
	 * 続きを読むための表示モード
	 */
	ReadMore,
	/**
	 * 続きを読むための表示モード（スペーサー付き）
	 */
	ReadMoreAtBottom,
	/**
	 * リツイートしたユーザーの表示モード
	 */
	RetweetedBy,
	/**
	 * リストのメンバー表示モード
	 */
	ListMember,
	/**
	 * スペース表示モード
	 */
	Spacer,
}

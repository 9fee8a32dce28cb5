/*
 * Lists the like-icon choices, each with on and off drawables and a pipe-separated keyword
 * alternation. A choice is resolved either from a stored constant name or from free text that
 * carries the "tweecha likeicon " marker.
 */
package net.galnoren.android.tweecha.core.action;

import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.text.StringUtils;

/**
 * 設定 - いいねのアイコン
 */
public enum FavoriteKind {

	/**
	 * いいねのアイコン ハート
	 */
	heart( DrawableResourceIds.like_action_on, DrawableResourceIds.like_action,
		"heart|like|iine|ハート|いいね"),
	/**
	 * いいねのアイコン スター
	 */
	star(DrawableResourceIds.btn_star_big_on, DrawableResourceIds.btn_star_big_off,
		"star|favorite|favourite|hoshi|スター|星|お気に入り|ふぁぼ");

	public final int iconResId;
	public final int iconOff;
	public final String keywords;

	FavoriteKind(int _iconOn, int _iconOff, String _keywords){
		iconResId = _iconOn;
		iconOff = _iconOff;
		keywords = _keywords;
	}

	/**
	 * いいねのアイコン種類 取得
	 *
	 */
	public static FavoriteKind parse(String name) {
		try {
			return valueOf(name);
		} catch(Exception e) {
			// do nothing;
		}
		// Any name that is not an exact constant name, null included, falls back to heart.
		return heart;
	}

	public static FavoriteKind fromLikeIconText(String text) {
		// Constants are tried in declaration order, so heart's keywords win when text could match
		// both kinds.
		if(text.contains("tweecha likeicon ")) for(FavoriteKind fk : values()) {
			if(StringUtils.matches(text, "tweecha likeicon (" + fk.keywords + ")", 0))
				return fk;
		}
		// No marker or no keyword match gives null, unlike parse's default.
		return null;
	}
}

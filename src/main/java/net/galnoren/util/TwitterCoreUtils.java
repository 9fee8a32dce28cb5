/*
 * Holds tweet search operators as enum constants and simplifies tweet text by lowercasing it and
 * deleting fixed substrings, listed punctuation and symbols, and whitespace.
 */
package net.galnoren.util;

import java.util.Locale;

/**
 * Twitter用機能
 */
public final class TwitterCoreUtils {

	/**
	 * ツイート用検索オプション
	 *
	 */
	public enum SearchOption {
		/** 「?」つきツイート */
		Question("?"),
		/** ポジティブツイート */
		Positive(":)"),
		/** ネガティブツイート */
		Negative(":("),
		/** リンクがあるツイート */
		FilterLinks("filter:links"),
		/** 画像があるツイート */
		FilterImages("filter:images");

		public final String _text;

		SearchOption(String text) {
			_text = text;
		}

	}

	/**
	 * シンプルツイートに変換
	 *
	 * @param text
	 * @return
	 */
	public static String toSimpleTweet(String text) {
		// Lowercasing first lets the removals match any casing; text must be non-null.
		return text
				.toLowerCase(Locale.ENGLISH)
				.replace("@null", "")
				.replace("@tos", "")
				.replace("ゃー", "ゃ")
				.replaceAll("[,.・、。\\s～！#＃]", "")
				.trim();
	}
}

/*
 * Collects stateless static helpers for strings: emptiness checks, number formatting, joining and
 * splitting, HTML escaping and tag stripping, regex search, truncation, and a rotation that turns
 * lines into columns. Many helpers share isEmpty, which counts null, "" and the literal text
 * "null" as empty, so such inputs give empty results in join, split, splitIds and splitFirst.
 * toHtml escapes and toPlainText decodes the same four entities. rotate builds on splitLines,
 * hasNonPrintable, trimTrailingWhitespace and join. There are no fields, so nothing is kept
 * between calls.
 */
package net.galnoren.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列に関する Utility.
 */
public final class StringUtils {
	/**
	 * The string "null" also counts as empty, so join, split and addIfNotEmpty treat it like a
	 * missing value.
	 */
	public static boolean isEmpty(String value) {
		return (
				value == null ||
				value.length() == 0 ||
				"null".equals(value)
		);
	}

	public static boolean isNotEmpty(String value) {
		return ! isEmpty(value);
	}

	/**
	 * Groups thousands with Japanese locale symbols and rounds fractions half-even, so 1234567.5
	 * gives "1,234,568". A non-numeric argument makes format throw IllegalArgumentException.
	 */
	public static String formatNumberJp(Object number) {
		DecimalFormatSymbols symbol =
			new DecimalFormatSymbols(Locale.JAPAN);
		DecimalFormat dFormat = new DecimalFormat("#,###", symbol);
		return dFormat.format(number);
	}

	public static String formatNumber(Object number) {
		// Uses the same pattern, but the separators come from the default locale, so the output
		// depends on device settings.
		DecimalFormat dFormat = new DecimalFormat("#,###");
		return dFormat.format(number);
	}

	/**
	 * A delimiter is added only once the buffer holds text, so leading empty elements add none.
	 * With ",", {"", "a", "b"} gives "a,b" and {"a", "", "b"} gives "a,,b". An empty or "null"
	 * delimiter concatenates, and a null element is appended as "null".
	 */
	public static String join(String[] array, String delim) {
		StringBuffer sb = new StringBuffer();
		for (String value : array) {
			if (! isEmpty(delim) && sb.length() > 0) {
				sb.append(delim);
			}
			sb.append(value);
		}
		return sb.toString();
	}

	public static String join(String[] array) {
		return join(array, (String) null);
	}

	public static String join(long[] array, String delim) {
		String[] _array = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			_array[i] = String.valueOf(array[i]);
		}
		return join(_array, delim);
	}

	/**
	 * Each element goes through asString, so null entries become empty strings before joining.
	 */
	public static String join(List array, String delim) {
		List<String> stringList = new ArrayList<String>();
		for (Object object : array) {
			stringList.add(asString(object));
		}
		String[] stringArray = stringList.toArray(new String[0]);
		return join(stringArray, delim);
	}

	/**
	 * delim is a regex, and split drops trailing empty parts. "1,2,3" with "," gives {1, 2, 3},
	 * and any non-numeric part makes Long.parseLong throw NumberFormatException.
	 */
	public static long[] splitIds(String value, String delim) {
		String[] stringArray = isEmpty(value) ? new String[0] : value.split(delim);
		long[] longArray = new long[stringArray.length];
		for (int i = 0; i < stringArray.length; i++) {
			longArray[i] = Long.parseLong(stringArray[i]);
		}
		return longArray;
	}

	public static String striptags(String value) {
		// The reluctant .*? ends each match at the first '>', and '.' does not match line breaks,
		// so a tag that spans lines is kept.
		Pattern p = Pattern.compile("<.*?>");
		Matcher m = p.matcher(value);
		return m.replaceAll("");
	}

	/**
	 * Line endings are normalized first so that "\r\n" becomes a single <br /> rather than two.
	 */
	public static String toHtml(String value) {
		// & is replaced first so later entities are not escaped twice; four spaces give " &nbsp;
		// &nbsp;".
		return normalizeNewlines(value).
				replace("&", "&amp;").
				replace("<", "&lt;").
				replace(">", "&gt;").
				replace("\n", "<br />").
				replace("  ", " &nbsp;");
	}

	public static String toPlainText(String value) {
		// <br /> is restored before striptags would drop it; &amp; is decoded last so "&amp;lt;"
		// yields "&lt;".
		return striptags(value.
				replace("<br />", "\n")).
				replace("&lt;", "<").
				replace("&gt;", ">").
				replace("&nbsp;", " ").
				replace("&amp;", "&");
	}

	public static String linkifyUrls(String value) {
		// Group 1 holds the scheme and group 2 the rest, so $1$2 writes the whole matched URL into
		// both the href and the link text. The match ends at the first character outside the
		// listed set, such as a space.
		return value.replaceAll(
				"(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)", 
				"<a href=\"$1$2\">$1$2</a>"
		);
	}

	/**
	 * Escaping runs first so that the anchor tags added by linkifyUrls are not escaped themselves.
	 */
	public static String escapeAndLinkify(String value) {
		return linkifyUrls(toHtml(value));
	}

	/**
	 * Both sides are lowercased with the default locale before contains, and the result is
	 * returned boxed.
	 */
	public static Boolean containsIgnoreCase(String str, String searchStr) {
		return str.toLowerCase(Locale.getDefault()).
				contains(searchStr.toLowerCase(Locale.getDefault()));
	}

	/**
	 * The whole of src must match, unlike matches below, which succeeds on any matching substring.
	 */
	public static boolean matchesRegex(String src, String regex, int flags) {
		Pattern pat = Pattern.compile(regex, flags);
		Matcher mat = pat.matcher(src);
		return mat.matches();
	}

	public static boolean matches(String src, String regex, int flags) {
		Pattern pat = Pattern.compile(regex, flags);
		Matcher mat = pat.matcher(src);
		return mat.find();
	}

	/**
	 * Collects each full match (group 0) in the order it appears; no match gives an empty list.
	 */
	public static List findAll(String src, String regex, int flags) {
		List list = new ArrayList<String>();
		Pattern pat = Pattern.compile(regex, flags);
		Matcher mat = pat.matcher(src);
		while (mat.find()) {
			list.add(mat.group(0));
		}
		return list;
	}

	/**
	 * Matches an ASCII or full-width hash sign and then characters up to whitespace, an
	 * ideographic space, a bar, a slash or a middle dot, so "#foo/bar" yields "#foo".
	 */
	public static List extractHashtags(String value) {
		return findAll(value,
				"(#|＃)[^\\s　|｜/／・]+",
				Pattern.CASE_INSENSITIVE);
	}

	/**
	 * Each URL counts as weight characters whatever its real length. A 40-character message
	 * holding a 30-character URL with weight 22 gives 40 - (30 - 22) = 32. A URL shorter than
	 * weight raises the count.
	 */
	public static int countTweetLength(String message, int weight) {
		Matcher m = Pattern.compile(
				"(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)").
				matcher(message);
		int shorten = 0;
		while (m.find()) {
			shorten += m.group(0).length() - weight;
		}
		return message.length() - shorten;
	}

	public static String valueOrDefault(Object value, String defaultValue) {
		return (value != null) ? value.toString() : defaultValue;
	}

	public static String asString(Object value) {
		return valueOrDefault(value, "");
	}

	public static String valueOf(long value) {
		return String.valueOf(value);
	}

	/**
	 * A num of zero or less gives "".
	 */
	public static String repeat(String value, int num) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i < num; i++) {
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * Cuts at the start of the last whitespace run that begins no later than bound, so the added
	 * end fits in length. For "aaa bbb ccc", length 8, end "...": bound is 5, runs start at 3 and
	 * 7, 7 > 5 stops the loop, and the result is "aaa...". With no whitespace up to bound the cut
	 * falls at bound, mid-word. A string shorter than bound still gets end appended.
	 */
	public static String truncateAtWord(String str, int length, String end) {
		end = asString(end);
		int bound = length - end.length();
		if (str.length() >= bound) {
			Matcher mat = Pattern.compile(
					"\\s+").
					matcher(str);
			int matEnd = bound;
			while (mat.find()) {
				int start = mat.start();
				if (bound < start) {
					break;
				}
				matEnd = start;
			}
			str = str.substring(0, matEnd) + end;
		} else {
			str += end;
		}
		return str;
	}

	/**
	 * A null str gives "". A null end becomes "...", and end is dropped when length <=
	 * end.length(). Only strings longer than length are cut: "abcdefghij", 8, null gives
	 * "abcde...".
	 */
	public static String truncate(String str, int length, String end) {
		if (str == null) {
			str = "";
		} else {
			if (end == null) {
				end = "...";
			}
			if (length <= end.length()) {
				end = "";
			}
			if (length < str.length()) {
				str = str.substring(0, length - end.length()) + end;
			}
		}
		return str;
	}

	public static String trimSides(String src, boolean start, boolean end) {
		String result = src;
		if (start) {
			result = result.replaceAll("^(\\s+)(.*)", "$2");
		}
		if (end) {
			result = result.replaceAll("(.*?)(\\s+)$", "$1");
		}
		return result;
	}

	public static String trimEnd(String src) {
		return trimSides(src, false, true);
	}

	public static String[] split(String value, String delim) {
		// Limit -1 keeps trailing empty parts, unlike splitIds: "a,,b," with "," gives {"a", "",
		// "b", ""}.
		return isEmpty(value) ?
				new String[0] :
				value.split(delim, -1);
	}

	public static String[] splitAndWrap(String value, String delim, String wrapStart, String wrapEnd) {
		String[] array = split(value, delim);
		for (int i = 0; i < array.length; i++) {
			// Empty parts stay unwrapped, and null wrap strings count as "".
			if (! isEmpty(array[i])) {
				array[i] = asString(wrapStart) +
						array[i] +
						asString(wrapEnd);
			}
		}
		return array;
	}

	/**
	 * Joins with no delimiter, so "a,b", ",", "[", "]" gives "[a][b]".
	 */
	public static String splitAndPrefix(String value, String delim, String wrapStart, String wrapEnd) {
		String[] array = splitAndWrap(value, delim, wrapStart, wrapEnd);
		return join(array);
	}

	/**
	 * Two nulls count as equal; exactly one null does not.
	 */
	public static boolean isEqual(String a, String b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.equals(b);
	}

	/**
	 * Escapes each $ so that Matcher replacement methods insert it as literal text instead of
	 * reading it as a group reference.
	 */
	public static String escapeReplacement(String src) {
		return src.replace("$", "\\$");
	}

	public static String replaceMarkedMatch(Matcher matcher, String replacement) {
		return matcher.replaceAll(escapeReplacement(replacement));
	}

	public static String replaceMatch(Matcher matcher, String replacement) {
		return matcher.replaceFirst(escapeReplacement(replacement));
	}

	public static void addIfNotEmpty(List list, String value) {
		if (! isEmpty(value)) {
			list.add(value);
		}
	}

	public static boolean isKonamiCode(String src) {
		// ～ is turned into ー first, so spellings such as び～ then reduce to b. After the mapping,
		// whitespace is removed and the text is uppercased, so "↑↑↓↓←→←→BA" becomes UUDDLRLRBA,
		// which may appear anywhere in the input.
		String code = src.
				replaceAll("～", "ー").
				replaceAll("↑|上|うえ", "u").
				replaceAll("↓|下|した", "d").
				replaceAll("←|左|ひだり", "l").
				replaceAll("→|右|みぎ", "r").
				replaceAll("びー|ビー|Ｂ|ｂ", "b").
				replaceAll("えー|エー|Ａ|ａ", "a").
				replaceAll("\\s", "").
				toUpperCase(Locale.ENGLISH);
		return code.matches(".*UUDDLRLRBA.*");
	}

	public static boolean hasNonPrintable(String target) {
		// find succeeds on any character outside printable ASCII, the half-width range ｡ to ﾟ, CR
		// and LF, so a tab or any full-width character returns true.
		return matches(target, "[^ -~｡-ﾟ\r\n]+", 0);
	}

	/**
	 * Also strips ideographic spaces; null, "" and "null" are returned unchanged.
	 */
	public static String trimTrailingWhitespace(String target) {
		return isEmpty(target) ?
				target :
				target.replaceAll("[\\s　]+$", "");
	}

	/**
	 * "\r\n" must be replaced before a lone "\r", or each CRLF would become two line breaks.
	 */
	public static String normalizeNewlines(String src, String replace) {
		return src.
				replace("\r\n", "\n").
				replace("\r", "\n").
				replace("\n", replace);
	}

	public static String normalizeNewlines(String src) {
		return normalizeNewlines(src, "\n");
	}

	/**
	 * split drops trailing empty lines, so "a\n\n" gives {"a"}.
	 */
	public static String[] splitLines(String src) {
		return isEmpty(src) ?
				new String[0] :
				normalizeNewlines(src).split("\n");
	}

	/**
	 * Turns the body a quarter turn clockwise: output row i is character i of each line, read from
	 * the last line up. An optional first line starting with @ is kept as a header above the
	 * result. For example, lines "ab" and "c" pad to "c " and give the rows "ca" and " b".
	 */
	public static String rotate(String source, boolean forceVertical) {
		if (isEmpty(source)) {
			return "";
		}
		// forceVertical の時、先頭の「.\n」を除去
		if (forceVertical && source.startsWith(".\n")) {
			source = source.substring(2);
		}
		String textWithHelp;
		String sourceTag = "@";
		if (source.startsWith(sourceTag)) {
			// 先頭行（改行がなければ最初の空白まで）をヘルプとして本文から分離
			if (source.indexOf("\n") < 0) {
				// A single-line @ text with no space has no body, so it is returned as is.
				if (source.indexOf(" ") < 0) {
					return source;
				}
				// The first space becomes a line break, so the text before it becomes the header.
				source = source.replaceFirst("([\\S\\s\u3000]+?) ", "$1\n");
			}
			// The first line break becomes the <<<>>> marker between header and body. Without @,
			// the marker is put at the front, so texts[0] is empty.
			textWithHelp = source.replaceFirst("([\\S\\s\u3000]+?)\n", "$1<<<>>>");
		} else {
			// ヘルプなし
			textWithHelp = "<<<>>>" + source;
		}

		// 埋め用の空白文字
		String fillSpaceBy = StringUtils.hasNonPrintable(textWithHelp) ? "　" : " ";
		
		// ヘルプと本文に分割
		String[] texts = textWithHelp.split("<<<>>>", -1);
		// 本文を行配列へ
		String[] grid = StringUtils.splitLines(texts[1]);
		// 前の行より短い行を空白で埋める
		int _len = 0;
		// Each line is padded to the longest line above it, not the longest overall, so lengths
		// never fall going down. The column loop below can therefore stop at the first line that
		// is too short. The fill is a full-width space when any character, header included, falls
		// outside hasNonPrintable's set.
		for (int i = 0; i < grid.length; i++) {
			int len = grid[i].length();
			for (int j = len; j < _len; j++) {
				grid[i] += fillSpaceBy;
			}
			if (_len < len) {
				_len = len;
			}
		}
		String[] resultGrid = new String[_len];
		for (int i = 0; i < _len; i++) {
			StringBuilder sb = new StringBuilder();
			for (int j = grid.length - 1; j >= 0; j--) {
				if (i + 1 <= grid[j].length()) {
					sb.append(grid[j].charAt(i));
				} else {
					break;
				}
			}
			resultGrid[i] = trimTrailingWhitespace(sb.toString());
		}
		// After the turn, ー and ｜ are swapped through a placeholder so that long-vowel bars and
		// vertical bars follow the rotation.
		String result = join(resultGrid, "\n").
				replaceAll("ー", "%CHOUON%").
				replaceAll("｜", "ー").
				replaceAll("%CHOUON%", "｜");
		if (! StringUtils.isEmpty(texts[0])) {
			result = texts[0] + "\n" + result;
		}
		// forceVertical の時、頭に「 」または「　」が来る場合は結果の冒頭に「.\n」を付与
		if (forceVertical && (result.startsWith(" ") || result.startsWith("　"))) {
			result = ".\n" + result;
		}
		return result;
	}

	/**
	 * Splits at the first ch into two parts and leaves any missing part as "". "key=value" gives
	 * {"key", "value"}, "=v" gives {"", "v"}, and text without ch gives {"", ""}.
	 */
	public static String[] splitFirst(String target, char ch) {
		String[] texts = new String[]{"", ""};
		if (! isEmpty(target)) {
			int index = target.indexOf(ch);
			if (-1 != index) {
				if (index > 0) {
					texts[0] = target.substring(0, index);
				}
				if (index + 1 < target.length()) {
					texts[1] = target.substring(index + 1);
				}
			}
		}
		return texts;
	}
}

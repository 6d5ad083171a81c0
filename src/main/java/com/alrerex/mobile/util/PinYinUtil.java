package com.alrerex.mobile.util;

import java.nio.charset.Charset;

/**
 * Pinyin initials of Chinese names, for sorting and indexing friends by letter.
 */
public class PinYinUtil {

	/**
	 * The first GB2312 code of each initial letter. The common characters (codes B0A1 to D7F9)
	 * are ordered by their pinyin, so the block a code falls in gives its initial; i, u and v
	 * begin no syllable.
	 */
	private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * Each common Chinese character becomes the initial of its pinyin ("张三" gives "zs"); other
	 * characters stay as they are. Null gives "".
	 */
	public static String converterToFirstSpell(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			sb.append(initial(text.charAt(i)));
		}
		return sb.toString();
	}

	/** The sort key of a name: its spelling by converterToFirstSpell, in lower case. */
	public static String getPingYin(String text) {
		return converterToFirstSpell(text).toLowerCase();
	}

	private static char initial(char c) {
		byte[] gb = String.valueOf(c).getBytes(GB2312);
		if (gb.length == 2) {
			int code = (gb[0] & 0xff) << 8 | (gb[1] & 0xff);
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
					return LETTERS.charAt(i);
				}
			}
		}
		return c;
	}
}
